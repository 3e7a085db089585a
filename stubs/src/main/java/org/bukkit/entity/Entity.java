// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity {
    String getCustomName();

    EntityDamageEvent getLastDamageCause();
}
