// Stand-in for the host's ChunkGenerator: only what the mod uses, and the structure starts of a chunk.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public abstract class ChunkGenerator {

    /**
     * Fixed at 63 for every level here; in Minecraft each generator supplies its own.
     */
    public int getSeaLevel() {
        return 63;
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        return (height instanceof LevelReader level ? level.getHeight(type, x, z) : height.getMinBuildHeight()) - 1;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        // Copies the level's current blocks, or air when it holds none, where Minecraft samples
        // its generator.
        BlockState[] column = new BlockState[height.getMaxBuildHeight() - height.getMinBuildHeight()];
        for (int i = 0; i < column.length; i++) {
            column[i] = height instanceof BlockGetter level
                    ? level.getBlockState(new BlockPos(x, height.getMinBuildHeight() + i, z))
                    : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(height.getMinBuildHeight(), column);
    }

    /**
     * The structures that start in the chunk: for each structure set whose random spread placement chooses it, the
     * first of the set's structures whose biomes hold the level's biome and that finds a spot there. The stand-in's one
     * biome is the flat Overworld's plains; other levels hold none.
     */
    public List<StructureStart> createStructures(ServerLevel level, ChunkPos chunk) {
        List<StructureStart> starts = new ArrayList<>();
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return starts;
        }
        Holder<Biome> biome = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
        for (StructureSet set : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
            if (!(set.placement() instanceof RandomSpreadStructurePlacement placement)
                    || !chunk.equals(placement.getPotentialStructureChunk(level.getSeed(), chunk.x, chunk.z))) {
                continue;
            }
            // Entries are tried in list order, weights ignored; Minecraft picks among them by
            // weight at random.
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                Structure structure = entry.structure().value();
                if (structure.settings().biomes().contains(biome)) {
                    StructureStart start = structure.generate(this, level.getChunkSource().randomState(), chunk, level);
                    if (start.isValid()) {
                        starts.add(start);
                        break;
                    }
                }
            }
        }
        return starts;
    }
}
