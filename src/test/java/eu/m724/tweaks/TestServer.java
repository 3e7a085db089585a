package eu.m724.tweaks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.bukkit.Server;

/**
 * Starts the stand-in server with the plugin, and reads what players received.
 */
class TestServer {
    static Server start(Path folder) throws Exception {
        var properties = folder.resolve("server.properties");
        // Written only when absent, so a test's own properties are kept; without it the plugin
        // refuses to start.
        if (!Files.exists(properties)) Files.writeString(properties, "enforce-secure-profile=false\n");
        return Server.start(folder.toFile());
    }

    /**
     * Starts the server, runs the lines, and clears what the players joined by them received.
     */
    static Server start(Path folder, String... lines) throws Exception {
        var server = start(folder);
        for (var line : lines) server.input(line);
        for (var line : lines) {
            // Only players joined by these lines are cleared; substring(5) drops "join ".
            if (line.startsWith("join ")) server.getPlayer(line.substring(5)).received.clear();
        }
        return server;
    }

    /**
     * @return the plain text of what the player received since the last call, a line each
     */
    static String received(Server server, String name) {
        var received = server.getPlayer(name).received;
        var text = received.stream().map(component -> component.toPlainText()).collect(Collectors.joining("\n"));
        // Clearing makes each call return only what arrived since the previous one.
        received.clear();
        return text;
    }
}
