// Stand-in for the host's Recipe: only what the mod uses.
package net.minecraft.world.item.crafting;

public interface Recipe<T extends RecipeInput> {
}
