/*
 * Defines a block with a plinth, pillar and lantern-head outline that, when used on the server,
 * opens the waystone menu at page 0 through DialogueRegistry.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.dialogue.DialogueRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Waystone placed on every isle. Using it opens the waystone travel menu at its first page, as the
 * Wayfarer Lantern does.
 */
public class LanternWaystoneBlock extends Block {

    // Plinth, pillar and lantern head, matching the datagen model.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2, 0, 2, 14, 3, 14),
            Block.box(4, 3, 4, 12, 12, 12),
            Block.box(5, 12, 5, 11, 16, 11)
    );

    public LanternWaystoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Page 0 is the first page of the menu.
            DialogueRegistry.openWaystoneMenu(serverPlayer, 0);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
