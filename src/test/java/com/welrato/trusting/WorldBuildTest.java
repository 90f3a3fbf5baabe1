/*
 * Checks the structures and NPCs that the isles placed in the Floating Isles dimension contain,
 * driven by "/ashes" commands typed through Game. visit clears the Orrin-defeated flag, resets the
 * campaign, rebuilds one isle and teleports there. The helpers then search around that isle's
 * spawn position: near finds entities, find finds one block within two layers of spawn height, and
 * scan groups every "ashes" block over a taller range. shrineIds and pedestal read block entities
 * from scan's results. settle dismisses cutscenes and closes dialogue after each test.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.block.BossSealPedestalBlockEntity;
import com.welrato.trusting.block.MemoryShrineBlockEntity;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.HearthVillagerNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.world.FloatingIslesDimension.IsleId;
import com.welrato.trusting.world.IslandBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldBuildTest {

    private static ServerLevel isles() {
        return Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY);
    }

    /** Rebuilds the isle, as the rebuild command does, and visits it with a fresh campaign. */
    private static ServerLevel visit(String isle) {
        // The flag is cleared on the server-wide saved data before the commands run, so reset and
        // rebuild start from it unset.
        CampaignSavedData.get(Game.HOST.server).setOrrinDefeated(false);
        // The rebuild comes before the teleport, so the visit lands on freshly placed blocks.
        Game.type("/ashes reset", "/ashes rebuild " + isle, "/ashes tp " + isle);
        return isles();
    }

    private static <T extends Entity> List<T> near(Class<T> type, IsleId isle, double r) {
        // The one-block box at spawn is inflated by r in every direction, vertical included.
        return isles().getEntitiesOfClass(type, new AABB(isle.getSpawnPos()).inflate(r));
    }

    /** Every position within r blocks of the isle spawn (y from -2 to +2) holding the block. */
    private static List<BlockPos> find(IsleId isle, Block block, int r) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos c = isle.getSpawnPos();
        // betweenClosed hands out one reused mutable position, so immutable() is needed before
        // storing; without it every stored entry would change as the loop moves on.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -2, -r), c.offset(r, 2, r))) {
            if (isles().getBlockState(p).is(block)) found.add(p.immutable());
        }
        return found;
    }

    /** The mod's blocks within r blocks of the isle spawn (y from -30 to +25), by block. */
    private static Map<Block, List<BlockPos>> scan(IsleId isle, int r) {
        Map<Block, List<BlockPos>> found = new HashMap<>();
        BlockPos c = isle.getSpawnPos();
        // The range is 2r+1 square and 56 high; r = 70 means 141×141×56, about 1.1 million block
        // lookups.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -30, -r), c.offset(r, 25, r))) {
            Block block = isles().getBlockState(p).getBlock();
            // Only blocks whose registry namespace is "ashes" are kept, so vanilla terrain never
            // enters the map.
            if (BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("ashes")) {
                found.computeIfAbsent(block, b -> new ArrayList<>()).add(p.immutable());
            }
        }
        return found;
    }

    private static int count(Map<Block, List<BlockPos>> found, Block block) {
        // A block never found counts as 0 rather than throwing.
        return found.getOrDefault(block, List.of()).size();
    }

    private static Set<String> shrineIds(Map<Block, List<BlockPos>> found) {
        // A TreeSet drops duplicate ids, so two shrines with the same id still compare equal to a
        // one-element Set.of.
        Set<String> ids = new TreeSet<>();
        for (BlockPos p : found.getOrDefault(ModBlocks.MEMORY_SHRINE.get(), List.of())) {
            if (isles().getBlockEntity(p) instanceof MemoryShrineBlockEntity be) ids.add(be.getShrineId());
        }
        return ids;
    }

    private static boolean pedestal(Map<Block, List<BlockPos>> found, String id) {
        for (BlockPos p : found.getOrDefault(ModBlocks.BOSS_SEAL_PEDESTAL.get(), List.of())) {
            // Positions without a pedestal block entity fail the pattern match and are skipped.
            if (isles().getBlockEntity(p) instanceof BossSealPedestalBlockEntity be && be.getIslandId().equals(id)) return true;
        }
        return false;
    }

    /** Drops queued cutscenes and closes any dialogue, so the next test starts clear. */
    @AfterEach
    void settle() {
        CutsceneOverlay.dismiss();
        // The close packet and cleared screen are followed by one tick, so both take effect before
        // the next test.
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        Game.HOST.client.setScreen(null);
        Game.HOST.tick();
    }

    @Test
    void builtIsleIsMarkedAndNotRebuiltButRebuildCommandRestoresIt() {
        ServerLevel isles = visit("citadel");
        // The citadel is recorded as built under "rebel_citadel".
        assertTrue(CampaignSavedData.get(Game.HOST.server).isIslandBuilt("rebel_citadel"));
        BlockPos lantern = new BlockPos(518, 121, 2);
        // With the lantern removed, a plain teleport leaves it gone, since a built isle is not
        // placed again; only the rebuild command restores it, and still with exactly one Orrin.
        isles.setBlockAndUpdate(lantern, Blocks.AIR.defaultBlockState());
        Game.type("/ashes tp citadel");
        assertTrue(isles.getBlockState(lantern).isAir());
        Game.type("/ashes rebuild citadel");
        assertTrue(isles.getBlockState(lantern).is(ModBlocks.UNLIT_LANTERN.get()));
        assertEquals(1, near(OrrinNpc.class, IsleId.REBEL_CITADEL, 80).size());
    }

    @Test
    void crownPrisonIsPlacedAgainOnEveryVisit() {
        ServerLevel isles = visit("sky");
        BlockPos cell = new BlockPos(2994, 122, 61);
        // Unlike the citadel, the sky prison cell comes back on a plain teleport, as a shrine with
        // id "prison_ren_cell".
        isles.setBlockAndUpdate(cell, Blocks.AIR.defaultBlockState());
        Game.type("/ashes tp sky");
        assertTrue(isles.getBlockEntity(cell) instanceof MemoryShrineBlockEntity be && be.getShrineId().equals("prison_ren_cell"));
    }

    @Test
    void hearthVillageHasItsLanternCratesWaystoneAndVillagers() {
        ServerLevel isles = visit("hearth");
        assertTrue(isles.getBlockState(new BlockPos(4, 101, 3)).is(ModBlocks.UNLIT_LANTERN.get()));
        // The lantern block is placed with LIT false.
        assertFalse(isles.getBlockState(new BlockPos(4, 101, 3)).getValue(BlockStateProperties.LIT));
        Map<Block, List<BlockPos>> found = scan(IsleId.HEARTH_VILLAGE, 30);
        assertEquals(2, count(found, ModBlocks.HEARTH_CRATE.get()));
        assertEquals(1, count(found, ModBlocks.LANTERN_WAYSTONE.get()));
        Set<String> roles = new TreeSet<>();
        near(HearthVillagerNpc.class, IsleId.HEARTH_VILLAGE, 60).forEach(v -> roles.add(v.getNpcRole()));
        assertEquals(Set.of("BREAD_RECEIVER", "CRATE_RECEIVER", "VILLAGE_ELDER"), roles);
    }

    @Test
    void hearthCaveHasItsStairsShrineAndOneYoungOrrinAndDax() {
        CampaignSavedData.get(Game.HOST.server).setOrrinDefeated(false);
        // Skips visit: the last line the teleport prints must name (4, 100, -15).
        Game.type("/ashes reset");
        List<String> out = Game.type("/ashes tp hearth_cave");
        assertTrue(out.get(out.size() - 1).contains("(4, 100, -15)"), out.toString());
        ServerLevel isles = isles();
        assertTrue(isles.getBlockState(new BlockPos(4, 99, -14)).is(Blocks.STONE_BRICK_STAIRS));
        assertTrue(isles.getBlockEntity(new BlockPos(4, 90, 4)) instanceof MemoryShrineBlockEntity be && be.getShrineId().equals("hearth_cave"));

        // A second Orrin is added 30 blocks off; the next teleport must leave only the young
        // prologue Orrin in the box and mark the extra removed.
        OrrinNpc extra = new OrrinNpc(com.welrato.trusting.registry.ModEntities.ORRIN_NPC.get(), isles);
        extra.moveTo(30.5, 100, 30.5);
        isles.addFreshEntity(extra);
        Game.type("/ashes tp hearth_cave");
        List<OrrinNpc> orrins = isles.getEntitiesOfClass(OrrinNpc.class, new AABB(-35, 70, -35, 42, 130, 35));
        assertEquals(1, orrins.size());
        assertTrue(orrins.get(0).isYoungPrologue());
        assertTrue(extra.isRemoved());
        List<DaxNpc> daxes = isles.getEntitiesOfClass(DaxNpc.class, new AABB(IslandBuilder.HEARTH_CAVE_CHAMBER_CENTER).inflate(12));
        assertEquals(1, daxes.size());
        assertTrue(daxes.get(0).isYoungPrologue());
    }

    @Test
    void hearthTimelineChars_GildsAndBrightensTheVillage() {
        // In act one the mode is "charred": ash carpet within 28 blocks, soul soil within 40, and
        // no villagers.
        Game.type("/ashes reset", "/ashes setact act1_fire", "/ashes tp hearth");
        assertEquals("charred", CampaignSavedData.get(Game.HOST.server).getHearthTimelineMode());
        assertFalse(find(IsleId.HEARTH_VILLAGE, ModBlocks.ASH_CARPET.get(), 28).isEmpty());
        assertFalse(find(IsleId.HEARTH_VILLAGE, Blocks.SOUL_SOIL, 40).isEmpty());
        assertTrue(near(HearthVillagerNpc.class, IsleId.HEARTH_VILLAGE, 60).isEmpty());

        // Under ended_golden_lie the square is gilded, the block at (2, 100, 6) is lit, one Sera
        // stands within 10 blocks and the ash carpet is gone.
        Game.type("/ashes setact ended_golden_lie", "/ashes tp hearth");
        ServerLevel isles = isles();
        assertTrue(isles.getBlockState(new BlockPos(0, 100, 4)).is(Blocks.GOLD_BLOCK));
        assertTrue(isles.getBlockState(new BlockPos(2, 100, 6)).getValue(BlockStateProperties.LIT));
        assertEquals(1, near(SeraNpc.class, IsleId.HEARTH_VILLAGE, 10).size());
        assertTrue(find(IsleId.HEARTH_VILLAGE, ModBlocks.ASH_CARPET.get(), 28).isEmpty());

        // A reset with no act set gives "bright" mode with three villagers and no Sera.
        Game.type("/ashes reset", "/ashes tp hearth");
        assertEquals("bright", CampaignSavedData.get(Game.HOST.server).getHearthTimelineMode());
        assertEquals(3, near(HearthVillagerNpc.class, IsleId.HEARTH_VILLAGE, 60).size());
        assertTrue(near(SeraNpc.class, IsleId.HEARTH_VILLAGE, 60).isEmpty());
    }

    @Test
    void rebelCitadelHasItsCrewLanternCratesAndWaystone() {
        visit("citadel");
        Set<String> roles = new TreeSet<>();
        near(HearthVillagerNpc.class, IsleId.REBEL_CITADEL, 80).forEach(v -> roles.add(v.getNpcRole()));
        assertEquals(Set.of("CITADEL_FORGE_MASTER", "CITADEL_LAMPLIGHTER", "CITADEL_REFUGEE", "CITADEL_SCOUT"), roles);
        assertEquals(1, near(OrrinNpc.class, IsleId.REBEL_CITADEL, 80).size());
        assertEquals(1, near(DaxNpc.class, IsleId.REBEL_CITADEL, 80).size());
        assertEquals(1, near(SeraNpc.class, IsleId.REBEL_CITADEL, 80).size());
        // Blocks are scanned within 40 of spawn, while the crew is counted within 80.
        Map<Block, List<BlockPos>> found = scan(IsleId.REBEL_CITADEL, 40);
        assertEquals(1, count(found, ModBlocks.UNLIT_LANTERN.get()));
        assertEquals(2, count(found, ModBlocks.HEARTH_CRATE.get()));
        assertEquals(1, count(found, ModBlocks.LANTERN_WAYSTONE.get()));
    }

    @Test
    void cinderReachHasItsShrineBarriersOrePedestalAndSera() {
        visit("fire");
        Map<Block, List<BlockPos>> found = scan(IsleId.CINDER_REACH, 70);
        assertEquals(Set.of("shrine_fire"), shrineIds(found));
        assertTrue(count(found, ModBlocks.ASH_BARRIER.get()) > 0);
        assertTrue(count(found, ModBlocks.CINDERITE_ORE.get()) > 0);
        assertTrue(pedestal(found, "cinder_reach"));
        assertEquals(1, near(SeraNpc.class, IsleId.CINDER_REACH, 90).size());
        assertEquals(2, near(com.welrato.trusting.entity.npc.TrainingDummyEntity.class, IsleId.CINDER_REACH, 90).size());
    }

    @Test
    void drownedMercyAndHollowstoneHaveTheirShrinesOresAndPedestals() {
        // Both isles are checked in one test; the second visit resets the campaign before
        // rebuilding hollowstone.
        visit("water");
        Map<Block, List<BlockPos>> found = scan(IsleId.DROWNED_MERCY, 70);
        assertEquals(Set.of("shrine_water"), shrineIds(found));
        assertTrue(count(found, ModBlocks.TIDEPEARL_CLUSTER.get()) > 0);
        assertEquals(1, count(found, ModBlocks.WATER_GATE_SWITCH.get()));
        assertTrue(pedestal(found, "drowned_mercy"));

        visit("earth");
        found = scan(IsleId.HOLLOWSTONE, 70);
        assertEquals(Set.of("shrine_earth"), shrineIds(found));
        assertTrue(count(found, ModBlocks.HOLLOWSTONE_ORE.get()) > 0);
        assertTrue(pedestal(found, "hollowstone"));
    }

    @Test
    void windlessHeightsHasSeraCrystalsAndItsPedestal() {
        visit("air");
        assertEquals(1, near(SeraNpc.class, IsleId.WINDLESS_HEIGHTS, 80).size());
        Map<Block, List<BlockPos>> found = scan(IsleId.WINDLESS_HEIGHTS, 60);
        assertTrue(count(found, ModBlocks.ZEPHYR_CRYSTAL_BLOCK.get()) > 0);
        assertTrue(pedestal(found, "windless_heights"));
        assertEquals(1, count(found, ModBlocks.LANTERN_WAYSTONE.get()));
    }

    @Test
    void crownOfSkyHasItsCathedralShrinesMaskedCinderAndSupplies() {
        // Cinder bosses already in the dimension are discarded first, so the count of 1 reflects
        // only this visit.
        isles().getAllEntities().forEach(e -> {
            if (e instanceof CinderBossEntity) e.discard();
        });
        ServerLevel isles = visit("sky");
        Map<Block, List<BlockPos>> found = scan(IsleId.CROWN_OF_SKY, 70);
        assertEquals(Set.of("prison_ren_cell", "shrine_sky"), shrineIds(found));
        assertTrue(count(found, ModBlocks.BURNT_LANTERN.get()) > 0);
        List<CinderBossEntity> cinders = near(CinderBossEntity.class, IsleId.CROWN_OF_SKY, 80);
        assertEquals(1, cinders.size());
        assertTrue(cinders.get(0).isMasked());
        // The supply chest at (2997, 150, -5) must hold something in slot 0.
        assertTrue(isles.getBlockEntity(new BlockPos(2997, 150, -5)) instanceof ChestBlockEntity chest && !chest.getItem(0).isEmpty());
    }

    @Test
    void nightOfHearthRaisesTheWarshipOverTheVillage() {
        Game.type("/ashes reset", "/ashes prologue", "/ashes dialogue hearth_dax_secret_after");
        // Picks option 0 of the node the command opened, as a client packet; one tick later the
        // warship planks and blackstone stand at (0, 112, -54) and (0, 111, -54), and the village
        // lantern at (4, 101, 3) is burnt.
        ModNetwork.sendToServer(new com.welrato.trusting.network.C2SDialogueChoicePacket("hearth_dax_secret_after", 0));
        Game.ticks(1);
        ServerLevel isles = isles();
        assertTrue(isles.getBlockState(new BlockPos(0, 112, -54)).is(Blocks.DARK_OAK_PLANKS));
        assertTrue(isles.getBlockState(new BlockPos(0, 111, -54)).is(Blocks.BLACKSTONE));
        assertTrue(isles.getBlockState(new BlockPos(4, 101, 3)).is(ModBlocks.BURNT_LANTERN.get()));
    }
}
