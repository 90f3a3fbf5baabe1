/*
 * Defines a decorative block whose outline, in every state, is a small lantern of three stacked
 * boxes centred on the block.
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
 * A lantern burnt out on the Night of Hearth. Decorative only.
 */
public class BurntLanternBlock extends Block {

    // Body, cap and handle, matching the datagen lantern model.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(5, 0, 5, 11, 7, 11),
            Block.box(6, 7, 6, 10, 9, 10),
            Block.box(6.5, 9, 6.5, 9.5, 11, 9.5)
    );

    public BurntLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
