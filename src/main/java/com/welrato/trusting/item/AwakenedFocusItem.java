/*
 * Lets a player cast the primary ability of their active element, or cycle to the next unlocked
 * element while sneaking. The player's saved campaign data owns the active element. The stack's
 * ACTIVE_ELEMENT component is only a copy, refreshed about once a second while the item sits in
 * the inventory and at once when cycling, so the tooltip can show it. When that copy is not
 * castable, the tooltip asks the client hooks for a display name instead.
 */
package com.welrato.trusting.item;

import com.welrato.trusting.client.ClientHooks;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.element.ElementAbilityHandler;
import com.welrato.trusting.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class AwakenedFocusItem extends Item {
    public AwakenedFocusItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (!level.isClientSide() && entity instanceof ServerPlayer sp) {
            // Checking every 20 ticks keeps the saved-data lookup infrequent, so an element
            // changed elsewhere can show on the tooltip up to a second late.
            if (sp.getServer() != null && sp.tickCount % 20 == 0) {
                PlayerCampaignData data = CampaignSavedData.get(sp.getServer()).getOrCreatePlayerData(sp.getUUID());
                ElementType active = data.getActiveElement();
                // The component is written only when it differs from the saved element, so an
                // unchanged stack is not rewritten every second.
                if (stack.get(ModDataComponents.ACTIVE_ELEMENT.get()) != active) {
                    stack.set(ModDataComponents.ACTIVE_ELEMENT.get(), active);
                }
            }
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && player instanceof ServerPlayer sp && sp.getServer() != null) {
            // Sneak-use cycles the element inside mutateAndSync. Plain use hands casting to
            // ElementAbilityHandler with the PRIMARY slot and never changes the stack.
            if (player.isShiftKeyDown()) {
                CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                    // With no unlocked elements the lambda returns early, so nothing cycles, the
                    // stack keeps its value and no chime plays.
                    if (data.getUnlockedElements().isEmpty()) {
                        sp.displayClientMessage(Component.translatable("message.ashes.no_elements_yet"), true);
                        return;
                    }
                    // cycleActiveElement advances the saved element and returns it, and the stack
                    // is set from that return value, so the two stay equal.
                    ElementType next = data.cycleActiveElement();
                    stack.set(ModDataComponents.ACTIVE_ELEMENT.get(), next);
                    sp.displayClientMessage(Component.translatable("message.ashes.active_element", Component.translatable(next.getTranslationKey())), true);
                    level.playSound(null, sp.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.65f, 1.3f);
                });
            } else {
                ElementAbilityHandler.castAbility(sp, ElementType.AbilitySlot.PRIMARY);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A stack without the component counts as NONE.
        ElementType compElem = stack.getOrDefault(ModDataComponents.ACTIVE_ELEMENT.get(), ElementType.NONE);
        Component activeComp;

        if (compElem.isCastable()) {
            activeComp = Component.translatable(compElem.getTranslationKey());
        } else {
            // DistExecutor runs the ClientHooks lookup only on the client and yields null
            // elsewhere. Null or a blank name falls through to the none label. A non-blank result
            // is used as a translation key.
            String clientName = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientHooks::getActiveElementDisplay);
            if (clientName != null && !clientName.isBlank()) {
                activeComp = Component.translatable(clientName);
            } else {
                activeComp = Component.translatable("element.ashes.none");
            }
        }
        tooltip.add(Component.translatable("tooltip.ashes.awakened_focus.active", activeComp.copy().withStyle(ChatFormatting.GOLD))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.ashes.awakened_focus.cast").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable("tooltip.ashes.awakened_focus.cycle").withStyle(ChatFormatting.DARK_AQUA));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
