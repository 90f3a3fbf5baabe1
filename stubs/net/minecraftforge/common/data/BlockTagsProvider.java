// Stand-in for the host's BlockTagsProvider: only what the mod uses.
package net.minecraftforge.common.data;

import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.world.level.block.Block;

public abstract class BlockTagsProvider extends IntrinsicHolderTagsProvider<Block> {
}
