// Stand-in for the host's BlockStateProperties: only what the mod uses.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
