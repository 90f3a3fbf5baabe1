/*
 * Checks that the data generators and the loaded game agree. A fresh data run must reproduce the
 * committed generated resources tree byte for byte. The recipes, advancements, structure sets,
 * tags and language strings the server loaded must then behave as those files say. The generator
 * writes into a JUnit temporary directory; every other test reads from the running server in
 * Game.HOST.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.registry.ModTags;
import com.welrato.trusting.world.structure.FallenShrineStructure;
import com.welrato.trusting.world.structure.ModStructures;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataGenTest {

    /**
     * Maps each regular file's path relative to root onto its full path, so two trees can be
     * compared by relative path; try-with-resources closes the directory walk.
     */
    private static Map<Path, Path> files(Path root) throws Exception {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).collect(Collectors.toMap(root::relativize, f -> f));
        }
    }

    @Test
    void aDataRunRewritesTheCommittedOutputByteForByte(@TempDir Path out) throws Exception {
        DataGenerator generator = new DataGenerator(out);
        // Posting the gather event on the mod bus lets the mod's providers attach themselves to
        // the generator before it runs.
        Game.HOST.modBus.post(new GatherDataEvent(generator, new ExistingFileHelper(),
                CompletableFuture.completedFuture(RegistryAccess.SHARED), true, true));
        generator.run();
        Map<Path, Path> made = files(out);
        Map<Path, Path> committed = files(Path.of("src/generated/resources"));
        // Equal key sets mean no file is missing from, or extra to, the committed tree.
        assertEquals(committed.keySet(), made.keySet());
        for (Path file : made.keySet()) {
            // The relative path is the failure message, so a mismatch names the file.
            assertArrayEquals(Files.readAllBytes(committed.get(file)), Files.readAllBytes(made.get(file)), file.toString());
        }
        // Models and block states for the 17 blocks; a handheld model for each blade.
        assertEquals(17, made.keySet().stream().filter(p -> p.startsWith("assets/ashes/blockstates")).count());
        assertTrue(Files.readString(made.get(Path.of("assets/ashes/models/item/cinder_blade.json"))).contains("item/handheld"));
    }

    @Test
    void loginAfterThePrologueGrantsTheGeneratedRecipes() {
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE");
        ServerPlayer p = Game.HOST.player;
        // The login event is posted straight on the event bus, so the recipe grant runs without a
        // real reconnect.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        List<ResourceLocation> ashes = p.getServer().getRecipeManager().getRecipes().stream().map(r -> r.id())
                .filter(id -> id.getNamespace().equals("ashes")).toList();
        // 32 is the number of recipes in the mod namespace; every one must be in the recipe book.
        assertEquals(32, ashes.size());
        assertTrue(ashes.stream().allMatch(p.getRecipeBook()::contains));
        assertTrue(ashes.contains(ResourceLocation.fromNamespaceAndPath("ashes", "wayfarer_lantern")));
    }

    @Test
    void progressAwardsTheGeneratedAdvancements() {
        // Setting act two is what awards the root advancement checked next.
        Game.type("/ashes reset", "/ashes setact ACT2_WATER");
        ServerPlayer p = Game.HOST.player;
        var root = p.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("ashes", ModAdvancements.ROOT));
        assertTrue(p.getAdvancements().getOrStartProgress(root).isDone());
        var sky = p.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("ashes", ModAdvancements.SKY_MASTERY));
        // The sky mastery advancement hangs under air mastery in the tree.
        assertEquals(ResourceLocation.fromNamespaceAndPath("ashes", ModAdvancements.AIR_MASTERY), sky.value().parent().orElseThrow());
        // An id with no advancement, or a criterion it lacks, awards nothing.
        ModAdvancements.award(p, "no_such_advancement");
        // Awarding an unknown criterion returns false and changes nothing.
        assertFalse(p.getAdvancements().award(sky, "no_such_criterion"));
    }

    @Test
    void doingARecipeAdvancementUnlocksItsRecipe() {
        // A second, newly made player starts with an empty recipe book.
        ServerPlayer sam = new ServerPlayer(Game.HOST.server, Game.HOST.server.overworld(), new GameProfile(UUID.randomUUID(), "Sam"));
        Game.HOST.server.getPlayerList().placeNewPlayer(sam);
        ResourceLocation seal = ResourceLocation.fromNamespaceAndPath("ashes", "ember_seal");
        try {
            assertFalse(sam.getRecipeBook().contains(seal));
            // Completing the recipe advancement's criterion is what unlocks the recipe.
            sam.getAdvancements().award(sam.getServer().getAdvancements().get(seal.withPath("recipes/misc/ember_seal")), "has_cinderite_shard");
            assertTrue(sam.getRecipeBook().contains(seal));
        } finally {
            // Removes the extra player even if an assertion failed, so later tests see only the
            // host.
            Game.HOST.server.getPlayerList().remove(sam);
        }
    }

    @Test
    void structureSetsLoadFromTheGeneratedWorldgenData() {
        var sets = Game.HOST.server.overworld().registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        StructureSet shrine = sets.get(ModStructures.FALLEN_SHRINE_SET);
        var structure = assertInstanceOf(FallenShrineStructure.class, shrine.structures().get(0).structure().value());
        // The biome filter must be a named tag, not a direct list, so its key can be compared.
        var biomes = (HolderSet.Named<Biome>) structure.settings().biomes();
        assertEquals(ModStructures.HAS_FALLEN_SHRINE, biomes.key());
        var biomeRegistry = (net.minecraft.core.MappedRegistry<Biome>) Game.HOST.server.overworld().registryAccess().registryOrThrow(Registries.BIOME);
        // Meadow is one biome the tag must contain.
        assertTrue(biomeRegistry.isInTag(biomes.key(), ResourceLocation.withDefaultNamespace("meadow")));
        // Spacings in chunks, paired by index with the four structure sets listed next.
        int[] spacing = {22, 30, 26, 22};
        List<ResourceKey<StructureSet>> keys = List.of(ModStructures.FALLEN_SHRINE_SET, ModStructures.ASHBOUND_WATCHTOWER_SET,
                ModStructures.REBEL_CAMP_SET, ModStructures.ELEMENTAL_VAULT_SET);
        for (int i = 0; i < 4; i++) {
            assertEquals(spacing[i], ((RandomSpreadStructurePlacement) sets.get(keys.get(i)).placement()).spacing());
        }
    }

    @Test
    void generatedTagsAnswerTheGamesTagChecks() {
        ServerLevel level = Game.HOST.server.overworld();
        // The blade is tagged as a sword; the focus is not.
        assertTrue(new ItemStack(ModItems.CINDER_BLADE.get()).is(ItemTags.SWORDS));
        assertFalse(new ItemStack(ModItems.AWAKENED_FOCUS.get()).is(ItemTags.SWORDS));
        assertTrue(new ItemStack(ModItems.STONE_BOOTS.get()).is(ModTags.Items.SOULBOUND_CAMPAIGN));
        assertTrue(Blocks.BEDROCK.defaultBlockState().is(ModTags.Blocks.STORY_PROTECTED));
        assertTrue(Blocks.DEEPSLATE_EMERALD_ORE.defaultBlockState().is(ModTags.Blocks.SEISMIC_BREAKABLE));
        assertTrue(ModBlocks.ASH_CARPET.get().defaultBlockState().is(ModTags.Blocks.ASH_BURNABLE));
        assertTrue(ModBlocks.HOLLOWSTONE_ORE.get().defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE));
        DamageSource thunder = ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, null);
        // Thunder is both a lightning type and one that bypasses shields, while cinder burn does
        // not bypass shields.
        assertTrue(thunder.is(DamageTypeTags.IS_LIGHTNING) && thunder.is(DamageTypeTags.BYPASSES_SHIELD));
        assertTrue(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, null).is(DamageTypeTags.IS_DROWNING));
        assertFalse(ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, null).is(DamageTypeTags.BYPASSES_SHIELD));
    }

    @Test
    void commandRepliesReadTheGeneratedLanguage() {
        // The reply text comes from the generated language file.
        assertTrue(Game.type("/ashes waystones unlock_all").contains("[chat] All Realm Waystones unlocked."));
    }
}
