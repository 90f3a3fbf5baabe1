/*
 * Fills biome tags in the "ashes" namespace, keyed by tag constants from `ModStructures`. Each tag
 * mixes individually listed vanilla biomes with whole vanilla biome tags, which pull in every
 * biome they contain.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.world.structure.ModStructures;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.BiomeTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.common.data.ExistingFileHelper;

public final class ModBiomeTagsProvider extends BiomeTagsProvider {
    public ModBiomeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "ashes", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
// Holding the appender in a variable has the same effect as the chained calls below; each `add` or
// `addTag` appends another entry to the same tag.
TagsProvider.TagAppender<Biome> fallenShrine = this.tag(ModStructures.HAS_FALLEN_SHRINE);
fallenShrine.add(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.MEADOW);
// Adding `IS_FOREST` and `IS_HILL` as tag references means any biome added to those vanilla tags
// later is also included.
fallenShrine.addTag(BiomeTags.IS_FOREST);
fallenShrine.addTag(BiomeTags.IS_HILL);

this.tag(ModStructures.HAS_ASHBOUND_WATCHTOWER)
        .add(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS)
        .addTag(BiomeTags.IS_SAVANNA)
        .addTag(BiomeTags.IS_TAIGA)
        .addTag(BiomeTags.IS_BADLANDS);

this.tag(ModStructures.HAS_REBEL_CAMP)
        .add(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.MEADOW)
        .addTag(BiomeTags.IS_FOREST);

        // `IS_OVERWORLD` already covers every overworld biome, so this tag restricts only by
        // dimension, not by biome type.
        this.tag(ModStructures.HAS_ELEMENTAL_VAULT)
                .addTag(BiomeTags.IS_OVERWORLD);
    }
}
