/*
 * Generates a global loot modifier definition for "ashes" that applies OverworldChestLootModifier
 * to four vanilla chest loot tables. start registers a single entry whose condition is an any-of
 * over those four table ids, so the modifier runs when any one of those tables is rolled.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.loot.OverworldChestLootModifier;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.predicates.AnyOfCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.data.GlobalLootModifierProvider;
import net.minecraftforge.common.loot.LootTableIdCondition;

public final class ModLootModifierProvider extends GlobalLootModifierProvider {
    public ModLootModifierProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, "ashes", registries);
    }

    @Override
    protected void start(HolderLookup.Provider registries) {
        // "overworld_chest_loot" becomes the modifier's JSON file name. The four table checks are
        // wrapped in one AnyOfCondition so they combine as OR; given as separate array entries,
        // they would all have to pass at once.
        add("overworld_chest_loot", new OverworldChestLootModifier(new LootItemCondition[]{
                AnyOfCondition.anyOf(
                        LootTableIdCondition.builder(BuiltInLootTables.RUINED_PORTAL.location()),
                        LootTableIdCondition.builder(BuiltInLootTables.SIMPLE_DUNGEON.location()),
                        LootTableIdCondition.builder(BuiltInLootTables.ABANDONED_MINESHAFT.location()),
                        LootTableIdCondition.builder(BuiltInLootTables.PILLAGER_OUTPOST.location())
                ).build()
        }));
    }
}
