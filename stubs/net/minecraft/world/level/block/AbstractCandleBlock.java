// Stand-in for the host's AbstractCandleBlock: only what the mod uses.
package net.minecraft.world.level.block;

public abstract class AbstractCandleBlock extends Block {
}
