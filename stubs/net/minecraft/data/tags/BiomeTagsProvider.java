// Stand-in for the host's BiomeTagsProvider: only what the mod uses.
package net.minecraft.data.tags;

import net.minecraft.world.level.biome.Biome;

public abstract class BiomeTagsProvider extends TagsProvider<Biome> {
}
