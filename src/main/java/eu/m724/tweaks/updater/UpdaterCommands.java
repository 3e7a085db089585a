/*
 * Answers the updates command from UpdateChecker's static results. Before the first check it says
 * so. Otherwise it either lists each resource with a newer release or reports that none were
 * found, along with the check time. resourceToBaseComponent builds each listed line as a colored
 * chat component that opens the resource's update page when clicked and shows the update title on
 * hover.
 */
package eu.m724.tweaks.updater;

import eu.m724.tweaks.Language;
import eu.m724.tweaks.updater.cache.VersionedResource;

import java.awt.Color;
import java.time.format.DateTimeFormatter;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class UpdaterCommands implements CommandExecutor {
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // lastChecked stays null until the first scheduled check has started.
        if (UpdateChecker.lastChecked == null) {
            sender.sendMessage(Language.getString("updatesNotChecked"));
            return true;
        }

        // Hours and minutes of the UTC check time; used only in the no-updates message.
        String lastChecked = UpdateChecker.lastChecked.format(DateTimeFormatter.ofPattern("HH:mm"));
        int n = UpdateChecker.availableUpdates.size();
        if (n > 0) {
            sender.spigot().sendMessage(
                    new ComponentBuilder(Language.getString("updateAvailableNotice").formatted(n))
                            .color(ChatColor.GRAY)
                            .build());
            // Numbering starts at 1 and follows the set's iteration order, which is not fixed.
            int i = 0;
            for (VersionedResource v : UpdateChecker.availableUpdates) {
                sender.spigot().sendMessage(
                        new ComponentBuilder(++i + ". ")
                        .color(ChatColor.GRAY)
                        .build(),
                        resourceToBaseComponent(v));
            }
        } else {
            sender.sendMessage(Language.getString("updatesNoUpdates").formatted(lastChecked));
        }

        return true;
    }

    /**
     * Builds one line of the form name (running -> latest). running is never null here, since only
     * entries with a running version enter availableUpdates. The name color comes from the name's
     * hash in hex: for example, hash 0x1a2b gives "1a2b" plus zeros, cut to "1a2b00". A negative
     * hash has eight digits and keeps its first six.
     */
    private BaseComponent resourceToBaseComponent(VersionedResource v) {
        // Pad short hashes so there are always six hex digits for the color
        Color nameColor = Color.decode("#" + (Integer.toHexString(v.resource().name().hashCode()) + "000000").substring(0, 6));

        // The name and the latest label share the hash color, with the latest one brightened; the
        // brackets and arrow stay dark gray.
        BaseComponent component = new ComponentBuilder(v.resource().name())
                .color(ChatColor.of(nameColor))
                .append(" (")
                .color(ChatColor.DARK_GRAY)
                .append(v.running().label())
                .color(ChatColor.GRAY)
                .append(" -> ")
                .color(ChatColor.DARK_GRAY)
                .append(v.latest().label())
                .color(ChatColor.of(nameColor.brighter()))
                .append(")")
                .color(ChatColor.DARK_GRAY)
                .build();

        // Wrapping the finished component in a new builder attaches the events to the whole line,
        // not just its last part. Clicking opens the resource's update page on SpigotMC for the
        // latest update id, and hovering shows that update's title.
        component = new ComponentBuilder(component)
                .event(new ClickEvent(
                        ClickEvent.Action.OPEN_URL,
                        "https://www.spigotmc.org/resources/%d/update?update=%d".formatted(v.resource().resourceId(), v.latest().updateId())
                ))
                .event(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        new Content[]{new Text(Language.getString("updatesClickToOpen").formatted(v.latest().description().title()))}
                ))
                .build();

        return component;
    }
}
