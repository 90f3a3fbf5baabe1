/*
 * Generates item tag data for "ashes". The constructor takes the block tags future because the
 * vanilla item tags provider requires it for copying block tags, but addTags here only adds items
 * directly. Four tags are filled from ModItems suppliers: mod tags for weapons and armour, the
 * vanilla swords tag, and a campaign tag.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.registry.ModTags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;

public final class ModItemTagsProvider extends ItemTagsProvider {
    public ModItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                               CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, blockTags, "ashes", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // AWAKENED_WEAPONS is the five blades from the swords tag plus AWAKENED_FOCUS, which stays
        // out of the swords tag.
        tag(ModTags.Items.AWAKENED_WEAPONS).add(new Item[]{ModItems.AWAKENED_FOCUS.get(), ModItems.CINDER_BLADE.get(), ModItems.TIDECREST_BLADE.get(),
                ModItems.QUAKE_CLEAVER.get(), ModItems.GALE_EDGE.get(), ModItems.AWAKENED_BLADE.get()});
        // These are the same five blades that ModItemModelProvider gives handheld models. Adding
        // them to the vanilla swords tag lets logic that checks that tag treat them as swords.
        tag(ItemTags.SWORDS).add(new Item[]{ModItems.CINDER_BLADE.get(), ModItems.TIDECREST_BLADE.get(), ModItems.QUAKE_CLEAVER.get(),
                ModItems.GALE_EDGE.get(), ModItems.AWAKENED_BLADE.get()});
        // Six four-piece armour sets, 24 items in all, each listed in helmet, chestplate,
        // leggings, boots order.
        tag(ModTags.Items.AWAKENED_ARMOR).add(new Item[]{
                ModItems.STONE_HELMET.get(), ModItems.STONE_CHESTPLATE.get(), ModItems.STONE_LEGGINGS.get(), ModItems.STONE_BOOTS.get(),
                ModItems.CINDERFORGED_HELMET.get(), ModItems.CINDERFORGED_CHESTPLATE.get(), ModItems.CINDERFORGED_LEGGINGS.get(), ModItems.CINDERFORGED_BOOTS.get(),
                ModItems.TIDEWEAVE_HELMET.get(), ModItems.TIDEWEAVE_CHESTPLATE.get(), ModItems.TIDEWEAVE_LEGGINGS.get(), ModItems.TIDEWEAVE_BOOTS.get(),
                ModItems.BASTION_HELMET.get(), ModItems.BASTION_CHESTPLATE.get(), ModItems.BASTION_LEGGINGS.get(), ModItems.BASTION_BOOTS.get(),
                ModItems.GALECLOTH_HELMET.get(), ModItems.GALECLOTH_CHESTPLATE.get(), ModItems.GALECLOTH_LEGGINGS.get(), ModItems.GALECLOTH_BOOTS.get(),
                ModItems.AWAKENED_REGALIA_HELMET.get(), ModItems.AWAKENED_REGALIA_CHESTPLATE.get(), ModItems.AWAKENED_REGALIA_LEGGINGS.get(), ModItems.AWAKENED_REGALIA_BOOTS.get()
        });
        // SOULBOUND_CAMPAIGN overlaps both other mod tags: AWAKENED_FOCUS is also a weapon entry,
        // and the four stone armour pieces are also armour entries.
        tag(ModTags.Items.SOULBOUND_CAMPAIGN).add(new Item[]{
                ModItems.AWAKENED_FOCUS.get(), ModItems.CRACKED_LANTERN.get(), ModItems.WAYFARER_LANTERN.get(),
                ModItems.PROLOGUE_SPARK.get(), ModItems.PROLOGUE_LANTERN_TRIGGER.get(), ModItems.ASH_TRAIL_CHARM.get(),
                ModItems.TIDE_WINGS.get(), ModItems.CLOUD_DASH_CHARM.get(), ModItems.STONE_HELMET.get(),
                ModItems.STONE_CHESTPLATE.get(), ModItems.STONE_LEGGINGS.get(), ModItems.STONE_BOOTS.get()
        });
    }
}
