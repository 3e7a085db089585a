/*
 * Builds the chat components for player names and room labels, each with hover text that gives
 * more detail; ChatManager uses the player name and the short room prefix in its join and leave
 * notices.
 */
package eu.m724.tweaks.chat;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;

public class ChatFormatUtils {
    /**
     * The name color comes from the name's hash, so a name always gets the same color: a hash of
     * 0xabc gives "abc" plus zeros, cut to "abc000", and a negative hash gives eight hex digits of
     * which the first six are kept.
     */
    public static BaseComponent formatPlayer(Player player) {
        // padded so that short hex strings still give six digits
        var nameColor = ChatColor.of("#" + (Integer.toHexString(player.getName().hashCode()) + "000000").substring(0, 6));
        // A custom name is shown after "~", and hovering over it shows the real account name.
        if (player.getCustomName() != null) {
            return new ComponentBuilder()
                    .append("~" + player.getCustomName()).color(nameColor)
                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(player.getName())))
                    .build();
        } else {
            return new ComponentBuilder().append(player.getName()).color(nameColor).build();
        }
    }

    public static BaseComponent chatRoomPrefixShort(ChatRoom chatRoom) {
        // The prefix uses a darker shade of the room's color, made with java.awt.Color.darker.
        var prefixColor = ChatColor.of(chatRoom.color.getColor().darker());
        // Only the first character of the room id is shown, so the id must not be empty.
        return new ComponentBuilder(chatRoom.id.charAt(0) + " ").color(prefixColor)
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(chatRoom.getInfoComponent())))
                .build();
    }

    public static BaseComponent formatChatRoom(ChatRoom chatRoom) {
        return new ComponentBuilder(chatRoom.id).color(chatRoom.color)
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(chatRoom.getInfoComponent())))
                .build();
    }
}
