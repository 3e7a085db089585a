/*
 * Keeps chat room membership in memory and ties it to storage. Rooms are cached by lowercased id
 * and loaded on demand through ChatRoomLoader; the default room named in the config lives only in
 * memory. Each online player's room is cached in playerMap, and its id is also written to the
 * player's persistent data, so the choice survives logging out. Membership is held both in
 * playerMap and in each room's players set, and setPlayerChatRoom, getPlayerChatRoom and
 * removePlayer update the two together. init must run first: it rejects servers that enforce
 * secure profiles and registers ChatListener.
 */
package eu.m724.tweaks.chat;

import eu.m724.tweaks.TweaksConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class ChatManager {
    private final Plugin plugin;
    private final NamespacedKey chatRoomKey;
    private final String defaultRoom;
    private final Map<Player, ChatRoom> playerMap = new HashMap<>();
    /**
     * A lookup that finds no room also stores null under that id, and the next lookup treats that
     * null as a miss and checks the file again.
     */
    private final Map<String, ChatRoom> roomIdMap = new HashMap<>();

    public ChatManager(Plugin plugin) {
        this.plugin = plugin;
        this.chatRoomKey = new NamespacedKey(plugin, "chatRoom");
        this.defaultRoom = TweaksConfig.getConfig().chatDefaultName();
    }

    public void init() {
        // Throwing here stops init, so the listener is never registered on a server that enforces
        // secure profiles.
        if (plugin.getServer().isEnforcingSecureProfiles()) {
            throw new RuntimeException("Please disable enforce-secure-profile in server.properties to use chatrooms");
        }

        // puts the default room into the room map up front
        getById(defaultRoom);

        plugin.getServer().getPluginManager().registerEvents(new ChatListener(this), plugin);
    }

    public ChatRoom removePlayer(Player player) {
        // The player must already be in playerMap; otherwise remove returns null and the next line
        // throws.
        var chatRoom = playerMap.remove(player);
        chatRoom.players.remove(player);
        return chatRoom;
    }

    public ChatRoom getById(String id) {
        // Lowercasing makes room ids case-insensitive for both the cache and the file name.
        id = id.toLowerCase();

        var chatRoom = roomIdMap.get(id);
        if (chatRoom == null) {
            if (id.equals(defaultRoom)) {
                // default room is not permanent and is not saved to disk
                chatRoom = new ChatRoom(defaultRoom, null, null);
            } else {
                chatRoom = ChatRoomLoader.load(plugin, id);
            }
            roomIdMap.put(id, chatRoom);
        }
        return chatRoom;
    }

    public void setPlayerChatRoom(ChatRoom chatRoom, Player player) {
        var oldRoom = getPlayerChatRoom(player);
        // ChatRoom does not override equals, so this compares identity; joining the room you are
        // already in changes nothing and sends no notices.
        if (chatRoom.equals(oldRoom)) {
            return;
        }

        // The player leaves the old room before the notices go out, so the leave notice reaches
        // only those who stay, and the join notice also reaches the player.
        oldRoom.players.remove(player);
        player.getPersistentDataContainer().set(chatRoomKey, PersistentDataType.STRING, chatRoom.id);
        playerMap.put(player, chatRoom);
        chatRoom.players.add(player);

        oldRoom.broadcast(new ComponentBuilder()
                .append(ChatFormatUtils.chatRoomPrefixShort(chatRoom))
                .append(ChatFormatUtils.formatPlayer(player))
                .append(" has left the chat room").color(ChatColor.RED)
                .create());
        chatRoom.broadcast(new ComponentBuilder()
                .append(ChatFormatUtils.chatRoomPrefixShort(chatRoom))
                .append(ChatFormatUtils.formatPlayer(player))
                .append(" has joined the chat room").color(ChatColor.GREEN)
                .create());
    }

    public ChatRoom getPlayerChatRoom(Player player) {
        var chatRoom = playerMap.get(player);
        if (chatRoom == null) {
            // Reads the room id saved in the player's data during an earlier session, or null if
            // they never switched rooms.
            String id = player.getPersistentDataContainer().get(chatRoomKey, PersistentDataType.STRING);

            if (id == null) {
                id = defaultRoom;
            }
            chatRoom = getById(id);

            // The saved room may have been deleted since, and then the player falls back to the
            // default room.
            if (chatRoom == null) {
                chatRoom = getById(defaultRoom);
            }

            chatRoom.players.add(player);
            playerMap.put(player, chatRoom);
        }
        return chatRoom;
    }

    public ChatRoom createChatRoom(String id, String password, OfflinePlayer owner) throws InvalidIdException, ChatRoomExistsException, IOException {
        id = id.toLowerCase();

        // Because the id was lowercased above, code 3 (uppercase) cannot occur here, and code 0
        // falls through as valid.
        switch (ChatRoomLoader.validateId(id)) {
            case 1 -> throw new InvalidIdException("ID is too short, make it at least 2 chars");
            case 2 -> throw new InvalidIdException("ID is too long, make it 20 chars or shorter");
            case 4 -> throw new InvalidIdException("ID must be composed from characters a-z and numbers 0-9");
        }

        // getById also loads saved files and returns the default room, so both an uncached saved
        // room and the default id count as existing.
        var existingRoom = getById(id);
        if (existingRoom != null) {
            throw new ChatRoomExistsException();
        }

        // The new room is not cached here; the null stored by the lookup above makes the next
        // getById load it from the file just saved.
        var chatRoom = new ChatRoom(id, password, owner);
        ChatRoomLoader.save(plugin, chatRoom);
        return chatRoom;
    }

    void saveChatRoom(ChatRoom chatRoom) throws IOException {
        ChatRoomLoader.save(plugin, chatRoom);
    }

    public void deleteChatRoom(ChatRoom chatRoom) {
        roomIdMap.remove(chatRoom.id);
        // Removes the room from the cache and deletes its file before moving its members, so
        // nobody can look it up again.
        ChatRoomLoader.getFile(plugin, chatRoom.id).delete();

        // move all players to default chat room
        new ArrayList<>(chatRoom.players).forEach(player -> setPlayerChatRoom(getById(defaultRoom), player));
    }

    public static class InvalidIdException extends Exception {
        public InvalidIdException(String message) {
            super(message);
        }
    }

    public static class ChatRoomExistsException extends Exception {
    }
}
