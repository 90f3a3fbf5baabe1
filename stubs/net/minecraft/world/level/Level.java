// Stand-in for the host's Level: only what the mod uses.
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
}
