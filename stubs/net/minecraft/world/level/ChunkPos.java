// Stand-in for the host's ChunkPos: only what the mod uses.
package net.minecraft.world.level;

public class ChunkPos {
}
