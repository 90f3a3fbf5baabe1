// Stand-in for the host's Shapes: only what the mod uses.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
