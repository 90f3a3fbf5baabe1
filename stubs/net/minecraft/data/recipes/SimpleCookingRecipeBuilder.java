// Stand-in for the host's SimpleCookingRecipeBuilder: only what the mod uses.
package net.minecraft.data.recipes;

public class SimpleCookingRecipeBuilder {
}
