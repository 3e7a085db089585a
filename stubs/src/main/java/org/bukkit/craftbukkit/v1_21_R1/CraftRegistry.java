// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.craftbukkit.v1_21_R1;

public class CraftRegistry {
    /**
     * The stand-in's chat serializer looks nothing up, so there is no registry.
     */
    public static Object getMinecraftRegistry() {
        return null;
    }
}
