/*
 * Generates the mod's smelting, blasting and shaped crafting recipes during data generation and
 * writes them to the shared RecipeOutput under the "ashes" namespace. The RecipeProvider base
 * calls buildRecipes, which builds one-off recipes inline and sends repeated shapes to blade,
 * armorSet and regaliaPiece. Every recipe follows the same chain: choose a builder, lay out rows,
 * bind each symbol to an item or tag, attach an unlock criterion, then save under an id from
 * modId. Ids must stay unique across all these calls, because the base provider rejects a
 * duplicate recipe id when it writes its output.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.Tags;

public final class ModRecipeProvider extends RecipeProvider {

    /**
     * The lookup future goes straight to the base provider, and nothing in this class reads it.
     */
    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        super(output, lookupProvider);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Smelting yields one ingot per raw item, grants 1.0 experience and cooks for 200 ticks.
        // Both furnace recipes produce the same item, so each one is saved under an explicit,
        // distinct id rather than a name taken from the result.
        SimpleCookingRecipeBuilder.smelting(Ingredient.of(ModItems.RAW_HOLLOWSTONE.get()),
                        RecipeCategory.MISC,
                        ModItems.HOLLOWSTONE_INGOT.get(),
                        1.0F,
                        200)
                .unlockedBy(getHasName(ModItems.RAW_HOLLOWSTONE.get()), has(ModItems.RAW_HOLLOWSTONE.get()))
                .save(output, modId("hollowstone_ingot_from_smelting"));
        // Blasting uses the same input, output and experience but cooks for 100 ticks, half the
        // smelting time.
        SimpleCookingRecipeBuilder.blasting(Ingredient.of(ModItems.RAW_HOLLOWSTONE.get()),
                        RecipeCategory.MISC,
                        ModItems.HOLLOWSTONE_INGOT.get(),
                        1.0F,
                        100)
                .unlockedBy(getHasName(ModItems.RAW_HOLLOWSTONE.get()), has(ModItems.RAW_HOLLOWSTONE.get()))
                .save(output, modId("hollowstone_ingot_from_blasting"));

        // Three gold ingots surround a lantern on three sides, with an ender pearl on its right.
        // The unlock criterion accepts any item in the ender pearl tag, while its name comes from
        // the vanilla pearl.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.WAYFARER_LANTERN.get())
                .pattern(" G ")
                .pattern("GLE")
                .pattern(" G ")
                .define('G', Tags.Items.INGOTS_GOLD)
                .define('L', Items.LANTERN)
                .define('E', Tags.Items.ENDER_PEARLS)
                .unlockedBy(getHasName(Items.ENDER_PEARL), has(Tags.Items.ENDER_PEARLS))
                .save(output, modId("wayfarer_lantern"));
        // The four seal recipes share one layout: C in the corners, the third symbol in the top
        // and bottom middle, A on both sides and a core item in the center, so each seal needs 4 +
        // 2 + 2 + 1 = 9 items.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.EMBER_SEAL.get())
                .pattern("CIC")
                .pattern("AGA")
                .pattern("CIC")
                .define('C', ModItems.CINDERITE_SHARD.get())
                .define('A', ModItems.CHARRED_ASH.get())
                .define('I', Tags.Items.INGOTS_IRON)
                .define('G', Tags.Items.INGOTS_GOLD)
                .unlockedBy(getHasName(ModItems.CINDERITE_SHARD.get()), has(ModItems.CINDERITE_SHARD.get()))
                .save(output, modId("ember_seal"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.TIDE_SEAL.get())
                .pattern("CDC")
                .pattern("ALA")
                .pattern("CDC")
                .define('C', ModItems.TIDEPEARL.get())
                .define('A', ModItems.SUNKEN_PRISM.get())
                .define('D', Tags.Items.GEMS_DIAMOND)
                .define('L', Tags.Items.STORAGE_BLOCKS_LAPIS)
                .unlockedBy(getHasName(ModItems.TIDEPEARL.get()), has(ModItems.TIDEPEARL.get()))
                .save(output, modId("tide_seal"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.QUAKE_SEAL.get())
                .pattern("COC")
                .pattern("AIA")
                .pattern("COC")
                .define('C', ModItems.HOLLOWSTONE_INGOT.get())
                .define('A', ModItems.MEMORY_SHARD.get())
                .define('O', Tags.Items.OBSIDIANS_NORMAL)
                .define('I', Tags.Items.STORAGE_BLOCKS_IRON)
                .unlockedBy(getHasName(ModItems.HOLLOWSTONE_INGOT.get()), has(ModItems.HOLLOWSTONE_INGOT.get()))
                .save(output, modId("quake_seal"));
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.TEMPEST_SEAL.get())
                .pattern("CBC")
                .pattern("AEA")
                .pattern("CBC")
                .define('C', ModItems.ZEPHYR_CRYSTAL.get())
                .define('A', ModItems.STORM_FEATHER.get())
                .define('B', Items.BLAZE_POWDER)
                .define('E', Tags.Items.ENDER_PEARLS)
                .unlockedBy(getHasName(ModItems.ZEPHYR_CRYSTAL.get()), has(ModItems.ZEPHYR_CRYSTAL.get()))
                .save(output, modId("tempest_seal"));

        // Each elemental weapon uses the blade helper's shape, made from its own element material.
        blade(output, ModItems.CINDER_BLADE.get(), ModItems.CINDERITE_SHARD.get(), "cinder_blade");
        blade(output, ModItems.TIDECREST_BLADE.get(), ModItems.TIDEPEARL.get(), "tidecrest_blade");
        blade(output, ModItems.QUAKE_CLEAVER.get(), ModItems.HOLLOWSTONE_INGOT.get(), "quake_cleaver");
        blade(output, ModItems.GALE_EDGE.get(), ModItems.ZEPHYR_CRYSTAL.get(), "gale_edge");
        // Each of the four element materials appears once around the hollowstone center, with a
        // wooden rod below.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ModItems.AWAKENED_BLADE.get())
                .pattern(" C ")
                .pattern("THZ")
                .pattern(" S ")
                .define('C', ModItems.CINDERITE_SHARD.get())
                .define('T', ModItems.TIDEPEARL.get())
                .define('H', ModItems.HOLLOWSTONE_INGOT.get())
                .define('Z', ModItems.ZEPHYR_CRYSTAL.get())
                .define('S', Tags.Items.RODS_WOODEN)
                .unlockedBy(getHasName(ModItems.HOLLOWSTONE_INGOT.get()), has(ModItems.HOLLOWSTONE_INGOT.get()))
                .save(output, modId("awakened_blade"));

        // Each call produces four recipes with ids prefix + "_helmet", "_chestplate", "_leggings"
        // and "_boots", for example ashes:bastion_boots.
        armorSet(output, ModItems.CINDERITE_SHARD.get(), ModItems.CINDERFORGED_HELMET.get(), ModItems.CINDERFORGED_CHESTPLATE.get(), ModItems.CINDERFORGED_LEGGINGS.get(), ModItems.CINDERFORGED_BOOTS.get(), "cinderforged");
        armorSet(output, ModItems.TIDEPEARL.get(), ModItems.TIDEWEAVE_HELMET.get(), ModItems.TIDEWEAVE_CHESTPLATE.get(), ModItems.TIDEWEAVE_LEGGINGS.get(), ModItems.TIDEWEAVE_BOOTS.get(), "tideweave");
        armorSet(output, ModItems.HOLLOWSTONE_INGOT.get(), ModItems.BASTION_HELMET.get(), ModItems.BASTION_CHESTPLATE.get(), ModItems.BASTION_LEGGINGS.get(), ModItems.BASTION_BOOTS.get(), "bastion");
        armorSet(output, ModItems.ZEPHYR_CRYSTAL.get(), ModItems.GALECLOTH_HELMET.get(), ModItems.GALECLOTH_CHESTPLATE.get(), ModItems.GALECLOTH_LEGGINGS.get(), ModItems.GALECLOTH_BOOTS.get(), "galecloth");

        // Every row set must use all four regalia symbols, C, H, Z and T, because regaliaPiece
        // defines all four and the shaped pattern fails on a defined key that no row uses. The
        // helmet and boots use two rows, and the chestplate and leggings use three.
        regaliaPiece(output, ModItems.AWAKENED_REGALIA_HELMET.get(), "awakened_regalia_helmet", "CHZ", "T T");
        regaliaPiece(output, ModItems.AWAKENED_REGALIA_CHESTPLATE.get(), "awakened_regalia_chestplate", "C Z", "HTH", "CHC");
        regaliaPiece(output, ModItems.AWAKENED_REGALIA_LEGGINGS.get(), "awakened_regalia_leggings", "CHZ", "T T", "H H");
        regaliaPiece(output, ModItems.AWAKENED_REGALIA_BOOTS.get(), "awakened_regalia_boots", "C Z", "T H");
    }

    /**
     * The pattern is one column wide, so the recipe fits in any column of the grid: two material
     * items stacked above a wooden rod. The unlock criterion is keyed on the material, not on the
     * resulting blade.
     */
    private static void blade(RecipeOutput output, net.minecraft.world.level.ItemLike result, net.minecraft.world.level.ItemLike material, String name) {
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, result)
                .pattern("M")
                .pattern("M")
                .pattern("S")
                .define('M', material)
                .define('S', Tags.Items.RODS_WOODEN)
                .unlockedBy(getHasName(material), has(material))
                .save(output, modId(name));
    }

    private static void armorSet(RecipeOutput output, net.minecraft.world.level.ItemLike mat, net.minecraft.world.level.ItemLike helmet, net.minecraft.world.level.ItemLike chest, net.minecraft.world.level.ItemLike legs, net.minecraft.world.level.ItemLike boots, String prefix) {
        // The criterion name is computed once and reused by all four pieces, so the whole set
        // unlocks when the player first holds the material.
        String hasMat = getHasName(mat);
        // The helmet uses 5 items across two rows.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, helmet)
                .pattern("MMM")
                .pattern("M M")
                .define('M', mat)
                .unlockedBy(hasMat, has(mat))
                .save(output, modId(prefix + "_helmet"));
        // The chestplate uses 8 items, leaving the top middle cell empty.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, chest)
                .pattern("M M")
                .pattern("MMM")
                .pattern("MMM")
                .define('M', mat)
                .unlockedBy(hasMat, has(mat))
                .save(output, modId(prefix + "_chestplate"));
        // The leggings use 7 items, with the center of the lower two rows left open.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, legs)
                .pattern("MMM")
                .pattern("M M")
                .pattern("M M")
                .define('M', mat)
                .unlockedBy(hasMat, has(mat))
                .save(output, modId(prefix + "_leggings"));
        // The boots use 4 items across two rows.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, boots)
                .pattern("M M")
                .pattern("M M")
                .define('M', mat)
                .unlockedBy(hasMat, has(mat))
                .save(output, modId(prefix + "_boots"));
    }

    /**
     * The rows arrive as varargs and are appended in order, so the first argument becomes the top
     * row. Every row must have the same width, and passing no rows leaves the recipe without a
     * pattern.
     */
    private static void regaliaPiece(RecipeOutput output, net.minecraft.world.level.ItemLike result, String name, String... rows) {
        ShapedRecipeBuilder builder = ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, result);
        for (String row : rows) {
            builder.pattern(row);
        }
        // The four materials are always bound to the same symbols, so callers change only the
        // layout. Unlocking depends only on the hollowstone ingot, whatever the piece.
        builder.define('C', ModItems.CINDERITE_SHARD.get())
                .define('H', ModItems.HOLLOWSTONE_INGOT.get())
                .define('Z', ModItems.ZEPHYR_CRYSTAL.get())
                .define('T', ModItems.TIDEPEARL.get())
                .unlockedBy(getHasName(ModItems.HOLLOWSTONE_INGOT.get()), has(ModItems.HOLLOWSTONE_INGOT.get()))
                .save(output, modId(name));
    }

    /**
     * Every recipe id goes into the fixed namespace "ashes" with the given path, for example
     * modId("tide_seal") gives ashes:tide_seal.
     */
    private static ResourceLocation modId(String path) {
        return ResourceLocation.fromNamespaceAndPath("ashes", path);
    }
}
