// Stand-in for the host's FoodData: only what the mod uses.
package net.minecraft.world.food;

public class FoodData {
}
