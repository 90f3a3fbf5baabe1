/*
 * Gives a block a fixed three-box shape and a TempEarthWallBlockEntity, and on the server only
 * hands each game tick to that entity's countdown, which removes the block when time runs out.
 * Clients get no ticker, so the countdown itself runs only on the server.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Stone shield raised by Earth's utility. Its block entity crumbles it when its time runs out.
 */
public class TempEarthWallBlock extends Block implements EntityBlock {

    // Footing, body and top, matching the datagen model.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1, 0, 1, 15, 5, 15),
            Block.box(2, 5, 2, 14, 14, 14),
            Block.box(3, 14, 4, 12, 16, 13)
    );

    public TempEarthWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is returned whatever the state, position or collision context.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TempEarthWallBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Null means no ticking. That covers every client and any block entity type other than
        // TEMP_EARTH_WALL, so the cast below only ever receives the expected type.
        if (level.isClientSide() || type != ModBlockEntities.TEMP_EARTH_WALL.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) -> ((TempEarthWallBlockEntity) be).tick(tickLevel, pos);
    }
}
