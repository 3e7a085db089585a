// Stand-in for the Minecraft server's player entity, not part of the plugin: only its combat tracker.
package net.minecraft.server.level;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.TranslatableComponent;
import net.minecraft.network.chat.IChatBaseComponent;

import org.bukkit.entity.Player;

public record EntityPlayer(Player player) {
    public CombatTracker eL() {
        return new CombatTracker(player);
    }

    public record CombatTracker(Player player) {
        /**
         * @return the player's death message, from their last damage
         */
        public IChatBaseComponent a() {
            var victim = new TextComponent(player.getName());
            if (player.getLastDamageCause().getDamageSource().getCausingEntity() instanceof Player killer) {
                return new IChatBaseComponent(new TranslatableComponent("death.attack.player", victim, new TextComponent(killer.getName())));
            }
            return new IChatBaseComponent(new TranslatableComponent("death.attack.generic", victim));
        }
    }
}
