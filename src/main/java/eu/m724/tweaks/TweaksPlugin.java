/*
 * Enables the plugin by loading the config before anything else, then setting up chat handling and
 * binding one ChatCommands instance to both the chat and chatmanage commands, then starting the
 * updater and binding the updates command. An IOException from the updater is rethrown unchecked,
 * so enabling stops there and the updates command gets no executor.
 */
package eu.m724.tweaks;

import eu.m724.tweaks.chat.ChatCommands;
import eu.m724.tweaks.chat.ChatManager;
import eu.m724.tweaks.updater.UpdaterCommands;
import eu.m724.tweaks.updater.UpdaterManager;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class TweaksPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        TweaksConfig.load(this);

        var chatManager = new ChatManager(this);
        chatManager.init();

        var chatCommands = new ChatCommands(chatManager);
        getCommand("chat").setExecutor(chatCommands);
        getCommand("chatmanage").setExecutor(chatCommands);

        try {
            new UpdaterManager(this).init();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        getCommand("updates").setExecutor(new UpdaterCommands());
    }
}
