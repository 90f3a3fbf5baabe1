/*
 * Defines a crate block that, when used on the server, adds one hearth crate item to the player's
 * inventory and shows a pickup message, while the block itself stays in place. Both sides report
 * success.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Supply crate stacked at the Hearth square. Using it with an empty hand picks up a crate to carry
 * for the village chores; the stack itself stays.
 */
public class HearthCrateBlock extends Block {

    public HearthCrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server changes the inventory; the client side runs the same method but only
        // returns.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.getInventory().add(new ItemStack(ModItems.HEARTH_CRATE_ITEM.get()));
            // The true sends the message to the action bar instead of chat.
            serverPlayer.displayClientMessage(Component.translatable("message.ashes.hearth_crate_pickup"), true);
        }
        // sidedSuccess yields a success on the client, which swings the arm, and a consume result
        // on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
