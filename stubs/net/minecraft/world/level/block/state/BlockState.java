// Stand-in for the host's BlockState: only what the mod uses.
package net.minecraft.world.level.block.state;

public class BlockState {
}
