/*
 * Generates block tag data for the "ashes" namespace during data generation. The constructor
 * passes that namespace to the Forge tags provider, and addTags fills four tags, which the
 * generator then writes out: the vanilla pickaxe tag and three tags from ModTags. Mod blocks come
 * from ModBlocks registry suppliers, so they are resolved with get() inside addTags, once the
 * registries are populated.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModTags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

public final class ModBlockTagsProvider extends BlockTagsProvider {
    public ModBlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        // The same "ashes" namespace string is passed by every provider in this package, so all
        // generated tag and registry files land under one mod id.
        super(output, lookupProvider, "ashes", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // tag() builds onto vanilla's existing pickaxe tag without replacing it, so these eight
        // blocks are merged with vanilla members when tags load; a block missing here would not be
        // mined at pickaxe speed.
        tag(BlockTags.MINEABLE_WITH_PICKAXE)
                .add(new Block[]{ModBlocks.CINDERITE_ORE.get(), ModBlocks.TIDEPEARL_CLUSTER.get(), ModBlocks.HOLLOWSTONE_ORE.get(),
                        ModBlocks.ZEPHYR_CRYSTAL_BLOCK.get(), ModBlocks.MEMORY_SHRINE.get(), ModBlocks.BOSS_SEAL_PEDESTAL.get(),
                        ModBlocks.LANTERN_WAYSTONE.get(), ModBlocks.ELEMENTAL_RESONANCE_ALTAR.get()});
        // STORY_PROTECTED mixes mod blocks with vanilla ones such as bedrock, obsidian and
        // spawners. Four blocks, MEMORY_SHRINE, BOSS_SEAL_PEDESTAL, LANTERN_WAYSTONE and
        // ELEMENTAL_RESONANCE_ALTAR, are in both this tag and the pickaxe tag, so the two tags
        // overlap.
        tag(ModTags.Blocks.STORY_PROTECTED)
                .add(new Block[]{ModBlocks.MEMORY_SHRINE.get(), ModBlocks.BOSS_SEAL_PEDESTAL.get(), ModBlocks.LANTERN_WAYSTONE.get(),
                        ModBlocks.WATER_GATE_SWITCH.get(), ModBlocks.MEMORY_CRYSTAL.get(), ModBlocks.TEMP_EARTH_WALL.get(),
                        ModBlocks.SKY_GLASS.get(), ModBlocks.UNLIT_LANTERN.get(), ModBlocks.BURNT_LANTERN.get(),
                        ModBlocks.HEARTH_CRATE.get(), ModBlocks.ELEMENTAL_RESONANCE_ALTAR.get(),
                        Blocks.BEDROCK, Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.END_PORTAL_FRAME, Blocks.SPAWNER});
        // SEISMIC_BREAKABLE holds only vanilla blocks, added through chained add calls with each
        // run grouped by material: soils, stones and bricks, deepslate, basalt and blackstone,
        // sands and gravel, prismarine, nether and end stone, and ores in stone and deepslate
        // pairs.
        tag(ModTags.Blocks.SEISMIC_BREAKABLE)
                .add(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.ROOTED_DIRT, Blocks.PODZOL)
                .add(Blocks.STONE, Blocks.GRANITE, Blocks.DIORITE, Blocks.ANDESITE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE)
                .add(Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE, Blocks.DEEPSLATE_BRICKS)
                .add(Blocks.BASALT, Blocks.SMOOTH_BASALT, Blocks.POLISHED_BASALT, Blocks.BLACKSTONE, Blocks.POLISHED_BLACKSTONE, Blocks.POLISHED_BLACKSTONE_BRICKS)
                .add(Blocks.SANDSTONE, Blocks.RED_SANDSTONE, Blocks.SAND, Blocks.RED_SAND, Blocks.GRAVEL)
                .add(Blocks.PRISMARINE, Blocks.PRISMARINE_BRICKS, Blocks.DARK_PRISMARINE, Blocks.NETHERRACK, Blocks.END_STONE)
                .add(Blocks.TUFF, Blocks.CALCITE)
                .add(Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE, Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE)
                .add(Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE)
                .add(Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE)
                .add(Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE);
        // ASH_BURNABLE combines two mod ash blocks with vanilla grass, ferns, dead bush and vine.
        tag(ModTags.Blocks.ASH_BURNABLE)
                .add(new Block[]{ModBlocks.ASH_BARRIER.get(), ModBlocks.ASH_CARPET.get(), Blocks.SHORT_GRASS, Blocks.TALL_GRASS, Blocks.FERN, Blocks.LARGE_FERN, Blocks.DEAD_BUSH, Blocks.VINE});
    }
}
