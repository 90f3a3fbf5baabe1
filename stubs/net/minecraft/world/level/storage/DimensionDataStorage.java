// Stand-in for the host's DimensionDataStorage: only what the mod uses.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final HolderLookup.Provider registries;
    private CompoundTag stored = new CompoundTag();

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = stored.contains(name)
                    ? factory.deserializer().apply(stored.getCompound(name).getCompound("data"), registries)
                    : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public CompoundTag saveAll() {
        CompoundTag all = stored.copy();
        // Writes every cached entry, dirty or not, into one tag in memory; the game writes only
        // dirty entries, each to its own file under data.
        cache.forEach((name, data) -> {
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("data", data.save(new CompoundTag(), registries));
            all.put(name, wrapper);
            data.setDirty(false);
        });
        return all;
    }

    public void loadAll(CompoundTag all) {
        cache.clear();
        stored = all.copy();
    }
}
