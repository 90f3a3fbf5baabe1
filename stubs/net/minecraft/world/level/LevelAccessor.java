// Stand-in for the host's LevelAccessor: only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;

public interface LevelAccessor extends LevelReader, LevelWriter {
    RandomSource getRandom();

    MinecraftServer getServer();

    boolean isClientSide();
}
