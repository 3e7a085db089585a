// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;

public class EntityDamageEvent {
    private final DamageSource damageSource;

    public EntityDamageEvent(DamageSource damageSource) {
        this.damageSource = damageSource;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }
}
