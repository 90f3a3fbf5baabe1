// Stand-in for the host's TagsProvider: writes data/<ns>/tags/<registry>/<path>.json.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput.PathProvider pathProvider;
    protected final String modId;
    private final String registryDir;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final Map<ResourceLocation, Set<String>> builders = new LinkedHashMap<>();
    private final CompletableFuture<TagLookup<T>> contents = new CompletableFuture<>();

    protected TagsProvider(PackOutput output, String registryDir, CompletableFuture<HolderLookup.Provider> lookupProvider,
                           String modId, ExistingFileHelper existingFileHelper) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/" + registryDir);
        this.registryDir = registryDir;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    protected TagAppender<T> tag(TagKey<T> tag) {
        return new TagAppender<>(builders.computeIfAbsent(tag.location(), k -> new LinkedHashSet<>()));
    }

    public CompletableFuture<TagLookup<T>> contentsGetter() {
        return contents;
    }

    /**
     * Ignores existingFileHelper and writes every tag without checking that its entries or
     * referenced tags exist, whereas the real TagsProvider fails the run on missing references.
     */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenAccept(provider -> {
            builders.clear();
            addTags(provider);
            contents.complete(tag -> builders.containsKey(tag.location()));
            builders.forEach((id, values) -> {
                JsonArray array = new JsonArray();
                values.forEach(array::add);
                JsonObject json = new JsonObject();
                json.add("values", array);
                DataProvider.saveStable(output, json, pathProvider.json(id));
            });
        });
    }

    @Override
    public String getName() {
        return "Tags for " + registryDir + " mod id " + modId;
    }

    public static class TagAppender<T> {
        protected final Set<String> values;

        protected TagAppender(Set<String> values) {
            this.values = values;
        }

        @SafeVarargs
        public final TagAppender<T> add(ResourceKey<T>... keys) {
            for (ResourceKey<T> key : keys) {
                values.add(key.location().toString());
            }
            return this;
        }

        public TagAppender<T> addTag(TagKey<T> tag) {
            values.add("#" + tag.location());
            return this;
        }
    }

    public interface TagLookup<T> {
        boolean contains(TagKey<T> tag);
    }
}
