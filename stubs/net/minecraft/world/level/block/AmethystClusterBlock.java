// Stand-in for the host's AmethystClusterBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class AmethystClusterBlock extends Block {
}
