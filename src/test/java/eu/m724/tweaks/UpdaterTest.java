/*
 * Serves resource update lists from JSON files over a local HTTP API, points the plugin at it
 * through the tweaks.spigotApi property, and checks the logged results, the binary cache of the
 * running version and the /updates reply. Each test names the resource in installed_plugins.yml
 * before starting and triggers the checks by ticking the server.
 */
package eu.m724.tweaks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spigotmc.SpigotApi;

import static eu.m724.tweaks.TestServer.received;
import static org.junit.jupiter.api.Assertions.*;

class UpdaterTest {
    /**
     * Twelve hours in ticks at 20 a second: 43200 seconds times 20 is 864000.
     */
    static final long TWELVE_HOURS = 12 * 60 * 60 * 20;

    @TempDir
    static Path api;
    @TempDir
    Path folder;

    @BeforeAll
    static void serveUpdates() throws Exception {
        // resource 1: the running 0.1.0 is the 10th update, the last on page 1, and 0.2.0 is on page 2
        writeUpdates(1, "0.0.1", "0.0.2", "0.0.3", "0.0.4", "0.0.5", "0.0.6", "0.0.7", "0.0.8", "0.0.9", "0.1.0", "0.2.0");
        // resource 2: the running 0.1.0 is the latest
        writeUpdates(2, "0.0.1", "0.1.0");
        // Port 0 lets the system pick a free port, read back from the server's address.
        System.setProperty("tweaks.spigotApi", "http://127.0.0.1:" + SpigotApi.start(0, api.toFile()).getAddress().getPort());
    }

    static void writeUpdates(int resourceId, String... versions) throws Exception {
        // Update ids run 1 to n in list order with titles "Update n", so 0.2.0 of resource 1 has
        // id 11 and title Update 11.
        Files.writeString(api.resolve(resourceId + ".json"), IntStream.range(0, versions.length)
                .mapToObj(i -> "{\"id\":%d,\"resource_version\":\"%s\",\"title\":\"Update %d\",\"message\":\"\"}".formatted(i + 1, versions[i], i + 1))
                .collect(Collectors.joining(",", "[", "]")));
    }

    Server start(int resourceId) throws Exception {
        Files.createDirectories(folder.resolve("plugins/Tweaks"));
        // Written before start so the plugin checks this resource instead of listing itself as -1.
        Files.writeString(folder.resolve("plugins/Tweaks/installed_plugins.yml"), "Tweaks: " + resourceId);
        return TestServer.start(folder, "join alice");
    }

    @Test
    void checkLogsAndCachesTheRunningVersion() throws Exception {
        List<String> log = new ArrayList<>();
        var logger = Logger.getLogger("Tweaks");
        // Collects every message logged through the Tweaks logger.
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });

        var server = start(1);
        server.tick(600);
        assertEquals(List.of("1 updates available", "- Tweaks (0.1.0 -> 0.2.0)"), log);
        // file version 1, resource 1, page 1, update 10
        assertArrayEquals(new byte[]{1, 0, 0, 1, 0, 1, 0, 0, 10}, Files.readAllBytes(folder.resolve("plugins/Tweaks/cache/updater")));

        server.tick(TWELVE_HOURS);
        // The next check, 12 hours later, logs the same two lines again.
        assertEquals(4, log.size());
        assertEquals("- Tweaks (0.1.0 -> 0.2.0)", log.getLast());
    }

    @Test
    void updatesListsEachPendingUpdate() throws Exception {
        var server = start(1);
        server.tick(600 + TWELVE_HOURS);
        server.input("alice /updates");
        // Taken before received clears the list, to inspect its click and hover parts.
        var update = server.getPlayer("alice").received.getLast();
        assertEquals("1 updates available\n1. Tweaks (0.1.0 -> 0.2.0)", received(server, "alice").strip());
        // gson escapes '=' in the JSON
        var json = ComponentSerializer.toString(update).replace("\\u003d", "=");
        // The link names update 11, the id of 0.2.0, not the running version's 10.
        assertTrue(json.contains("\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://www.spigotmc.org/resources/1/update?update=11\"}"));
        assertTrue(json.contains("\"contents\":\"Click to open: Update 11\""));

        server.stop();
        // Same folder, now naming resource 2, whose latest update is the running 0.1.0.
        server = start(2);
        server.tick(600);
        server.input("alice /updates");
        assertTrue(received(server, "alice").startsWith("No updates available, last checked at "));
    }
}
