// Stand-in for the host's ServerRecipeBook: the ids of the recipes a player has been given.
package net.minecraft.stats;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ServerRecipeBook {
    private final Set<ResourceLocation> known = new HashSet<>();

    /** Adds the recipes; returns how many were new. */
    public int addRecipes(Collection<RecipeHolder<?>> recipes) {
        // Unlike Minecraft, no player is told and special recipes are not skipped.
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (known.add(recipe.id())) {
                added++;
            }
        }
        return added;
    }

    public boolean contains(ResourceLocation id) {
        return known.contains(id);
    }
}
