/*
 * Gives an ElytraItem subclass its own tooltip and nothing else; gliding and all other behaviour
 * are inherited unchanged from ElytraItem. The flavour line is grey and the usage line aqua, both
 * from translation keys.
 */
package com.welrato.trusting.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Wings of tide foam, worn in the chest slot to glide like an elytra.
 */
public class TideWingsItem extends ElytraItem {

    public TideWingsItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.ashes.tide_wings.flavor").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.ashes.tide_wings.use").withStyle(ChatFormatting.AQUA));
    }
}
