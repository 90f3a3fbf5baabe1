// Stand-in for the host's FoodProperties: only what the mod uses.
package net.minecraft.world.food;

public class FoodProperties {

    public static class Builder {
    }
}
