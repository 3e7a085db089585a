/*
 * Routes chat, join, quit and death messages to per-player chat rooms kept by a ChatManager. Every
 * chat message is rebuilt with the room's short prefix, the formatted player name and the room
 * color. It is broadcast only to that room, and the event is cancelled so the server never sends
 * it globally. When local events are enabled, join, quit and death notices also go to the affected
 * room and the server-wide message is cleared. Joining players are always told which room they are
 * in.
 */
package eu.m724.tweaks.chat;

import eu.m724.tweaks.TweaksConfig;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TranslatableComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.network.chat.IChatBaseComponent;

import org.bukkit.craftbukkit.v1_21_R1.CraftRegistry;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {
    private final ChatManager chatManager;
    /**
     * Read once in the constructor, so a later config change does not affect a listener that is
     * already registered.
     */
    private final boolean localEvents;

    public ChatListener(ChatManager chatManager) {
        this.chatManager = chatManager;
        this.localEvents = TweaksConfig.getConfig().chatLocalEvents();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        var player = event.getPlayer();
        var chatRoom = chatManager.getPlayerChatRoom(player);

        var component = new ComponentBuilder("Chat room: ").color(ChatColor.GOLD)
                .append(ChatFormatUtils.formatChatRoom(chatRoom))
                .create();
        // Sent only to the joining player, whatever the localEvents setting.
        player.spigot().sendMessage(component);

        if (localEvents) {
            // Uses the standard join translation key, so each client renders the notice in its own
            // language.
            chatRoom.broadcast(new ComponentBuilder(ChatFormatUtils.chatRoomPrefixShort(chatRoom))
                    .append(new TranslatableComponent("multiplayer.player.joined", ChatFormatUtils.formatPlayer(player)))
                    .color(ChatColor.GREEN)
                    .create());
            // Null clears the default join message, so only the room broadcast is shown.
            event.setJoinMessage(null);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        var player = event.getPlayer();

        // removePlayer returns the room the player was in, which is then used to announce the
        // departure.
        var chatRoom = chatManager.removePlayer(player);

        if (localEvents) {
            chatRoom.broadcast(new ComponentBuilder(ChatFormatUtils.chatRoomPrefixShort(chatRoom))
                    .append(new TranslatableComponent("multiplayer.player.left", ChatFormatUtils.formatPlayer(player)))
                    .color(ChatColor.RED)
                    .create());
            event.setQuitMessage(null);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (localEvents) {
            var player = event.getEntity();
            var chatRoom = chatManager.getPlayerChatRoom(player);

            // The death message comes from the player's server handle, is turned into JSON and is
            // parsed by ComponentSerializer into components, so it can follow the room prefix.
            var deathMessage = ComponentSerializer.deserialize(IChatBaseComponent.ChatSerializer.a(((CraftPlayer) player)
                    .getHandle().eL().a(), CraftRegistry.getMinecraftRegistry()));
            chatRoom.broadcast(new ComponentBuilder()
                    .append(ChatFormatUtils.chatRoomPrefixShort(chatRoom))
                    .append(deathMessage)
                    .create());

            // When another player caused the death, that killer's room also receives the message.
            if (player.getLastDamageCause().getDamageSource().getCausingEntity() instanceof Player killer) {
                var killerChatRoom = chatManager.getPlayerChatRoom(killer);
                killerChatRoom.broadcast(new ComponentBuilder()
                        .append(ChatFormatUtils.chatRoomPrefixShort(killerChatRoom))
                        .append(deathMessage)
                        .create());
            }

            event.setDeathMessage(null);
        }
    }

    @EventHandler
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        var player = event.getPlayer();
        var chatRoom = chatManager.getPlayerChatRoom(player);
        var message = event.getMessage();

        var builder = new ComponentBuilder();
        builder.append(ChatFormatUtils.chatRoomPrefixShort(chatRoom));
        builder.append(ChatFormatUtils.formatPlayer(player)).append(": ");
        // color applies to the part appended last, so only the message text takes the room color
        // and the prefix and name keep their own formatting.
        builder.append(message).color(chatRoom.color);

        chatRoom.broadcast(builder.create());
        // Cancelling stops the server's global chat broadcast, and the room broadcast above
        // replaces it.
        event.setCancelled(true);
    }
}
