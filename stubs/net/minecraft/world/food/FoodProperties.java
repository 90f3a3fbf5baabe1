// Stand-in for the host's FoodProperties: only what the mod uses.
package net.minecraft.world.food;

/**
 * Unlike the host, no eating time, always-edible flag or effects.
 */
public record FoodProperties(int nutrition, float saturation) {

    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F);
        }
    }
}
