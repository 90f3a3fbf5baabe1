// Stand-in for Forge's DatapackBuiltinEntriesProvider: runs a RegistrySetBuilder and writes the mod's entries as
// data/<ns>/<registry>/<path>.json.
package net.minecraftforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.common.world.ForgeBiomeModifiers;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final Set<String> modIds;
    private final Map<ResourceLocation, MappedRegistry<?>> registries = new LinkedHashMap<>();
    private final Map<ResourceKey<?>, Object> entries = new LinkedHashMap<>();
    private final CompletableFuture<HolderLookup.Provider> registryProvider;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds) {
        this.output = output;
        this.modIds = modIds;
        this.registryProvider = registries.thenApply(parent -> {
            datapackEntriesBuilder.entries().forEach(this::bootstrap);
            return new HolderLookup.Provider() {
                @Override
                public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    // Forge merges the builder's entries into the parent's registries; here a
                    // registry the builder touches is served from its own entries alone, so the
                    // parent's entries in that registry cannot be found through this provider.
                    if (DatapackBuiltinEntriesProvider.this.registries.containsKey(key.location())) {
                        return Optional.of(DatapackBuiltinEntriesProvider.this.<T>registry(key).asLookup());
                    }
                    return parent == null ? Optional.empty() : parent.lookup(key);
                }
            };
        });
    }

    /** The given registries with this builder's entries added. */
    public CompletableFuture<HolderLookup.Provider> getRegistryProvider() {
        return registryProvider;
    }

    @SuppressWarnings("unchecked")
    private <S> MappedRegistry<S> registry(ResourceKey<? extends Registry<? extends S>> key) {
        return (MappedRegistry<S>) registries.computeIfAbsent(key.location(), l -> new MappedRegistry<>((ResourceKey<Registry<S>>) key));
    }

    private <T> void bootstrap(RegistrySetBuilder.Entry<T> entry) {
        MappedRegistry<T> target = registry(entry.key());
        entry.bootstrap().run(new BootstrapContext<T>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                if (entries.put(key, value) != null) {
                    throw new IllegalStateException("Duplicate registration for " + key);
                }
                return target.register(key, value);
            }

            @Override
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                // During bootstrap this lookup finds only entries the builder has registered
                // itself, whereas in Forge a bootstrap can also reach the parent's entries, such
                // as vanilla biomes.
                return DatapackBuiltinEntriesProvider.this.<S>registry(key).asLookup();
            }
        });
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registryProvider.thenAccept(provider -> entries.forEach((key, value) -> {
            if (!modIds.contains(key.location().getNamespace())) {
                return;
            }
            ResourceLocation registry = key.registry();
            String dir = registry.getNamespace().equals("minecraft") ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
            // Forge encodes each entry with its registry's codec; this stub writes damage types
            // and add_spawns modifiers by hand and guesses the shape of every other value through
            // encode, so its JSON can differ from Forge's.
            JsonElement json = registry.equals(Registries.DAMAGE_TYPE.location()) ? damageType((DamageType) value)
                    : value instanceof ForgeBiomeModifiers.AddSpawnsBiomeModifier spawns ? addSpawns(spawns) : encode(value, 0);
            DataProvider.saveStable(cache, json, output.createPathProvider(PackOutput.Target.DATA_PACK, dir).json(key.location()));
        }));
    }

    @Override
    public String getName() {
        return "Registries";
    }

    private static JsonElement damageType(DamageType type) {
        JsonObject json = new JsonObject();
        json.addProperty("message_id", type.msgId());
        json.addProperty("scaling", type.scaling().name().toLowerCase(Locale.ROOT));
        json.addProperty("exhaustion", type.exhaustion());
        if (type.effects() != DamageEffects.HURT) {
            json.addProperty("effects", type.effects().name().toLowerCase(Locale.ROOT));
        }
        if (type.deathMessageType() != DeathMessageType.DEFAULT) {
            json.addProperty("death_message_type", type.deathMessageType().name().toLowerCase(Locale.ROOT));
        }
        return json;
    }

    // Forge's add_spawns modifier: its type, the biomes, and each spawner with the game's field names.
    private static JsonElement addSpawns(ForgeBiomeModifiers.AddSpawnsBiomeModifier modifier) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "forge:add_spawns");
        json.add("biomes", encode(modifier.biomes(), 0));
        JsonArray spawners = new JsonArray();
        for (MobSpawnSettings.SpawnerData spawner : modifier.spawners()) {
            JsonObject s = new JsonObject();
            s.addProperty("type", BuiltInRegistries.ENTITY_TYPE.getKey(spawner.type).toString());
            s.addProperty("weight", spawner.weight);
            s.addProperty("minCount", spawner.minCount);
            s.addProperty("maxCount", spawner.maxCount);
            spawners.add(s);
        }
        json.add("spawners", spawners);
        return json;
    }

    /**
     * Writes a value the way its codec would: ids for keys, holders and registered objects, "#tag" for tags,
     * serialized names for enums, its own CODEC when the class has one, otherwise its fields in snake_case.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonElement encode(Object value, int depth) {
        // Anything nested more than 16 levels deep is written as JSON null, a cutoff that
        // codec-based encoding does not have.
        if (value == null || depth > 16) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof String || value instanceof Character) {
            return new JsonPrimitive(value.toString());
        }
        if (value instanceof Number n) {
            return new JsonPrimitive(n);
        }
        if (value instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        if (value instanceof Optional<?> o) {
            return encode(o.orElse(null), depth + 1);
        }
        if (value instanceof ResourceLocation || value instanceof ResourceKey<?> || value instanceof TagKey<?>) {
            return new JsonPrimitive(value instanceof ResourceKey<?> k ? k.location().toString()
                    : value instanceof TagKey<?> t ? "#" + t.location() : value.toString());
        }
        if (value instanceof HolderSet.Named<?> named) {
            return new JsonPrimitive("#" + named.key().location());
        }
        if (value instanceof Holder<?> holder) {
            return holder.unwrapKey().<JsonElement>map(k -> new JsonPrimitive(k.location().toString()))
                    .orElseGet(() -> encode(holder.value(), depth + 1));
        }
        if (value instanceof StringRepresentable s) {
            return new JsonPrimitive(s.getSerializedName());
        }
        if (value instanceof Enum<?> e) {
            return new JsonPrimitive(e.name().toLowerCase(Locale.ROOT));
        }
        if (value instanceof Map<?, ?> map) {
            JsonObject json = new JsonObject();
            map.forEach((k, v) -> json.add(encode(k, depth + 1).getAsString(), encode(v, depth + 1)));
            return json;
        }
        if (value instanceof Iterable<?> || value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            if (value instanceof Iterable<?> it) {
                it.forEach(v -> array.add(encode(v, depth + 1)));
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.add(encode(Array.get(value, i), depth + 1));
                }
            }
            return array;
        }
        ResourceLocation id = registeredId(value);
        if (id != null) {
            return new JsonPrimitive(id.toString());
        }
        JsonObject json = new JsonObject();
        try {
            Method type = value.getClass().getMethod("type");
            ResourceLocation typeId = registeredId(type.invoke(value));
            if (typeId != null) {
                json.addProperty("type", typeId.toString());
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("CODEC");
                if (Modifier.isStatic(field.getModifiers())) {
                    Object codec = field.get(null);
                    DataResult<?> r = codec instanceof MapCodec mc ? mc.write(value, json)
                            : codec instanceof Codec cc ? cc.write(value) : null;
                    if (r != null && r.isSuccess()) {
                        return (JsonElement) r.getOrThrow();
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        if (value instanceof Record) {
            for (RecordComponent component : value.getClass().getRecordComponents()) {
                try {
                    component.getAccessor().setAccessible(true);
                    json.add(snake(component.getName()), encode(component.getAccessor().invoke(value), depth + 1));
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return json;
        }
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    json.add(snake(field.getName()), encode(field.get(value), depth + 1));
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ResourceLocation registeredId(Object value) {
        for (Registry registry : BuiltInRegistries.REGISTRY) {
            ResourceLocation id = registry.getKey(value);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    private static String snake(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }
}
