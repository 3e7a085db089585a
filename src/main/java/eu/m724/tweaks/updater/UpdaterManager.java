/*
 * Sets up update checking at startup: it finds the plugins to track, reads the cached running
 * versions and schedules UpdateChecker on an async timer. The constructor must run before init and
 * before any check, since it sets the static cacheFile that UpdateChecker writes to.
 */
package eu.m724.tweaks.updater;

import eu.m724.tweaks.updater.cache.ResourceVersion;
import eu.m724.tweaks.updater.cache.SpigotResource;
import eu.m724.tweaks.updater.cache.VersionedResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.plugin.Plugin;

public class UpdaterManager {
    /**
     * Static so UpdateChecker can write to it; each constructor call sets it again.
     */
    static File cacheFile;
    private final Plugin plugin;

    public UpdaterManager(Plugin plugin) {
        this.plugin = plugin;
        cacheFile = new File(plugin.getDataFolder(), "cache/updater");
    }

    public void init() throws IOException {
        Set<SpigotResource> resources = new PluginScanner(plugin).load();

        // Creates the cache directory so the checker's later write has a parent folder.
        cacheFile.getParentFile().mkdirs();

        Set<ResourceVersion> installedVersions;
        try (FileInputStream s = new FileInputStream(cacheFile)) {
            installedVersions = VersionCheckCache.loadAll(s);
        } catch (FileNotFoundException e) {
            installedVersions = new HashSet<>();
        }
        // Effectively final copy so the lambda below can use it.
        Set<ResourceVersion> ivf = installedVersions;

        // Pairs each resource with the first cached version that has the same resource id, or
        // null; the latest version is left null for the checker to fill.
        Set<VersionedResource> versionedResources = resources.stream()
                .map(res -> new VersionedResource(
                            res,
                            ivf.stream()
                                    .filter(iv -> iv.resourceId() == res.resourceId())
                                    .findFirst()
                                    .orElse(null),
                            null
                )).collect(Collectors.toSet());

        // First run after 600 ticks, then every 864000 ticks; at 20 ticks per second that is 30
        // seconds and 12 hours.
        new UpdateChecker(plugin, versionedResources).runTaskTimerAsynchronously(plugin, 600, 12 * 60 * 60 * 20);
    }
}
