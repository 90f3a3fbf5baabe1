// Stand-in for the host's LevelHeightAccessor: only what the mod uses.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    int getMaxBuildHeight();
}
