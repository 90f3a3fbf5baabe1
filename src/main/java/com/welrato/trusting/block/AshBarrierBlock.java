/*
 * Defines a block with a fixed cross-shaped outline and a static melt helper that removes it on
 * the server. melt is a no-op unless a barrier stands at the position, and otherwise replaces it
 * with smoke particles and a fizz sound.
 */
package com.welrato.trusting.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Arena wall of hardened ash. It cannot be broken by hand; only fire melts it.
 */
public class AshBarrierBlock extends Block {

    // Two crossed slabs around a core, matching the datagen model.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 0, 6, 16, 16, 10),
            Block.box(6, 0, 0, 10, 16, 16),
            Block.box(2, 1, 2, 14, 15, 14)
    );

    public AshBarrierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state of the block has the same shape.
        return SHAPE;
    }

    /**
     * Removes the barrier at pos with smoke and a fizz. Does nothing if no barrier stands there.
     */
    public static void melt(ServerLevel level, BlockPos pos) {
        // The check makes a call on any other block, air included, a no-op.
        if (!(level.getBlockState(pos).getBlock() instanceof AshBarrierBlock)) {
            return;
        }
        // The false is the isMoving flag of removeBlock.
        level.removeBlock(pos, false);
        // Twelve smoke particles at the block's centre, spread 0.3, 0.4 and 0.3 blocks, at speed
        // 0.02.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                12, 0.3D, 0.4D, 0.3D, 0.02D);
        // A null player means every nearby player hears the sound.
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8F, 1.2F);
    }
}
