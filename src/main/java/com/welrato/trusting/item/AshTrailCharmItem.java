/*
 * A glinting charm that toggles the ash-trail cosmetic. On the server, each use unlocks the
 * ash_trail cosmetic, flips the player's saved ash-trail flag and copies the new value onto the
 * stack. The tooltip then reads that copy to show active or inactive.
 */
package com.welrato.trusting.item;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class AshTrailCharmItem extends Item {
    public AshTrailCharmItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server reads or changes campaign data; the client skips this block and only
        // returns sidedSuccess.
        if (!level.isClientSide() && player instanceof ServerPlayer sp && sp.getServer() != null) {
            // Inside mutateAndSync, the unlock runs on every use, before the toggle, so the
            // cosmetic is unlocked whichever way the flag ends up.
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                data.unlockCosmetic("ash_trail");
                // The new flag is the inverse of the saved one, so uses alternate on, off, on. The
                // stack component mirrors it because the tooltip reads the stack rather than saved
                // data.
                boolean next = !data.isAshTrailEnabled();
                data.setAshTrailEnabled(next);
                stack.set(ModDataComponents.CHARM_ENABLED.get(), next);
                sp.displayClientMessage(Component.translatable(next ? "message.ashes.ash_trail.on" : "message.ashes.ash_trail.off"), true);
            });
            level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.55f, 1.35f);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A charm that has never been used has no component, so it reads as inactive.
        boolean active = stack.getOrDefault(ModDataComponents.CHARM_ENABLED.get(), false);
        tooltip.add(Component.translatable("tooltip.ashes.ash_trail.desc").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable(active ? "tooltip.ashes.state.active" : "tooltip.ashes.state.inactive")
                .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
