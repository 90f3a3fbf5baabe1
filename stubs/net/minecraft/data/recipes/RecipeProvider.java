// Stand-in for the host's RecipeProvider: writes data/<ns>/recipe/*.json and their unlock advancements.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public abstract class RecipeProvider implements DataProvider {
    private final PackOutput.PathProvider recipePathProvider;
    private final PackOutput.PathProvider advancementPathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipePathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.advancementPathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
        this.registries = registries;
    }

    protected abstract void buildRecipes(RecipeOutput output);

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenAccept(provider -> {
            Set<ResourceLocation> seen = new HashSet<>();
            buildRecipes((id, recipe, advancement) -> {
                if (!seen.add(id)) {
                    throw new IllegalStateException("Duplicate recipe " + id);
                }
                DataProvider.saveStable(cache, recipe, recipePathProvider.json(id));
                DataProvider.saveStable(cache, advancement.value().toJson(), advancementPathProvider.json(advancement.id()));
            });
        });
    }

    @Override
    public String getName() {
        return "Recipes";
    }

    protected static String getHasName(ItemLike item) {
        return "has_" + itemId(item).getPath();
    }

    protected static Criterion<?> has(ItemLike item) {
        return inventoryChanged(itemId(item).toString());
    }

    protected static Criterion<?> has(TagKey<Item> tag) {
        return inventoryChanged("#" + tag.location());
    }

    private static Criterion<?> inventoryChanged(String items) {
        JsonObject predicate = new JsonObject();
        predicate.addProperty("items", items);
        JsonArray array = new JsonArray();
        array.add(predicate);
        JsonObject conditions = new JsonObject();
        conditions.add("items", array);
        return new Criterion<>("minecraft:inventory_changed", conditions);
    }

    static ResourceLocation itemId(ItemLike item) {
        return BuiltInRegistries.ITEM.getKey(item.asItem());
    }

    static JsonObject ingredientJson(Ingredient ingredient) {
        JsonObject json = new JsonObject();
        ItemStack[] items = ingredient.getItems();
        // Only the first item is kept, written as an item entry even when the ingredient is a tag,
        // and an empty ingredient gives minecraft:air. Minecraft writes every value, writes tags
        // as tag entries and rejects an empty ingredient.
        json.addProperty("item", items.length == 0 ? "minecraft:air" : itemId(items[0].getItem()).toString());
        return json;
    }

    /** The recipe file plus its advancement: done by any of the criteria or by the recipe itself, it unlocks the recipe. */
    static void save(RecipeOutput output, ResourceLocation id, RecipeCategory category, JsonObject recipe, Map<String, Criterion<?>> criteria) {
        if (criteria.isEmpty()) {
            throw new IllegalStateException("No way of obtaining recipe " + id);
        }
        JsonObject unlocked = new JsonObject();
        unlocked.addProperty("recipe", id.toString());
        Advancement.Builder builder = Advancement.Builder.advancement().parent(ResourceLocation.parse("minecraft:recipes/root"))
                .rewards(new AdvancementRewards(List.of(id))).addCriterion("has_the_recipe", new Criterion<>("minecraft:recipe_unlocked", unlocked));
        criteria.forEach(builder::addCriterion);
        AdvancementHolder advancement = builder.build(id.withPath("recipes/" + category.name().toLowerCase() + "/" + id.getPath()));
        output.accept(id, recipe, advancement);
    }

    static JsonObject result(ItemLike item, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("count", count);
        json.addProperty("id", itemId(item).toString());
        return json;
    }
}
