// Stand-in for the host's ItemLike: only what the mod uses.
package net.minecraft.world.level;

public interface ItemLike {
}
