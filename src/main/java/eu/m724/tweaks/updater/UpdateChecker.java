/*
 * Periodically re-fetches version data for each tracked plugin resource, records which ones have a
 * newer release, saves the running versions to the cache file and logs a summary. run fixes the
 * order: checkAll refreshes the shared set and the static availableUpdates and lastChecked, then
 * the cache is written from the refreshed set, then alert logs what checkAll found.
 * UpdaterCommands reads the two static fields to answer players.
 */
package eu.m724.tweaks.updater;

import eu.m724.tweaks.Language;
import eu.m724.tweaks.updater.cache.VersionedResource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateChecker extends BukkitRunnable {
    /**
     * Passed in by UpdaterManager and updated in place: a changed entry is removed and replaced by
     * the freshly fetched result.
     */
    private final Set<VersionedResource> resources;
    private final Logger logger;

    /**
     * Filled by checkAll with resources whose running version is known and differs from the latest
     * one; read by UpdaterCommands.
     */
    static final Set<VersionedResource> availableUpdates = new HashSet<>();
    /**
     * Time the last check started, in UTC; null until the first run, which UpdaterCommands treats
     * as not checked yet.
     */
    static LocalTime lastChecked = null;

    UpdateChecker(Plugin plugin, Set<VersionedResource> resources) {
        this.logger = Logger.getLogger(plugin.getLogger().getName() + "." + this.getClass().getSimpleName());
        this.resources = resources;
    }

    private void checkAll() {
        lastChecked = LocalTime.now(ZoneOffset.UTC);
        availableUpdates.clear();
        
        // Iterates a copy because the loop body removes and adds entries of resources, which would
        // break iteration over the live set.
        for (VersionedResource versionedResource : Set.copyOf(resources)) {
            String pluginName = versionedResource.resource().plugin().getName();
            // Resumes the page scan at the page where the cached running version was found; with
            // nothing cached it starts at page 1.
            int page = versionedResource.running() != null ? versionedResource.running().page() : 1;

            try {
                // join rethrows a failed fetch as CompletionException, caught below so one
                // resource's failure does not stop the others.
                VersionedResource newResource = new VersionFinder(versionedResource.resource(), page).join();
                if (!versionedResource.equals(newResource)) {
                    resources.remove(versionedResource);

                    if (newResource.running() == null) {
                        logger.info("Unable to find installed version of %s".formatted(pluginName));
                        // A running version that was known before but is not found now can mean
                        // the installed version sits on a page before the cached one, where the
                        // scan no longer looks.
                        if (versionedResource.running() != null) {
                            logger.info("Did you downgrade %s? If so, clear cache".formatted(pluginName));
                        }
                    }

                    resources.add(newResource);
                }

                // Requiring a known running version lets alert and the command always print its
                // label.
                if (newResource.running() != null && !newResource.running().equals(newResource.latest())) {
                    availableUpdates.add(newResource);
                }
            } catch (CompletionException e) {
                logger.severe("Unable to refresh %s: %s".formatted(pluginName, e.getMessage()));
            }

        }
    }

    private void alert() {
        int n = availableUpdates.size();
        if (n == 0) return;

        logger.info(Language.getString("updateAvailableNotice").formatted(n));
        availableUpdates.stream()
                .map(u -> "- %s (%s -> %s)".formatted(u.resource().name(), u.running().label(), u.latest().label()))
                .forEach(logger::info);
    }

    @Override
    public void run() {
        checkAll();

        // Only known running versions are saved; entries without one are left out and will be
        // scanned from page 1 next time.
        try (FileOutputStream s = new FileOutputStream(UpdaterManager.cacheFile)) {
            VersionCheckCache.writeAll(s, resources.stream().map(VersionedResource::running).filter(Objects::nonNull).collect(Collectors.toSet()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        alert();
    }
}
