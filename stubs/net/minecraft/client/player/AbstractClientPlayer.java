// Stand-in for the host's AbstractClientPlayer: only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
}
