/*
 * Gives this mod's armour its own worn models in place of the vanilla armour model.
 * getHumanoidArmorModel finds an ArmorStyle for the item and maps the equipment slot to a
 * SlotView. It returns a model for that pair, baked on first use and cached by a style/view key. A
 * single shared instance is handed to the consumer through register, and any item without a style
 * gets the original model back.
 */
package com.welrato.trusting.client.model;

import com.welrato.trusting.item.ArmorStyle;
import com.welrato.trusting.item.ElementalGearArmorItem;
import com.welrato.trusting.item.StoneArmorItem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Routes elemental-gear and stone-armor pieces to their dedicated per-style/per-slot
 * baked model instead of vanilla's armor model.
 */
@OnlyIn(Dist.CLIENT)
public final class ElementalArmorClientExtensions implements IClientItemExtensions {

    /**
     * Cache keyed as "STYLE/VIEW"; each style and slot pair is baked once and then reused for
     * every wearer.
     */
    private static final Map<String, ElementalArmorModel> BAKED = new HashMap<>();
    /**
     * One stateless instance serves every item it is registered for; all cached models live in the
     * static map.
     */
    private static final ElementalArmorClientExtensions INSTANCE = new ElementalArmorClientExtensions();

    private ElementalArmorClientExtensions() {
    }

    public static void register(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(INSTANCE);
    }

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                  HumanoidModel<?> original) {
        ArmorStyle style = resolveStyle(stack.getItem());
        if (style == null) {
            // null here means resolveStyle knows neither item class.
            return original; // not our gear; keep vanilla/Forge default
        }
        // Any slot other than HEAD, CHEST and LEGS, including FEET, falls to the boots view.
        ElementalArmorGeometry.SlotView view = switch (slot) {
            case HEAD -> ElementalArmorGeometry.SlotView.HELMET;
            case CHEST -> ElementalArmorGeometry.SlotView.CHESTPLATE;
            case LEGS -> ElementalArmorGeometry.SlotView.LEGGINGS;
            default -> ElementalArmorGeometry.SlotView.BOOTS;
        };
        return baked(style, view);
    }

    /**
     * Elemental gear carries its own style, while every stone armour piece shares
     * ArmorStyle.STONE; anything else gives null.
     */
    private static ArmorStyle resolveStyle(Item item) {
        if (item instanceof ElementalGearArmorItem gear) {
            return gear.getStyle();
        }
        if (item instanceof StoneArmorItem) {
            return ArmorStyle.STONE;
        }
        return null;
    }

    private static ElementalArmorModel baked(ArmorStyle style, ElementalArmorGeometry.SlotView view) {
        // Builds the cache key from the enum names, e.g. "STONE/HELMET".
        String key = style.name() + "/" + view.name();
        ElementalArmorModel cached = BAKED.get(key);
        if (cached != null) {
            return cached;
        }
        EntityModelSet models = Minecraft.getInstance().getEntityModels();
        // Bakes the model layer that ElementalArmorModel assigns to this style and view, using the
        // client's entity model set.
        ModelPart root = models.bakeLayer(ElementalArmorModel.layerFor(style, view));
        ElementalArmorModel model = new ElementalArmorModel(root);
        BAKED.put(key, model);
        return model;
    }
}
