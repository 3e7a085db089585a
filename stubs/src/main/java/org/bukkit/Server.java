// Stand-in for the Spigot server, not part of the plugin: the members that the plugin calls, and the host's part:
// enables the plugin from plugin.yml, and runs its commands, players, events and ticks.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final boolean enforcingSecureProfiles;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<UUID, CraftPlayer> players = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;

    private record Task(Runnable runnable, long first, long period) {
    }

    private Server(File folder) throws IOException {
        var properties = new Properties();
        var propertiesFile = new File(folder, "server.properties");
        if (propertiesFile.exists()) {
            try (var reader = new FileReader(propertiesFile)) {
                properties.load(reader);
            }
        }
        enforcingSecureProfiles = Boolean.parseBoolean(properties.getProperty("enforce-secure-profile", "true"));
    }

    /**
     * Starts a server in the folder and enables the plugin whose plugin.yml is on the classpath.
     */
    @SuppressWarnings("unchecked")
    public static Server start(File folder) throws Exception {
        var server = new Server(folder);
        Bukkit.server = server;

        Map<String, Object> yml;
        try (var in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, options) -> {
            var command = new PluginCommand(name);
            server.commands.put(name, command);
            if (options.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> server.commands.put((String) alias, command));
            }
        });

        var description = new PluginDescriptionFile((String) yml.get("name"), yml.get("version").toString());
        var dataFolder = new File(folder, "plugins/" + description.getName());
        dataFolder.mkdirs();

        var plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder);
        server.pluginManager.enablePlugin(plugin);
        return server;
    }

    public void stop() {
        pluginManager.disablePlugins();
    }

    public boolean isEnforcingSecureProfiles() {
        return enforcingSecureProfiles;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Matches only a whole name, ignoring case, among online players, unlike Bukkit's getPlayer,
     * which also accepts a name prefix when no exact match exists.
     */
    public CraftPlayer getPlayer(String name) {
        return players.values().stream().filter(p -> p.online && p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public CraftPlayer getOfflinePlayer(UUID uuid) {
        return players.computeIfAbsent(uuid, CraftPlayer::new);
    }

    public void schedule(Runnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, ticks + delay, period));
    }

    public void tick(long count) {
        for (long end = ticks + count; ticks < end; ) {
            ticks++;
            for (var task : tasks) {
                if (ticks >= task.first && (ticks - task.first) % task.period == 0) {
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One line of the console: {@code join NAME}, {@code quit NAME}, {@code die NAME [KILLER]},
     * {@code NAME /COMMAND ARGS...} or {@code NAME TEXT...}
     */
    public void input(String line) {
        var words = line.split(" ");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(getPlayer(words[1]));
            case "die" -> die(getPlayer(words[1]), words.length > 2 ? getPlayer(words[2]) : null);
            default -> {
                var player = getPlayer(words[0]);
                var text = line.substring(words[0].length() + 1);
                if (player == null) {
                    System.out.println(words[0] + " is not online");
                } else if (text.startsWith("/")) {
                    dispatchCommand(player, text.substring(1).split(" "));
                } else {
                    chat(player, text);
                }
            }
        }
    }

    private void join(String name) {
        var player = getOfflinePlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        player.name = name;
        player.online = true;

        var event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        broadcast(event.getJoinMessage());
    }

    private void quit(CraftPlayer player) {
        var event = new PlayerQuitEvent(player, player.getName() + " left the game");
        pluginManager.callEvent(event);
        player.online = false;
        broadcast(event.getQuitMessage());
    }

    private void die(CraftPlayer player, CraftPlayer killer) {
        player.lastDamageCause = new EntityDamageEvent(() -> killer);

        var event = new PlayerDeathEvent(player, player.getHandle().eL().a().component().toPlainText());
        pluginManager.callEvent(event);
        broadcast(event.getDeathMessage());
    }

    /**
     * The event is fired on the calling thread rather than asynchronously, and the broadcast uses
     * the original text in a fixed format, so changes a listener makes to the event's message,
     * format or recipients have no effect, unlike Spigot.
     */
    private void chat(CraftPlayer player, String message) {
        var event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            broadcast("<%s> %s".formatted(player.getName(), message));
        }
    }

    private void dispatchCommand(CraftPlayer player, String[] words) {
        var command = commands.get(words[0].toLowerCase());
        if (command == null) {
            player.sendMessage("Unknown command");
            return;
        }

        try {
            // The boolean from onCommand is ignored and no permission is checked, unlike Bukkit,
            // which tests the command's permission and sends its usage text when the executor
            // returns false.
            command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            player.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
    }

    private void broadcast(String message) {
        if (message == null) return;
        players.values().stream().filter(p -> p.online).forEach(p -> p.sendMessage(message));
    }
}
