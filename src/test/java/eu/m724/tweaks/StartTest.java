/*
 * Checks that the plugin starts: it writes its default config and installed plugin list, answers
 * its commands and their aliases, runs the first update check after exactly 600 ticks, and refuses
 * to start while secure profiles are enforced.
 */
package eu.m724.tweaks;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static eu.m724.tweaks.TestServer.received;
import static org.junit.jupiter.api.Assertions.*;

class StartTest {
    @TempDir
    Path folder;

    @Test
    void enablesWithCommandsFilesAndUpdateCheck() throws Exception {
        var server = TestServer.start(folder, "join alice");
        var dataFolder = folder.resolve("plugins/Tweaks");
        assertTrue(Files.readString(dataFolder.resolve("config.yml")).contains("localEvents: true"));
        // With nothing written beforehand, the plugin lists itself with -1.
        assertEquals("Tweaks: -1", Files.readString(dataFolder.resolve("installed_plugins.yml")).strip());

        for (var command : new String[]{"/chat", "/c", "/chatmanage", "/cm", "/updates"}) {
            server.input("alice " + command);
        }
        // /chat and /c each give three lines, so /chatmanage and /cm land at 6 and 7 and /updates
        // at 8.
        var lines = received(server, "alice").split("\n");
        assertTrue(lines[0].startsWith("Room: global"));
        assertTrue(lines[3].startsWith("Room: global"));
        assertEquals("Actions: create, delete, setowner, setpassword, setcolor", lines[6]);
        assertEquals(lines[6], lines[7]);
        assertEquals("Not checked for updates yet", lines[8]);

        // 599 ticks are one short of the first check.
        server.tick(599);
        server.input("alice /updates");
        assertEquals("Not checked for updates yet", received(server, "alice"));
        server.tick(1);
        server.input("alice /updates");
        assertTrue(received(server, "alice").startsWith("No updates available, last checked at "));
    }

    @Test
    void refusedWhileEnforcingSecureProfiles() {
        // Calling Server.start directly skips the server.properties that TestServer writes.
        var e = assertThrows(RuntimeException.class, () -> Server.start(folder.toFile()));
        assertEquals("Please disable enforce-secure-profile in server.properties to use chatrooms", e.getMessage());
    }
}
