/*
 * Reads text from the strings resource bundle, loaded once for the default locale, and builds one
 * colored chat component by filling the text's %-style placeholders with the given arguments; an
 * unknown key throws MissingResourceException.
 */
package eu.m724.tweaks;

import java.util.ResourceBundle;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class Language {
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("strings");

    public static String getString(String key) {
        return resourceBundle.getString(key);
    }

    public static BaseComponent getComponent(String key, ChatColor color, Object... args) {
        return new ComponentBuilder(getString(key).formatted(args)).color(color).build();
    }
}
