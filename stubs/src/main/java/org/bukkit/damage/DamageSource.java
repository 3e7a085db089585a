// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public interface DamageSource {
    Entity getCausingEntity();
}
