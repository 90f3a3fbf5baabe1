// Stand-in for the host's RecipeInput: only what the mod uses.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
