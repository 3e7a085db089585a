// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

public interface Player extends OfflinePlayer, CommandSender, Entity {
    PersistentDataContainer getPersistentDataContainer();
}
