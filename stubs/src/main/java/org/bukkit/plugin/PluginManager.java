// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    public Plugin[] getPlugins() {
        return plugins.toArray(Plugin[]::new);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void disablePlugins() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /**
     * Hands the event to each handler method whose parameter takes it.
     */
    public void callEvent(Object event) {
        // Handler priority and ignoreCancelled are not read, so handlers run in listener
        // registration order, unlike Bukkit, which orders them by priority.
        for (var listener : listeners) {
            for (var method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
