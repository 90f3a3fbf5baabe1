/*
 * Declares the datapack registry entries generated for "ashes": damage types, structures,
 * structure sets and one biome modifier. All four are collected in BUILDER, whose bootstrap
 * callbacks run when the generator resolves the registry lookup. The constructor hands BUILDER and
 * the single mod id to Forge's provider, which writes only entries in that namespace. The biome
 * modifier adds one spawn entry for ASHBOUND_SOLDIER to every biome tagged as overworld.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.world.structure.ModStructures;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.common.data.DatapackBuiltinEntriesProvider;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ForgeBiomeModifiers;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModDatapackBuiltinEntriesProvider extends DatapackBuiltinEntriesProvider {
    /**
     * Key of the only biome modifier; its path becomes the generated file name under the "ashes"
     * namespace.
     */
    private static final ResourceKey<BiomeModifier> OVERWORLD_SCOUT_SPAWN_MODIFIER = ResourceKey.create(
            ForgeRegistries.Keys.BIOME_MODIFIERS,
            ResourceLocation.fromNamespaceAndPath("ashes", "overworld_night_ashbound_scout")
    );
    /**
     * Each add pairs a registry key with the callback that registers its entries. Damage types and
     * structures are bootstrapped by their own registry classes, while biome modifiers use the
     * method below.
     */
    public static final RegistrySetBuilder BUILDER = new RegistrySetBuilder()
            .add(Registries.DAMAGE_TYPE, ModDamageTypes::bootstrap)
            .add(Registries.STRUCTURE, ModStructures::bootstrapStructures)
            .add(Registries.STRUCTURE_SET, ModStructures::bootstrapStructureSets)
            .add(ForgeRegistries.Keys.BIOME_MODIFIERS, ModDatapackBuiltinEntriesProvider::bootstrapBiomeModifiers);

    public ModDatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, BUILDER, Set.of("ashes"));
    }

    private static void bootstrapBiomeModifiers(BootstrapContext<BiomeModifier> context) {
        HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
        // SpawnerData(type, 4, 1, 1) gives spawn weight 4 with a group size of exactly one. The
        // biome set is looked up by the overworld tag through getOrThrow, which fails generation
        // if the tag cannot be resolved.
        context.register(
                OVERWORLD_SCOUT_SPAWN_MODIFIER,
                ForgeBiomeModifiers.AddSpawnsBiomeModifier.singleSpawn(
                        biomes.getOrThrow(BiomeTags.IS_OVERWORLD),
                        new MobSpawnSettings.SpawnerData(ModEntities.ASHBOUND_SOLDIER.get(), 4, 1, 1)
                )
        );
    }
}
