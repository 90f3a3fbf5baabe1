// Stand-in for the host's AttackEntityEvent: only what the mod uses.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent {

    public AttackEntityEvent(Player player, Entity target) {
        // target is dropped, whereas Forge's event returns it from getTarget.
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
