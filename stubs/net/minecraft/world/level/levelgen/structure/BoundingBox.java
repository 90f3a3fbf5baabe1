// Stand-in for the host's BoundingBox: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
