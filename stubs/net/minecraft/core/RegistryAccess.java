// Stand-in for the host's RegistryAccess: only what the mod uses.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The registries of this process: the built-in ones, and data-driven ones read from data/ on the class path. */
    RegistryAccess SHARED = new Shared();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    final class Shared implements RegistryAccess {
        private final Map<ResourceLocation, Registry<?>> data = new HashMap<>();

        @SuppressWarnings("unchecked")
        public synchronized <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> builtIn = BuiltInRegistries.REGISTRY.get(key.location());
            if (builtIn != null) return Optional.of((Registry<E>) builtIn);
            Registry<?> registry = data.get(key.location());
            // Any key that is neither built in nor held gets an empty registry made here, so the
            // result is never empty; Minecraft returns an empty Optional for a registry it lacks.
            if (registry == null) {
                registry = new MappedRegistry<>((ResourceKey<Registry<E>>) key);
                data.put(key.location(), registry);
                if (key.equals(Registries.DAMAGE_TYPE)) loadDamageTypes((Registry<DamageType>) registry);
                if (key.equals(Registries.BIOME)) addPlains((MappedRegistry<Biome>) registry);
                if (key.equals(Registries.STRUCTURE)) loadStructures((Registry<Structure>) registry);
                if (key.equals(Registries.STRUCTURE_SET)) loadStructureSets((Registry<StructureSet>) registry);
            }
            return Optional.of((Registry<E>) registry);
        }

        private static void loadDamageTypes(Registry<DamageType> registry) {
            for (Map.Entry<ResourceLocation, URL> e : ClassPathResources.listJson("data", "damage_type").entrySet()) {
                JsonObject o = ClassPathResources.readJson(e.getValue()).getAsJsonObject();
                Registry.register(registry, e.getKey(), new DamageType(o.get("message_id").getAsString(),
                        named(DamageScaling.values(), o.get("scaling").getAsString()),
                        o.get("exhaustion").getAsFloat(),
                        o.has("effects") ? named(DamageEffects.values(), o.get("effects").getAsString()) : DamageEffects.HURT,
                        o.has("death_message_type") ? named(DeathMessageType.values(), o.get("death_message_type").getAsString())
                                : DeathMessageType.DEFAULT));
            }
        }

        // The one biome of the flat Overworld, in the vanilla tag of the Overworld's biomes.
        private static void addPlains(MappedRegistry<Biome> registry) {
            // Plains, with an empty Biome, is the only biome, and the tag holds just it; Minecraft
            // reads all biomes and biome tags from data.
            registry.addVanillaTag(BiomeTags.IS_OVERWORLD, Registry.register(registry, Biomes.PLAINS, new Biome()));
        }

        // Each through the codec of the structure type its "type" names.
        private static void loadStructures(Registry<Structure> registry) {
            for (Map.Entry<ResourceLocation, URL> e : ClassPathResources.listJson("data", "worldgen/structure").entrySet()) {
                JsonObject o = ClassPathResources.readJson(e.getValue()).getAsJsonObject();
                Registry.register(registry, e.getKey(), BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(o.get("type").getAsString()))
                        .codec().read(o).getOrThrow());
            }
        }

        // Random spread placements only: the one kind the mod uses.
        private static void loadStructureSets(Registry<StructureSet> registry) {
            Registry<Structure> structures = SHARED.registryOrThrow(Registries.STRUCTURE);
            for (Map.Entry<ResourceLocation, URL> e : ClassPathResources.listJson("data", "worldgen/structure_set").entrySet()) {
                JsonObject o = ClassPathResources.readJson(e.getValue()).getAsJsonObject();
                // Every placement is read as a random spread, without its optional frequency,
                // exclusion zone or locate offset, and spread_type must be given; Minecraft
                // defaults it to linear.
                JsonObject p = o.getAsJsonObject("placement");
                Registry.register(registry, e.getKey(), new StructureSet(o.getAsJsonArray("structures").asList().stream().map(JsonElement::getAsJsonObject)
                        .map(s -> new StructureSet.StructureSelectionEntry(structures.getHolder(ResourceLocation.parse(s.get("structure").getAsString()))
                                .orElseThrow(), s.get("weight").getAsInt())).toList(),
                        new RandomSpreadStructurePlacement(p.get("spacing").getAsInt(), p.get("separation").getAsInt(),
                                named(RandomSpreadType.values(), p.get("spread_type").getAsString()), p.get("salt").getAsInt())));
            }
        }

        private static <E extends Enum<E>> E named(E[] values, String name) {
            for (E v : values) if (v.name().equalsIgnoreCase(name)) return v;
            throw new IllegalArgumentException("Unknown value " + name);
        }
    }
}
