// Stand-in for the host's RecipeManager: only what the mod uses.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Holds the recipes of data/<ns>/recipe/*.json on the class path, read on first use. */
public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byId;

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(recipes().values());
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes().values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    private Map<ResourceLocation, RecipeHolder<?>> recipes() {
        if (byId == null) {
            byId = new LinkedHashMap<>();
            try {
                for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                    URI uri = url.toURI();
                    if ("jar".equals(uri.getScheme())) {
                        try {
                            FileSystems.newFileSystem(uri, Map.of());
                        } catch (FileSystemAlreadyExistsException ignored) {
                        }
                    }
                    load(Path.of(uri));
                }
            } catch (Exception e) {
                // One unreadable or malformed file stops all loading here, while Minecraft logs
                // such a recipe and skips it.
                throw new IllegalStateException("Could not read recipes", e);
            }
        }
        return byId;
    }

    private void load(Path dataDir) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dataDir)) {
            files = walk.filter(p -> p.getNameCount() - dataDir.getNameCount() == 3
                    && p.getParent().getFileName().toString().equals("recipe")
                    && p.toString().endsWith(".json")).sorted().toList();
        }
        for (Path file : files) {
            String ns = file.getParent().getParent().getFileName().toString();
            String name = file.getFileName().toString();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, name.substring(0, name.length() - 5));
            try (Reader reader = Files.newBufferedReader(file)) {
                byId.put(id, new RecipeHolder<>(id, parse(JsonParser.parseReader(reader).getAsJsonObject())));
            }
        }
    }

    private static Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        if (type.equals("minecraft:smelting")) {
            JsonElement in = json.get("ingredient");
            List<Item> items = new ArrayList<>();
            for (JsonElement e : in.isJsonArray() ? in.getAsJsonArray().asList() : List.of(in)) {
                // Entries without an item key, such as tag entries, are dropped, while Minecraft
                // resolves tags, so an all-tag ingredient here matches nothing.
                if (e.getAsJsonObject().has("item")) items.add(item(e.getAsJsonObject().get("item").getAsString()));
            }
            JsonObject result = json.getAsJsonObject("result");
            int count = result.has("count") ? result.get("count").getAsInt() : 1;
            // Cooking time and experience are not read, though Minecraft's smelting recipes carry
            // both.
            return new SmeltingRecipe(Ingredient.of(items.toArray(Item[]::new)), new ItemStack(item(result.get("id").getAsString()), count));
        }
        // Other recipe kinds are listed by id only; nothing here crafts them.
        RecipeType<?> recipeType = RecipeType.register(type);
        // The type made above is new for each file, so recipes of one kind never share a type
        // object, while Minecraft registers one per kind.
        return new Recipe<RecipeInput>() {
            public boolean matches(RecipeInput input, Level level) { return false; }
            public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) { return ItemStack.EMPTY; }
            public RecipeType<?> getType() { return recipeType; }
        };
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }
}
