// Stand-in for the host's NoiseColumn: only what the mod uses.
package net.minecraft.world.level;

public class NoiseColumn {
}
