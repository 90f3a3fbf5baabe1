/*
 * Builds an armour piece on ArmorItem's material stats, adding one flat knockback-resistance
 * modifier and a fixed texture path. getDefaultAttributeModifiers adds the modifier in the piece's
 * own slot group, so a full set stacks four of them. The client rendering extension is registered
 * only on the physical client. The texture ignores material and layer and always points to the
 * STONE style's voxel texture for the piece type.
 */
package com.welrato.trusting.item;

import com.welrato.trusting.client.model.ElementalArmorClientExtensions;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

/**
 * Hollowstone armour: each piece adds 15% knockback resistance, and it draws with the STONE voxel
 * style.
 */
public class StoneArmorItem extends ArmorItem {

    public StoneArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // DistExecutor keeps ElementalArmorClientExtensions from being loaded on a dedicated
        // server. The nested supplier delays touching that class until the client side is
        // confirmed.
        DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ElementalArmorClientExtensions.register(consumer)
        );
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // The modifier is added to the material's armour and toughness modifiers rather than
        // replacing them. ADD_VALUE of 0.15 per piece means four worn pieces give 0.6 knockback
        // resistance in total.
        return super.getDefaultAttributeModifiers().withModifierAdded(
            Attributes.KNOCKBACK_RESISTANCE,
            new AttributeModifier(ResourceLocation.fromNamespaceAndPath("ashes",
                "stone_kb_" + type.getName()), 0.15, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.bySlot(type.getSlot()));
    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                            ArmorMaterial.Layer layer, boolean innerModel) {
        // The path depends only on type.getName(), so the slot, layer and innerModel arguments
        // have no effect. A helmet and boots still get different paths from the same STONE style.
        return ResourceLocation.fromNamespaceAndPath("ashes",
            ArmorStyle.STONE.getVoxelTexturePath(type.getName()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.ashes.stone_armor.flavor").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.ashes.stone_armor.bonus").withStyle(ChatFormatting.BLUE));
    }
}
