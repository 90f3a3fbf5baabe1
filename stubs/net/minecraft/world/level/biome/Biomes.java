// Stand-in for the host's Biomes: only what the mod uses.
package net.minecraft.world.level.biome;

public class Biomes {
}
