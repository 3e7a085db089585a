/*
 * Fetches a resource's update history page by page from the SpigotMC API, then completes itself
 * with the resource, its installed version and its newest version. The constructor starts the
 * work. Because the executor is closed before start returns, the future is already complete when
 * the constructor finishes, so a later join does not wait. UpdateChecker passes the page of the
 * cached running version so that earlier pages are skipped.
 */
package eu.m724.tweaks.updater;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.m724.tweaks.updater.cache.ResourceVersion;
import eu.m724.tweaks.updater.cache.SpigotResource;
import eu.m724.tweaks.updater.cache.UpdateDescription;
import eu.m724.tweaks.updater.cache.VersionedResource;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the version JSON from spigot to find the current version
 */
public class VersionFinder extends CompletableFuture<VersionedResource> {
    private final SpigotResource resource;
    /**
     * First page to request; pages before it are never read, so a running version listed only
     * there is not found.
     */
    private final int fromPage;

    VersionFinder(SpigotResource resource, int fromPage) {
        this.resource = resource;
        this.fromPage = fromPage;

        start();
    }

    VersionFinder(SpigotResource resource) {
        this(resource, 1);
    }

    private void start() {
        // Closing the executor at the end of this block waits for the task, so start blocks until
        // the fetch is done.
        try (ExecutorService executor = Executors.newSingleThreadExecutor()) {
            executor.execute(() -> {
                try {
                    ResourceVersion runningVersion = null;
                    ResourceVersion latestVersion = null;
                    int page;
                    // Pages are fetched in order until a blank body, a short page or the 1000-page
                    // limit.
                    for (page = fromPage; page < 1000; page++) {
                        // The tweaks.spigotApi system property can replace the API base address.
                        String url = System.getProperty("tweaks.spigotApi", "https://api.spigotmc.org") + "/simple/0.2/index.php?action=getResourceUpdates&page=%d&id=%d".formatted(page, this.resource.resourceId());
                        HttpRequest request;
                        try {
                            request = HttpRequest.newBuilder(new URI(url)).header("User-Agent", "twu/1").build();
                        } catch (URISyntaxException e) {
                            throw new RuntimeException(e);
                        }

                        try (HttpClient client = HttpClient.newHttpClient()) {
                            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                            String body = response.body();
                            // A blank body means the previous page was the last one; page is
                            // stepped back so it names the last page read.
                            if (body.isBlank()) {
                                page--;
                                break;
                            }
                            JsonArray jsonArray = JsonParser.parseString(body).getAsJsonArray();
                            for (JsonElement ele : jsonArray) {
                                JsonObject versionJson = ele.getAsJsonObject();

                                // Any entry whose version string exactly equals this plugin's
                                // declared version becomes the running version, and a later match
                                // overwrites an earlier one.
                                if (isRunningVersion(versionJson)) {
                                    runningVersion = new ResourceVersion(
                                            this.resource.resourceId(),
                                            page,
                                            versionJson.get("id").getAsInt(),
                                            versionJson.get("resource_version").getAsString(),
                                            null);
                                }

                                // Overwritten for each entry, so after the loop it holds the last
                                // entry of the last page read, which is taken as the newest.
                                latestVersion = new ResourceVersion(
                                        this.resource.resourceId(),
                                        page,
                                        versionJson.get("id").getAsInt(),
                                        versionJson.get("resource_version").getAsString(),
                                        new UpdateDescription(
                                                versionJson.get("title").getAsString(),
                                                versionJson.get("message").getAsString()));
                            }
                            // Full pages hold 10 entries. For example, scanning from page 3 with
                            // 10 entries there and 4 on page 4 stops at page 4, and latest is page
                            // 4's last entry.
                            if (jsonArray.size() < 10) { // Last page
                                break;
                            }
                        }
                    }
                    // page reaches 1000 only if the loop ran out without a break.
                    if (page > 999) throw new Exception("Too many pages");

                    // Either version may be null, for example when the first page read is blank.
                    complete(new VersionedResource(this.resource, runningVersion, latestVersion));
                } catch (Exception e) {
                    // Any failure, including HTTP and JSON errors, completes the future
                    // exceptionally, which join reports as a CompletionException.
                    completeExceptionally(e);
                }
            });
        }
    }

    /**
     * Exact string comparison with the version declared in the plugin's description.
     */
    private boolean isRunningVersion(JsonObject versionJson) {
        return versionJson.get("resource_version").getAsString().equals(resource.plugin().getDescription().getVersion());
    }
}
