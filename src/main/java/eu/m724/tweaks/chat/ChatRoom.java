/*
 * Holds one chat room's state: its id, an optional password, an owner, a message color and the set
 * of online members, which ChatManager keeps up to date. getInfoComponent turns this state into
 * the hover text and the /chat reply, and broadcast sends a message to every current member.
 */
package eu.m724.tweaks.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class ChatRoom {
    final String id;
    /**
     * If null, chat room has no password
     */
    String password;
    OfflinePlayer owner;
    ChatColor color = ChatColor.WHITE;
    /**
     * Holds online players only; ChatManager adds and removes them whenever it moves a player
     * between rooms.
     */
    final Set<Player> players = new HashSet<>();

    /**
     * @param id       room id
     * @param password password or null if none
     */
    public ChatRoom(String id, String password, OfflinePlayer owner) {
        this.id = id;
        this.password = password;
        this.owner = owner;
    }

    public BaseComponent[] getInfoComponent() {
        ComponentBuilder builder = new ComponentBuilder("Room: ").color(ChatColor.GOLD)
                .append(id).color(ChatColor.AQUA)
                .append("\nColor: ").color(ChatColor.GOLD)
                .append(color.getName()).color(this.color);

        // The default room is created without an owner, so its info has no owner line.
        if (owner != null) {
            builder = builder.append("\nOwner: ").color(ChatColor.GOLD)
                    .append(owner.getName()).color(ChatColor.AQUA);
        }

        // With three members this gives "Online (3): a, b, c"; the order follows the HashSet and
        // is not fixed.
        if (!players.isEmpty()) {
            builder = builder.append("\nOnline (%d): ".formatted(players.size())).color(ChatColor.GOLD);
            List<Player> playersList = new ArrayList<>(players);
            // removeFirst works on the copy, so the room's own set is not changed; the first name
            // is gray and the rest are aqua, separated by green commas.
            builder = builder.append(playersList.removeFirst().getName()).color(ChatColor.GRAY);
            for (var player : playersList) {
                builder = builder.append(", ").color(ChatColor.GREEN);
                builder = builder.append(player.getName()).color(ChatColor.AQUA);
            }
        }

        return builder.create();
    }

    public void broadcast(BaseComponent[] component) {
        players.forEach(p -> p.spigot().sendMessage(component));
    }
}
