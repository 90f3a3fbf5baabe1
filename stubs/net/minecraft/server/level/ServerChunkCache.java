// Stand-in for the host's ServerChunkCache: the generator and random state, and a plain structure pass as chunks are reached.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator() {
    };
    private final RandomState randomState = new RandomState();
    private final Map<ChunkPos, List<StructureStart>> starts = new HashMap<>();
    private final Set<ChunkPos> generated = new HashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** Each player reaches the chunk it stands in and the eight around it. */
    public void tick() {
        // Only the 3x3 chunks around each player are reached; the game loads chunks out to the
        // view distance.
        for (ServerPlayer player : level.players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    getChunk(at.x + dx, at.z + dz);
                }
            }
        }
    }

    /**
     * The chunk, generated when it is first reached: the structures that start in it or in a chunk next to it (the
     * mod's structures reach no further) are placed in it.
     */
    public LevelChunk getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        if (generated.add(pos)) {
            BoundingBox box = new BoundingBox(x << 4, level.getMinBuildHeight(), z << 4,
                    (x << 4) + 15, level.getMaxBuildHeight() - 1, (z << 4) + 15);
            // Seeded from the level seed and chunk coordinates only; the game seeds structure
            // placement per chunk and per generation step.
            RandomSource random = RandomSource.create(level.getSeed() + 31L * x + z);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (StructureStart start : starts.computeIfAbsent(new ChunkPos(x + dx, z + dz),
                            c -> generator.createStructures(level, c))) {
                        start.placeInChunk(level, level.structureManager(), generator, random, box, pos);
                    }
                }
            }
        }
        // A new chunk object on every call; the game returns the same loaded chunk while it stays
        // loaded.
        return new LevelChunk(level, pos);
    }

    /**
     * The chunks generated so far, and the structure starts found for each chunk that a chunk not yet generated would
     * still place; a chunk whose neighbours are all generated needs its starts no more.
     */
    public void save(CompoundTag tag) {
        ListTag chunks = new ListTag();
        generated.forEach(pos -> chunks.add(new NumericTag(Tag.TAG_LONG, pos.toLong())));
        tag.put("Generated", chunks);
        ListTag pending = new ListTag();
        starts.forEach((pos, list) -> {
            if (!neighboursGenerated(pos)) {
                CompoundTag chunk = new CompoundTag();
                chunk.putLong("Pos", pos.toLong());
                ListTag startTags = new ListTag();
                list.forEach(start -> startTags.add(start.createTag(new StructurePieceSerializationContext(), pos)));
                chunk.put("Starts", startTags);
                pending.add(chunk);
            }
        });
        tag.put("Structures", pending);
    }

    /** Reads back what save wrote, so no chunk is generated twice and no start is laid out anew. */
    public void load(CompoundTag tag) {
        for (Tag t : tag.getList("Generated", Tag.TAG_LONG)) {
            generated.add(new ChunkPos(((NumericTag) t).getAsNumber().longValue()));
        }
        for (Tag t : tag.getList("Structures", Tag.TAG_COMPOUND)) {
            List<StructureStart> list = new ArrayList<>();
            for (Tag start : ((CompoundTag) t).getList("Starts", Tag.TAG_COMPOUND)) {
                list.add(StructureStart.loadStaticStart(new StructurePieceSerializationContext(), (CompoundTag) start, level.getSeed()));
            }
            starts.put(new ChunkPos(((CompoundTag) t).getLong("Pos")), list);
        }
    }

    private boolean neighboursGenerated(ChunkPos pos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!generated.contains(new ChunkPos(pos.x + dx, pos.z + dz))) {
                    return false;
                }
            }
        }
        return true;
    }
}
