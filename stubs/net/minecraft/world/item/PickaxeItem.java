// Stand-in for the host's PickaxeItem: the correct tool for blocks in minecraft:mineable/pickaxe.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends TieredItem {
    public PickaxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // The tier is ignored here; Minecraft also rejects blocks too hard for the tier.
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
    }
}
