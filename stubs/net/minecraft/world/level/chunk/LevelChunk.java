// Stand-in for the host's LevelChunk: only what the mod uses.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
