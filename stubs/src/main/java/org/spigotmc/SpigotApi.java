// Stand-in for the SpigotMC API, not part of the plugin: answers getResourceUpdates from a folder of files ID.json,
// each an array of a resource's updates, oldest first.
package org.spigotmc;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public class SpigotApi {
    /**
     * Arguments: the port on 127.0.0.1, and the folder of ID.json files
     */
    public static void main(String[] args) throws IOException {
        var server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("SpigotMC API stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File folder) throws IOException {
        var server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any action gets the resource's updates here; the real API picks its answer by the action
        // parameter.
        server.createContext("/simple/0.2/index.php", exchange -> {
            var query = new HashMap<String, String>();
            for (var parameter : exchange.getRequestURI().getQuery().split("&")) {
                var pair = parameter.split("=", 2);
                query.put(pair[0], pair[1]);
            }

            var file = new File(folder, Integer.parseInt(query.get("id")) + ".json");
            var updates = file.exists() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
            // page P is the P-th group of ten
            int page = Integer.parseInt(query.get("page"));
            var result = new JsonArray();
            for (int i = (page - 1) * 10; i < Math.min(page * 10, updates.size()); i++) {
                result.add(updates.get(i));
            }

            var body = result.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (var out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
