// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    File getDataFolder();

    void saveResource(String resourcePath, boolean replace);

    String getName();

    Logger getLogger();

    PluginDescriptionFile getDescription();
}
