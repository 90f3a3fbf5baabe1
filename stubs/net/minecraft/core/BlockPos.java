// Stand-in for the host's BlockPos: only what the mod uses.
package net.minecraft.core;

public class BlockPos {
}
