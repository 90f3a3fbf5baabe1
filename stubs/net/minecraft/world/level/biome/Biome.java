// Stand-in for the host's Biome: only what the mod uses.
package net.minecraft.world.level.biome;

public class Biome {
}
