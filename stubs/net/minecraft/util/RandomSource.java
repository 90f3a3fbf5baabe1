// Stand-in for the host's RandomSource: only what the mod uses.
package net.minecraft.util;

public interface RandomSource {
}
