/*
 * Defines a block whose outline, in every state, is a full-width base with three small crystals
 * rising from it; it has no behaviour of its own beyond that shape.
 */
package com.welrato.trusting.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Crystal resource node (tidepearl, zephyr crystal). Its drops come from its loot table.
 */
public class ClusterNodeBlock extends Block {

    // Base plus three crystals, matching the datagen cluster model.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 0, 0, 16, 12, 16),
            Block.box(6, 12, 6, 10, 16, 10),
            Block.box(2, 12, 4, 5, 15, 7),
            Block.box(10, 12, 9, 13, 15, 12)
    );

    public ClusterNodeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
