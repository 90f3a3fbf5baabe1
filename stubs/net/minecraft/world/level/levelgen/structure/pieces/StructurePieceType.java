// Stand-in for the host's StructurePieceType: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

public interface StructurePieceType {

    public interface ContextlessType extends StructurePieceType {
    }
}
