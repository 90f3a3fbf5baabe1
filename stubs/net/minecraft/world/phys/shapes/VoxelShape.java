// Stand-in for the host's VoxelShape: only what the mod uses.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
