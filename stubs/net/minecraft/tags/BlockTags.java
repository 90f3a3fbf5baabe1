// Stand-in for the host's BlockTags: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BEDS = create(ResourceLocation.withDefaultNamespace("beds"));
    public static final TagKey<Block> FIRE = create(ResourceLocation.withDefaultNamespace("fire"));
    public static final TagKey<Block> LEAVES = create(ResourceLocation.withDefaultNamespace("leaves"));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create(ResourceLocation.withDefaultNamespace("mineable/pickaxe"));

    private BlockTags() {
    }

    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.create(Registries.BLOCK, id);
    }
}
