// Stand-in for the host's MappedRegistry: a registry that keeps its entries in insertion order.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> vanillaTags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * There is no freeze here, so entries can be added at any time; Minecraft's registries throw
     * on registration once frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> id, T value) {
        Holder.Reference<T> holder = byId.get(id.location());
        if (holder == null) {
            holder = new Holder.Reference<>(this, id, value);
            byId.put(id.location(), holder);
        } else if (holder.value != null && holder.value != value) {
            throw new IllegalStateException("Duplicate registration " + id.location() + " in " + key.location());
        }
        holder.value = value;
        byValue.put(value, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value;
    }

    public T get(ResourceKey<T> id) {
        return get(id.location());
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return getHolder(id.location());
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        return h != null && h.isBound() ? Optional.of(h) : Optional.empty();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return getHolder(id).isPresent();
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<Holder.Reference<T>> holders() {
        return byId.values().stream().filter(Holder.Reference::isBound);
    }

    public Iterator<T> iterator() {
        return stream().iterator();
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        return lookup;
    }

    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        public ResourceKey<? extends Registry<? extends T>> key() {
            return key;
        }

        public Stream<Holder.Reference<T>> listElements() {
            return holders();
        }

        public Optional<Holder.Reference<T>> get(ResourceKey<T> id) {
            return getHolder(id);
        }

        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            return Optional.of(new HolderSet.Named<>(MappedRegistry.this, tag));
        }
    };

    /** Entries that the vanilla data pack gives the tag; the class path's tag files merge onto them. */
    @SafeVarargs
    public final synchronized void addVanillaTag(TagKey<T> tag, T... values) {
        for (T value : values) vanillaTags.computeIfAbsent(tag.location(), k -> new HashSet<>()).add(getKey(value));
    }

    /** Whether the entry id is in the tag: the vanilla entries, then data/<ns>/tags/<registry path>/<name>.json on the class path. */
    public synchronized boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        return tagIds(tag.location(), new HashSet<>()).contains(id);
    }

    private Set<ResourceLocation> tagIds(ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> ids = tags.get(tag);
        if (ids != null) return ids;
        ids = new HashSet<>(vanillaTags.getOrDefault(tag, Set.of()));
        // A tag met again while it is still being resolved adds only its vanilla entries, with no
        // error; Minecraft's tag loader reports circular references.
        if (!visiting.add(tag)) return ids;
        String path = "data/" + tag.getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.getPath() + ".json";
        for (JsonElement file : ClassPathResources.readAll(path)) {
            JsonObject obj = file.getAsJsonObject();
            if (obj.has("replace") && obj.get("replace").getAsBoolean()) ids.clear();
            for (JsonElement v : obj.getAsJsonArray("values")) {
                // Ids are added without a check and an object entry's "required" flag is ignored;
                // in Minecraft an unknown required id makes the tag fail to load.
                String s = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                if (s.startsWith("#")) ids.addAll(tagIds(ResourceLocation.parse(s.substring(1)), visiting));
                else ids.add(ResourceLocation.parse(s));
            }
        }
        // Resolved tags stay cached for the registry's life; Minecraft rebuilds them on each data
        // reload.
        tags.put(tag, ids);
        return ids;
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
