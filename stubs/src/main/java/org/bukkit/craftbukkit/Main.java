// Stand-in for the Spigot server's console, not part of the plugin: starts the server in the working folder,
// ticks it 20 times a second and hands it each line of standard input until "stop" or the end of input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;

public class Main {
    /**
     * Arguments are ignored here, unlike CraftBukkit's Main, which parses command-line options.
     */
    public static void main(String[] args) throws IOException {
        Server server;
        try {
            server = Server.start(new File("."));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
            return;
        }

        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            synchronized (server) {
                server.tick(1);
            }
        }, 50, 50, TimeUnit.MILLISECONDS);

        var reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = reader.readLine()) != null && !line.equals("stop")) {
            synchronized (server) {
                try {
                    server.input(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        server.stop();
        System.exit(0);
    }
}
