// Stand-in for Minecraft's chat component, not part of the plugin: it holds a BungeeCord chat component.
package net.minecraft.network.chat;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

public record IChatBaseComponent(BaseComponent component) {
    public static class ChatSerializer {
        /**
         * @return the component as chat JSON
         */
        public static String a(IChatBaseComponent component, Object registry) {
            return ComponentSerializer.toString(component.component());
        }
    }
}
