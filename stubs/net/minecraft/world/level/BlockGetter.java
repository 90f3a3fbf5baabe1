// Stand-in for the host's BlockGetter: only what the mod uses.
package net.minecraft.world.level;

public interface BlockGetter {
}
