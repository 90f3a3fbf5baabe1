// Stand-in for Forge's GlobalLootModifierProvider: writes data/<modid>/loot_modifiers/*.json and lists them in
// data/forge/loot_modifiers/global_loot_modifiers.json.
package net.minecraftforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public abstract class GlobalLootModifierProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final String modid;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final Map<String, IGlobalLootModifier> toSerialize = new LinkedHashMap<>();

    public GlobalLootModifierProvider(PackOutput output, String modid, CompletableFuture<HolderLookup.Provider> registries) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_modifiers");
        this.modid = modid;
        this.registries = registries;
    }

    protected abstract void start(HolderLookup.Provider registries);

    public <T extends IGlobalLootModifier> void add(String modifier, T instance) {
        if (toSerialize.put(modifier, instance) != null) {
            throw new IllegalStateException("Duplicate global loot modifier " + modifier);
        }
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenAccept(provider -> {
            toSerialize.clear();
            start(provider);
            JsonArray entries = new JsonArray();
            toSerialize.forEach((name, instance) -> {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modid, name);
                @SuppressWarnings("unchecked")
                MapCodec<IGlobalLootModifier> codec = (MapCodec<IGlobalLootModifier>) instance.codec();
                JsonObject json = new JsonObject();
                json.addProperty("type", serializerId(codec).toString());
                // The write future is dropped here, whereas Forge's provider collects these
                // futures and waits on them before run completes.
                DataProvider.saveStable(cache, codec.write(instance, json).getOrThrow(), pathProvider.json(id));
                entries.add(id.toString());
            });
            JsonObject list = new JsonObject();
            // Always false in this stub, whereas Forge's provider lets a subclass set replace to
            // true.
            list.addProperty("replace", false);
            list.add("entries", entries);
            DataProvider.saveStable(cache, list, pathProvider.json(ResourceLocation.fromNamespaceAndPath("forge", "global_loot_modifiers")));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ResourceLocation serializerId(MapCodec<?> codec) {
        Registry registry = BuiltInRegistries.REGISTRY.get(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.location());
        ResourceLocation id = registry == null ? null : registry.getKey(codec);
        if (id == null) {
            throw new IllegalStateException("Loot modifier codec is not registered: " + codec);
        }
        return id;
    }

    @Override
    public String getName() {
        return "Global Loot Modifiers : " + modid;
    }
}
