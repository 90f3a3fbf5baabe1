// Stand-in for the host's LootTable: pools of weighted item entries, read from data/<ns>/loot_table/<path>.json.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifierManager;

public class LootTable {
    private static final Map<ResourceLocation, LootTable> TABLES = new HashMap<>();
    private final ResourceLocation id;
    private final List<JsonElement> pools;

    private LootTable(ResourceLocation id, List<JsonElement> pools) {
        this.id = id;
        this.pools = pools;
    }

    /** The table with this id; one the class path does not hold has no pools (vanilla's own tables are not here). */
    public static synchronized LootTable get(ResourceLocation id) {
        return TABLES.computeIfAbsent(id, key -> {
            List<URL> files = ClassPathResources.all("data/" + key.getNamespace() + "/loot_table/" + key.getPath() + ".json");
            return new LootTable(key, files.isEmpty() ? null
                    : ClassPathResources.readJson(files.get(0)).getAsJsonObject().getAsJsonArray("pools").asList());
        });
    }

    /** Whether the class path holds this table. */
    public boolean exists() {
        return pools != null;
    }

    /** Rolls each pool ("rolls" times, one entry by "weight"), then runs the global loot modifiers, as Forge does. */
    public ObjectArrayList<ItemStack> getRandomItems(RandomSource random) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        for (JsonElement p : pools == null ? List.<JsonElement>of() : pools) {
            JsonObject pool = p.getAsJsonObject();
            List<JsonElement> entries = pool.getAsJsonArray("entries").asList();
            int total = entries.stream().mapToInt(LootTable::weight).sum();
            // Reads only rolls, weight, name and set_count; conditions, bonus_rolls, quality and
            // other functions are skipped, though the game applies them.
            for (int roll = number(pool.get("rolls"), random); roll > 0; roll--) {
                int pick = random.nextInt(total);
                for (JsonElement e : entries) {
                    pick -= weight(e);
                    if (pick < 0) {
                        JsonObject entry = e.getAsJsonObject();
                        if (entry.has("name")) {
                            int count = 1;
                            for (JsonElement f : entry.has("functions") ? entry.getAsJsonArray("functions").asList() : List.<JsonElement>of()) {
                                if (f.getAsJsonObject().get("function").getAsString().equals("minecraft:set_count")) {
                                    count = number(f.getAsJsonObject().get("count"), random);
                                }
                            }
                            items.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())), count));
                        }
                        break;
                    }
                }
            }
        }
        LootContext context = new LootContext(random, id);
        for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods()) {
            items = modifier.apply(items, context);
        }
        return items;
    }

    private static int weight(JsonElement entry) {
        return entry.getAsJsonObject().has("weight") ? entry.getAsJsonObject().get("weight").getAsInt() : 1;
    }

    // A whole number, or {"type": "minecraft:uniform", "min": a, "max": b}.
    private static int number(JsonElement value, RandomSource random) {
        // Only plain numbers and uniform ranges are read; the game also takes constant and
        // binomial providers.
        if (value.isJsonPrimitive()) {
            return value.getAsInt();
        }
        int min = value.getAsJsonObject().get("min").getAsInt();
        return min + random.nextInt(value.getAsJsonObject().get("max").getAsInt() - min + 1);
    }
}
