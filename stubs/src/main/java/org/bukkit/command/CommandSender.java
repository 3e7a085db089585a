// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {
    void sendMessage(String message);

    Spigot spigot();

    interface Spigot {
        void sendMessage(BaseComponent... components);
    }
}
