/*
 * Lets a held charm trigger Air's Cloud Dash on right-click. On the logical server, use hands the
 * player and its server level to ElementAbilityHandler.performCloudDash. Both sides still report
 * success, so the client swings the hand without waiting for the server. The tooltip adds a grey
 * flavour line and an aqua usage line, both from translation keys.
 */
package com.welrato.trusting.item;

import com.welrato.trusting.element.ElementAbilityHandler;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Charm that performs Air's Cloud Dash, landing protection included, without spending focus.
 */
public class CloudDashCharmItem extends Item {

    public CloudDashCharmItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the logical server runs the dash. The instanceof pattern also binds the
        // ServerPlayer that performCloudDash needs, so a player that is not a ServerPlayer does
        // nothing here.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ElementAbilityHandler.performCloudDash(serverPlayer, serverPlayer.serverLevel());
        }
        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server. The stack is returned unchanged, so the charm is never used up by this method.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.ashes.cloud_dash.flavor").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.ashes.cloud_dash.use").withStyle(ChatFormatting.AQUA));
    }
}
