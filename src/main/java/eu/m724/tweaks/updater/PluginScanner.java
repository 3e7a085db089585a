package eu.m724.tweaks.updater;

import eu.m724.tweaks.updater.cache.SpigotResource;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class PluginScanner {
    private final Plugin thisPlugin;

    PluginScanner(Plugin thisPlugin) {
        this.thisPlugin = thisPlugin;
    }

    /**
     * Find out which of the loaded plugins are from SpigotMC and return them as a set.
     * This depends on a file called installed_plugins.yml
     *
     * @return A set of {@link SpigotResource}'s
     * @throws IOException Error saving {@code installed_plugins.yml}
     */
    public Set<SpigotResource> load() throws IOException {
        File installedPluginsYml = new File(thisPlugin.getDataFolder(), "installed_plugins.yml");
        if (!installedPluginsYml.exists()) thisPlugin.saveResource("installed_plugins.yml", false);
        YamlConfiguration configuration = YamlConfiguration.loadConfiguration(installedPluginsYml);

        Plugin[] plugins = thisPlugin.getServer().getPluginManager().getPlugins();
        Set<SpigotResource> spigotResources = new HashSet<>();

        for (Plugin plugin : plugins) {
            String pluginName = plugin.getName();

            if (!configuration.isSet(pluginName)) {
                configuration.set(pluginName, -1);
            } else {
                int pluginId = configuration.getInt(pluginName);
                if (pluginId <= 0) continue;
                spigotResources.add(new SpigotResource(plugin, pluginId, pluginName));
            }
        }
        configuration.save(installedPluginsYml);

        return spigotResources;
    }
}
