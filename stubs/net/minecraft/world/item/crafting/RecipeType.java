// Stand-in for the host's RecipeType: only what the mod uses.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");

    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        // Added to no registry, unlike Minecraft.
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
