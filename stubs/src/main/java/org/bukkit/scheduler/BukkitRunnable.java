// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * The stand-in runs it on the thread that ticks the server.
     */
    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        plugin.getServer().schedule(this, delay, period);
    }
}
