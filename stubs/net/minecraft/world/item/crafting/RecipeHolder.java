// Stand-in for the host's RecipeHolder: only what the mod uses.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T extends Recipe<?>> {
}
