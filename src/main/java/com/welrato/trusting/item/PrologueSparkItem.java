/*
 * Declares a plain item with no use behaviour of its own; it only adds a grey flavour line and a
 * gold usage line to its tooltip. Blocks such as the Unlit Lantern check for this item themselves
 * when it is used on them.
 */
package com.welrato.trusting.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The prologue's hearth spark. The Unlit Lantern lights when used with it.
 */
public class PrologueSparkItem extends Item {

    public PrologueSparkItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.ashes.prologue_spark.flavor").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.ashes.prologue_spark.use").withStyle(ChatFormatting.GOLD));
    }
}
