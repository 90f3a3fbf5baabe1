// Stand-in for the host's RecipeOutput: only what the mod uses.
package net.minecraft.data.recipes;

public interface RecipeOutput {
}
