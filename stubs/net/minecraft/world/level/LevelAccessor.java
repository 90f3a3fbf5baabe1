// Stand-in for the host's LevelAccessor: only what the mod uses.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter, LevelWriter {
}
