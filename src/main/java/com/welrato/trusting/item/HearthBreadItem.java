/*
 * A food item with fixed nutrition and saturation that adds two translated tooltip lines: a gold
 * flavour line, then a grey usage line.
 */
package com.welrato.trusting.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class HearthBreadItem extends Item {
    /**
     * saturationModifier is a factor rather than the saturation itself. Saturation comes out as 6
     * × 0.7 × 2 = 8.4.
     */
    public static final FoodProperties FOOD = new FoodProperties.Builder()
            .nutrition(6)
            .saturationModifier(0.7f)
            .build();

    public HearthBreadItem(Properties properties) {
        // The food setting is applied to whatever Properties the caller passes, replacing any food
        // they set.
        super(properties.food(FOOD));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.ashes.hearth_bread.flavor").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.ashes.hearth_bread.use").withStyle(ChatFormatting.GRAY));
    }
}
