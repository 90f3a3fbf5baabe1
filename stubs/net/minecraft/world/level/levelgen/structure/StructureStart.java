// Stand-in for the host's StructureStart: the pieces a structure laid out from one chunk, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final PiecesContainer pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        // The references count is dropped in this stub; the game keeps it and saves it under
        // "references".
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.pieces().isEmpty();
    }

    /** The box around every piece. */
    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.pieces().get(0).getBoundingBox();
        for (StructurePiece piece : pieces.pieces()) {
            BoundingBox b = piece.getBoundingBox();
            box = new BoundingBox(Math.min(box.minX(), b.minX()), Math.min(box.minY(), b.minY()), Math.min(box.minZ(), b.minZ()),
                    Math.max(box.maxX(), b.maxX()), Math.max(box.maxY(), b.maxY()), Math.max(box.maxZ(), b.maxZ()));
        }
        return box;
    }

    /** Runs postProcess of each piece reaching into the chunk's box, with writes kept to that box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        BoundingBox all = getBoundingBox();
        // The pivot is the centre of the whole start at its lowest y; the game takes the first
        // piece's box centre and minY, skips an empty start, and then calls the structure's
        // afterPlace.
        BlockPos pivot = new BlockPos((all.minX() + all.maxX()) / 2, all.minY(), (all.minZ() + all.maxZ()) / 2);
        for (StructurePiece piece : pieces.pieces()) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, pivot);
            }
        }
    }

    /** The start as a chunk keeps it: its structure's id, its chunk, and each piece's own tag. */
    public CompoundTag createTag(StructurePieceSerializationContext context, ChunkPos chunkPos) {
        // Always writes a full start in this stub; the game writes only an "INVALID" id for a
        // start with no pieces.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", RegistryAccess.SHARED.registryOrThrow(Registries.STRUCTURE).getKey(structure).toString());
        tag.putInt("ChunkX", chunkPos.x);
        tag.putInt("ChunkZ", chunkPos.z);
        ListTag children = new ListTag();
        pieces.pieces().forEach(piece -> children.add(piece.createTag(context)));
        tag.put("Children", children);
        return tag;
    }

    /** A start that createTag wrote, each piece loaded by the piece type its id names. */
    public static StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag, long seed) {
        Structure structure = RegistryAccess.SHARED.registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(tag.getString("id")));
        List<StructurePiece> children = new ArrayList<>();
        for (Tag t : tag.getList("Children", Tag.TAG_COMPOUND)) {
            CompoundTag piece = (CompoundTag) t;
            children.add(BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.parse(piece.getString("id"))).load(context, piece));
        }
        return new StructureStart(structure, new ChunkPos(tag.getInt("ChunkX"), tag.getInt("ChunkZ")), 0, new PiecesContainer(children));
    }
}
