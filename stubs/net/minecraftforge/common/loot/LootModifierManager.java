// Stand-in for the host's LootModifierManager: the global loot modifiers that data/forge/loot_modifiers/global_loot_modifiers.json lists.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {
    }

    /** Each listed entry, read from data/<ns>/loot_modifiers/<path>.json through the codec its "type" names. */
    @SuppressWarnings("unchecked")
    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        // Loaded once from the classpath and kept for the rest of the run, whereas Forge's manager
        // reloads with data packs; a list's replace flag is ignored, while Forge drops earlier
        // entries when it is true.
        if (modifiers == null) {
            Registry<MapCodec<? extends IGlobalLootModifier>> codecs = (Registry<MapCodec<? extends IGlobalLootModifier>>)
                    BuiltInRegistries.REGISTRY.get(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.location());
            modifiers = new ArrayList<>();
            for (JsonElement list : ClassPathResources.readAll("data/forge/loot_modifiers/global_loot_modifiers.json")) {
                for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
                    ResourceLocation id = ResourceLocation.parse(entry.getAsString());
                    JsonObject json = ClassPathResources.readAll("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json")
                            .get(0).getAsJsonObject();
                    modifiers.add(codecs.get(ResourceLocation.parse(json.get("type").getAsString())).read(json).getOrThrow());
                }
            }
        }
        return modifiers;
    }
}
