// Stand-in for the host's ServerPlayerGameMode: a player's right-click with an item, in the air or on a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {

    /** Right-click in the air: the held item's use, unless it is cooling down; its result goes back in the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Minecraft also returns PASS in spectator mode; this stub lets a spectator use items.
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /**
     * A player breaking a block: unbreakable ones stay (out of creative); the block drops its loot
     * out of creative when it needs no tool or the held item is the correct one.
     */
    public boolean destroyBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.getDestroySpeed(level, pos) < 0 && !player.isCreative()) {
            return false;
        }
        return level.destroyBlock(pos, !player.isCreative()
                && (!state.requiresCorrectToolForDrops() || player.getMainHandItem().isCorrectToolForDrops(state)), player);
    }

    /** Right-click on a block: the block's use with the held item, then (main hand only) its use without one. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (bypass) {
            return InteractionResult.PASS;
        }
        ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
        return switch (withItem) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case CONSUME_PARTIAL -> InteractionResult.CONSUME_PARTIAL;
            case FAIL -> InteractionResult.FAIL;
            case SKIP_DEFAULT_BLOCK_INTERACTION -> InteractionResult.PASS;
            // Minecraft returns the block's result only when it consumes the action, and otherwise
            // goes on to the held item's useOn, which places blocks; this stub never calls useOn.
            case PASS_TO_DEFAULT_BLOCK_INTERACTION -> hand == InteractionHand.MAIN_HAND
                    ? state.useWithoutItem(level, player, hit) : InteractionResult.PASS;
        };
    }
}
