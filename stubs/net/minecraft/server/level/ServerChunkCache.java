// Stand-in for the host's ServerChunkCache: the generator and random state, and a plain structure pass as chunks are reached.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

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
        return new LevelChunk(level, pos);
    }
}
