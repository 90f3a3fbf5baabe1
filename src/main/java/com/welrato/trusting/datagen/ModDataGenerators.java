/*
 * Registers the mod's data providers with the generator in response to a GatherDataEvent. Client
 * providers run only when the event includes client output, and server providers only when it
 * includes server output. All providers share the pack output and the existing-file helper. The
 * block tag provider's contents feed the item tag provider. The damage-type and biome tag
 * providers take their registry lookup from the datapack entries provider instead of the event's
 * lookup.
 */
package com.welrato.trusting.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;

/**
 * Adds every data provider of the mod to the data run: models, block states and lang for the
 * client; recipes, tags, registry entries, advancements and loot modifiers for the server.
 */
public final class ModDataGenerators {

    private ModDataGenerators() {
    }

    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        // addProvider's boolean decides whether the provider runs, so a server-only run skips
        // these three.
        generator.addProvider(event.includeClient(), new ModBlockStateProvider(output, existingFileHelper));
        generator.addProvider(event.includeClient(), new ModItemModelProvider(output, existingFileHelper));
        generator.addProvider(event.includeClient(), new ModLanguageProvider(output));

        generator.addProvider(event.includeServer(), new ModRecipeProvider(output, lookupProvider));
        // This is kept so the item tags below can copy block tags through contentsGetter. For that
        // reason the block tags provider must be created first.
        BlockTagsProvider blockTags = generator.addProvider(event.includeServer(),
                new ModBlockTagsProvider(output, lookupProvider, existingFileHelper));
        generator.addProvider(event.includeServer(), new ModItemTagsProvider(output, lookupProvider,
                blockTags.contentsGetter(), existingFileHelper));
        ModDatapackBuiltinEntriesProvider datapackEntries = generator.addProvider(event.includeServer(),
                new ModDatapackBuiltinEntriesProvider(output, lookupProvider));
        // The damage-type tags name the mod's own damage types, which only the datapack entries
        // provider's lookup holds.
        CompletableFuture<HolderLookup.Provider> datapackLookup = datapackEntries.getRegistryProvider();
        generator.addProvider(event.includeServer(), new ModDamageTypeTagsProvider(output, datapackLookup, existingFileHelper));
        generator.addProvider(event.includeServer(), new ModBiomeTagsProvider(output, datapackLookup, existingFileHelper));
        // Advancements and loot modifiers use the event's plain lookup, not the datapack one.
        generator.addProvider(event.includeServer(), ModAdvancementProvider.create(output, lookupProvider, existingFileHelper));
        generator.addProvider(event.includeServer(), new ModLootModifierProvider(output, lookupProvider));
    }
}
