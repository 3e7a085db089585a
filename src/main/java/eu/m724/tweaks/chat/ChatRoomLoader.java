/*
 * Stores each room as a YAML file named after its id in a "rooms" folder inside the plugin's data
 * folder. The file holds the password, the color name and the owner's UUID split into two longs.
 * validateId reports the id rules as number codes, and getFile refuses any id that fails them, so
 * only valid ids become file names.
 */
package eu.m724.tweaks.chat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class ChatRoomLoader {
    static File getFile(Plugin plugin, String id) {
        Path chatRoomsPath = Paths.get(plugin.getDataFolder().getPath(), "rooms");
        // Creates the rooms folder on every call, so load and save work even before any room
        // exists.
        chatRoomsPath.toFile().mkdirs();

        // id must be valid at this point
        var validationResult = validateId(id);
        if (validationResult != 0) {
            throw new RuntimeException("Invalid id: " + id);
        }

        return Paths.get(chatRoomsPath.toFile().getPath(), id + ".yml").toFile();
    }

    /**
     * Returns 0 for a valid id, 1 if shorter than 2 characters, 2 if longer than 20, 3 if it has
     * uppercase letters and 4 if any character is not a letter or digit; Character.isLetterOrDigit
     * also accepts non-ASCII letters.
     */
    static int validateId(String id) {
        if (id.length() < 2) {
            return 1;
        }

        if (id.length() > 20) {
            return 2;
        }

        if (!id.equals(id.toLowerCase())) {
            return 3;
        }

        if (!id.chars().allMatch(Character::isLetterOrDigit)) {
            return 4;
        }

        return 0;
    }

    static ChatRoom load(Plugin plugin, String id) {
        var chatRoomFile = getFile(plugin, id);
        if (!chatRoomFile.exists()) {
            // A missing file returns null, which getById caches as no such room.
            return null;
        }

        var configuration = YamlConfiguration.loadConfiguration(chatRoomFile);
        // A missing password key gives null, meaning no password, and missing UUID halves read as
        // 0.
        var chatRoom = new ChatRoom(id, configuration.getString("password"),
                Bukkit.getOfflinePlayer(new UUID(configuration.getLong("owner.msb"), configuration.getLong("owner.lsb"))));

        // A file without a color keeps the default white.
        chatRoom.color = ChatColor.of(configuration.getString("color", chatRoom.color.getName()));

        return chatRoom;
    }

    static void save(Plugin plugin, ChatRoom chatRoom) throws IOException {
        var configuration = new YamlConfiguration();
        configuration.set("password", chatRoom.password);
        configuration.set("color", chatRoom.color.getName());
        // Saving needs an owner, so a room without one, such as the default room, cannot be saved
        // this way.
        configuration.set("owner.msb", chatRoom.owner.getUniqueId().getMostSignificantBits());
        configuration.set("owner.lsb", chatRoom.owner.getUniqueId().getLeastSignificantBits());

        var chatRoomFile = getFile(plugin, chatRoom.id);
        configuration.save(chatRoomFile);
    }
}
