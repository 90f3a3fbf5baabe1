// Stand-in for the host's RecipeManager: only what the mod uses.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
