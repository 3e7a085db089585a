/*
 * Pairs a plugin with its SpigotMC resource id and name.
 */
package eu.m724.tweaks.updater.cache;

import org.bukkit.plugin.Plugin;

public record SpigotResource(Plugin plugin, int resourceId, String name) {
}
