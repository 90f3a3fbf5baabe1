// Stand-in for the host's Ingredient: only what the mod uses.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
