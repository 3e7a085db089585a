// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.event;

public interface Listener {
}
