// Stand-in for the host's SingleRecipeInput: only what the mod uses.
package net.minecraft.world.item.crafting;

public class SingleRecipeInput implements RecipeInput {
}
