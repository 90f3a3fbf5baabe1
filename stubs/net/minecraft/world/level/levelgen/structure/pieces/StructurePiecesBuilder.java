// Stand-in for the host's StructurePiecesBuilder: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePiecesBuilder {
}
