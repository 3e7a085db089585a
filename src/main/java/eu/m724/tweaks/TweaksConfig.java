/*
 * Holds the plugin settings in one static record: load copies the default config.yml into place if
 * it is missing, then reads chat.defaultName and chat.localEvents, and getConfig returns null
 * until load has run.
 */
package eu.m724.tweaks;

import org.bukkit.plugin.java.JavaPlugin;

public record TweaksConfig(String chatDefaultName, boolean chatLocalEvents) {
    private static TweaksConfig config;

    public static TweaksConfig getConfig() {
        return config;
    }

    static void load(JavaPlugin plugin) {
        plugin.saveDefaultConfig();
        var configFile = plugin.getConfig();

        config = new TweaksConfig(configFile.getString("chat.defaultName"), configFile.getBoolean("chat.localEvents"));
    }
}
