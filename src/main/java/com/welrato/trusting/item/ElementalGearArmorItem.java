/*
 * Defines armor pieces for five elemental gear sets. Each piece stores its set, and the set
 * decides four things: the tooltip line and its colour, the extra attribute modifiers added on top
 * of the material defaults, and the worn texture. The texture comes through an ArmorStyle constant
 * with the same name. Bonuses are per piece, each keyed by the piece type and bound to its own
 * slot, so they stack across slots. For example, four Bastion pieces give 4 × 0.18 = 0.72
 * knockback resistance. Client rendering hooks are registered only on the client distribution.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public class ElementalGearArmorItem extends ArmorItem {

    /**
     * Each constant ties a texture prefix, a tooltip translation key and a chat colour together.
     * Constant names must also exist in ArmorStyle, because the item constructor resolves its
     * style by name.
     */
    public enum GearSet {
        CINDERFORGED("cinderforged",      "tooltip.ashes.armor.cinderforged",      ChatFormatting.RED),
        TIDEWEAVE   ("tideweave",         "tooltip.ashes.armor.tideweave",          ChatFormatting.AQUA),
        BASTION     ("bastion",           "tooltip.ashes.armor.bastion",            ChatFormatting.YELLOW),
        GALECLOTH   ("galecloth",         "tooltip.ashes.armor.galecloth",          ChatFormatting.GREEN),
        AWAKENED_REGALIA("awakened_regalia", "tooltip.ashes.armor.awakened_regalia", ChatFormatting.LIGHT_PURPLE);

        private final String texturePrefix;
        private final String tooltipKey;
        private final ChatFormatting color;

        GearSet(String texturePrefix, String tooltipKey, ChatFormatting color) {
            this.texturePrefix = texturePrefix;
            this.tooltipKey    = tooltipKey;
            this.color         = color;
        }

        public String getTexturePrefix()  { return texturePrefix; }
        public String getTooltipKey()     { return tooltipKey; }
        public ChatFormatting getColor()  { return color; }
    }

    /**
     * Fixed at construction; it selects the tooltip and the attribute bonuses in
     * getDefaultAttributeModifiers.
     */
    private final GearSet gearSet;
    /**
     * Derived from gearSet by name; used only to build the worn texture path.
     */
    private final ArmorStyle style;

    public ElementalGearArmorItem(GearSet gearSet, Holder<ArmorMaterial> material,
                                  ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
        this.gearSet = gearSet;
        // Enum.valueOf throws IllegalArgumentException when ArmorStyle has no constant of the same
        // name, so a new GearSet without a matching ArmorStyle fails when the item is constructed.
        this.style   = ArmorStyle.valueOf(gearSet.name());
    }

    public GearSet    getGearSet() { return gearSet; }
    public ArmorStyle getStyle()   { return style; }

    /**
     * The nested supplier delays touching ElementalArmorClientExtensions until the distribution is
     * known to be the client; on a dedicated server the consumer receives nothing.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // DistExecutor guard — ElementalArmorClientExtensions is client-only
        DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ElementalArmorClientExtensions.register(consumer)
        );
    }

    /**
     * Starts from the modifiers built by ArmorItem and returns a copy with set bonuses added; only
     * Bastion, Galecloth and Awakened Regalia change anything.
     */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        ItemAttributeModifiers base = super.getDefaultAttributeModifiers();
        // Binding each bonus to the piece's own slot group means it applies only while that piece
        // is worn in its slot.
        EquipmentSlotGroup slotGroup = EquipmentSlotGroup.bySlot(type.getSlot());
        return switch (gearSet) {
            case BASTION -> base.withModifierAdded(
                Attributes.KNOCKBACK_RESISTANCE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("ashes",
                    "bastion_kb_" + type.getName()), 0.18, AttributeModifier.Operation.ADD_VALUE),
                slotGroup);
            case GALECLOTH -> base.withModifierAdded(
                Attributes.MOVEMENT_SPEED,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("ashes",
                    "gale_spd_" + type.getName()), 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                slotGroup);
            // Regalia combines both bonuses at smaller sizes: 0.15 flat knockback resistance and
            // 4% of base speed per piece.
            case AWAKENED_REGALIA -> base
                .withModifierAdded(
                    Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath("ashes",
                        "regalia_kb_" + type.getName()), 0.15, AttributeModifier.Operation.ADD_VALUE),
                    slotGroup)
                .withModifierAdded(
                    Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath("ashes",
                        "regalia_spd_" + type.getName()), 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    slotGroup);
            // Cinderforged and Tideweave keep only the material modifiers.
            default -> base;
        };
    }

    /**
     * Every argument is ignored: all layers, slots and wearers get the same path, built from the
     * style and the piece type name.
     */
    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                            ArmorMaterial.Layer layer, boolean innerModel) {
        return ResourceLocation.fromNamespaceAndPath("ashes",
            style.getVoxelTexturePath(type.getName()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(gearSet.getTooltipKey()).withStyle(gearSet.getColor()));
    }
}
