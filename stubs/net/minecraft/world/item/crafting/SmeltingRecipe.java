// Stand-in for the host's SmeltingRecipe: only what the mod uses.
package net.minecraft.world.item.crafting;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
}
