// Stand-in for the host's ArmorMaterial: only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the host's, no equip sound or repair ingredient.
 */
public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, List<Layer> layers,
                            float toughness, float knockbackResistance) {

    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }

    public static final class Layer {
        private final ResourceLocation assetName;

        public Layer(ResourceLocation assetName) {
            this.assetName = assetName;
        }

        public ResourceLocation assetName() {
            return assetName;
        }
    }
}
