// Stand-in for the host's ChunkGenerator: only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {

    public int getSeaLevel() {
        return 63;
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        return (height instanceof LevelReader level ? level.getHeight(type, x, z) : height.getMinBuildHeight()) - 1;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        BlockState[] column = new BlockState[height.getMaxBuildHeight() - height.getMinBuildHeight()];
        for (int i = 0; i < column.length; i++) {
            column[i] = height instanceof BlockGetter level
                    ? level.getBlockState(new BlockPos(x, height.getMinBuildHeight() + i, z))
                    : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(height.getMinBuildHeight(), column);
    }
}
