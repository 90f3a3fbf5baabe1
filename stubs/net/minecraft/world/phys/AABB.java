// Stand-in for the host's AABB: only what the mod uses.
package net.minecraft.world.phys;

public class AABB {
}
