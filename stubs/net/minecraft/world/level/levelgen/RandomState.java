// Stand-in for the host's RandomState: only what the mod uses.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
