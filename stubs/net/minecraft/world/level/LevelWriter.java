// Stand-in for the host's LevelWriter: only what the mod uses.
package net.minecraft.world.level;

public interface LevelWriter {
}
