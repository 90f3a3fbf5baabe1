// Stand-in for the host's ArmorMaterials: only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = make("leather", 1, 2, 3, 1, 3, 15, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> CHAIN = make("chainmail", 1, 4, 5, 2, 4, 12, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> IRON = make("iron", 2, 5, 6, 2, 5, 9, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> GOLD = make("gold", 1, 3, 5, 2, 7, 25, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> DIAMOND = make("diamond", 3, 6, 8, 3, 11, 10, 2.0F, 0.0F);
    public static final Holder<ArmorMaterial> TURTLE = make("turtle", 2, 5, 6, 2, 5, 9, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> NETHERITE = make("netherite", 3, 6, 8, 3, 11, 15, 3.0F, 0.1F);

    private static Holder<ArmorMaterial> make(String name, int boots, int legs, int chest, int helmet, int body,
                                              int enchantment, float toughness, float knockbackResistance) {
        Map<ArmorItem.Type, Integer> defense = Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, legs,
                ArmorItem.Type.CHESTPLATE, chest, ArmorItem.Type.HELMET, helmet, ArmorItem.Type.BODY, body);
        // One plain layer per material; the host gives leather a second overlay layer and marks
        // its first as dyeable.
        List<ArmorMaterial.Layer> layers = List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace(name)));
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, ResourceLocation.withDefaultNamespace(name),
                new ArmorMaterial(defense, enchantment, layers, toughness, knockbackResistance));
    }
}
