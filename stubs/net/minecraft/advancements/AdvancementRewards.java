// Stand-in for the host's AdvancementRewards: the recipes an advancement unlocks when it is done.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record AdvancementRewards(List<ResourceLocation> recipes) {
    public static final AdvancementRewards EMPTY = new AdvancementRewards(List.of());

    /** Gives the player these recipes, as completing the advancement does. */
    public void grant(ServerPlayer player) {
        // Only recipes are given, while the game's rewards also carry experience, loot and a
        // function.
        player.awardRecipes(player.getServer().getRecipeManager().getRecipes().stream().filter(r -> recipes.contains(r.id())).toList());
    }
}
