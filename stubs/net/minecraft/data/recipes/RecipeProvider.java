// Stand-in for the host's RecipeProvider: only what the mod uses.
package net.minecraft.data.recipes;

import net.minecraft.data.DataProvider;

public abstract class RecipeProvider implements DataProvider {
}
