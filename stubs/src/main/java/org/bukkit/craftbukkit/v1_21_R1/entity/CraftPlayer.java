// Stand-in for the Spigot server's player, not part of the plugin.
package org.bukkit.craftbukkit.v1_21_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.persistence.PersistentDataContainer;

public class CraftPlayer implements Player {
    private final UUID uuid;
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    // set by the stand-in server
    public String name;
    public boolean online;
    public EntityDamageEvent lastDamageCause;
    /**
     * Every message that the player received, one component each
     */
    public final List<BaseComponent> received = new ArrayList<>();

    public CraftPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityPlayer getHandle() {
        // Builds a new handle on each call, unlike CraftBukkit, which returns the same server
        // entity every time.
        return new EntityPlayer(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCustomName() {
        return null;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    @Override
    public void sendMessage(String message) {
        spigot().sendMessage(new TextComponent(message));
    }

    @Override
    public Spigot spigot() {
        return components -> {
            var message = new TextComponent(components);
            received.add(message);
            System.out.println("[" + name + "] " + message.toPlainText());
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer other && uuid.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
