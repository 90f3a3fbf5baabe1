// Stand-in for the host's StructurePiece: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), new BoundingBox(tag.getInt("BB0"), tag.getInt("BB1"), tag.getInt("BB2"),
                tag.getInt("BB3"), tag.getInt("BB4"), tag.getInt("BB5")));
        int o = tag.getInt("O");
        setOrientation(o < 0 ? null : Direction.values()[o]);
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.STRUCTURE_PIECE.getKey(type).toString());
        tag.putInt("GD", genDepth);
        // Writes the box as six ints BB0 to BB5 and the orientation by ordinal, unlike the game,
        // which writes one BB int array and the 2D data value.
        tag.putInt("BB0", boundingBox.minX());
        tag.putInt("BB1", boundingBox.minY());
        tag.putInt("BB2", boundingBox.minZ());
        tag.putInt("BB3", boundingBox.maxX());
        tag.putInt("BB4", boundingBox.maxY());
        tag.putInt("BB5", boundingBox.maxZ());
        tag.putInt("O", orientation == null ? -1 : orientation.ordinal());
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public StructurePieceType getType() {
        return type;
    }

    public Direction getOrientation() {
        return orientation;
    }

    /**
     * Only stores the direction in this stub; the game's also sets the piece's mirror and rotation
     * from it.
     */
    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
    }
}
