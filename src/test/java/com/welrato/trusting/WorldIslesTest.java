/*
 * Drives the booted game through chat commands and ticks to check how the floating isles dimension
 * handles travel, falls, deaths and movement limits. Each test starts with /ashes commands that
 * reset or set campaign progress and teleport the host player, then moves or hurts the player and
 * reads back position, health, effects, saved campaign data or the captured output lines. The
 * helpers read the isles level, the player's campaign record and the inventory from the shared
 * Game.HOST, so every test acts on the same player and world in turn. The @AfterEach step clears
 * cutscenes, dialogue and screens so UI left open by one test can't block the next.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldIslesTest {


    /**
     * Looks the isles level up on the running server each call, so tests always act on the level
     * the host player is teleported into.
     */
    private static ServerLevel isles() {
        return Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY);
    }

    /**
     * Fetches the host player's campaign record by UUID, creating it if absent, so tests can read
     * or change story state directly alongside the commands.
     */
    private static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    /**
     * Scans every slot of the player's inventory container and is true as soon as one stack is the
     * given item.
     */
    private static boolean holds(Item item) {
        for (int i = 0; i < Game.HOST.player.getInventory().getContainerSize(); i++) {
            if (Game.HOST.player.getInventory().getItem(i).is(item)) return true;
        }
        return false;
    }

    /** Drops queued cutscenes and closes any dialogue, so the next test starts clear. */
    @AfterEach
    void settle() {
        CutsceneOverlay.dismiss();
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        Game.HOST.client.setScreen(null);
        // One tick lets the close request and screen change take effect before the next test runs.
        Game.HOST.tick();
    }

    @Test
    void tpToAnIsleLandsOnItsSpawnAndRecordsIt() {
        // Resetting first means the last-isle record checked below can only come from this
        // teleport.
        Game.type("/ashes reset");
        List<String> out = Game.type("/ashes tp fire");
        // Only the final output line is checked, since earlier lines may come from the reset or
        // the travel.
        assertEquals("[chat] Teleported to Act 1: Cinder Reach.", out.get(out.size() - 1));
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, Game.HOST.player.level().dimension());
        // The fire isle's spawn is expected at exactly (1000, 100, 0), the block the player's feet
        // occupy.
        assertEquals(new BlockPos(1000, 100, 0), Game.HOST.player.blockPosition());
        assertEquals("cinder_reach", data().getLastIsleId());
    }

    @Test
    void brokenSpawnGetsAPadBeforeTheTeleport() {
        // Travelling there first makes sure the Hollowstone spawn area exists in the isles level
        // before its blocks are changed.
        Game.type("/ashes reset", "/ashes tp earth");
        ServerLevel isles = isles();
        BlockPos spawn = FloatingIslesDimension.IsleId.HOLLOWSTONE.getSpawnPos();
        // Breaks the spawn: lava replaces the floor and stone fills the block the player would
        // stand in.
        isles.setBlockAndUpdate(spawn.below(), Blocks.LAVA.defaultBlockState());
        isles.setBlockAndUpdate(spawn, Blocks.STONE.defaultBlockState());
        // Leaving and coming back forces a new teleport onto the broken spawn, which is expected
        // to lay a deepslate brick pad and clear the spawn block before placing the player.
        Game.type("/ashes tp overworld", "/ashes tp earth");
        assertEquals(Blocks.DEEPSLATE_BRICKS, isles.getBlockState(spawn.below()).getBlock());
        assertTrue(isles.getBlockState(spawn).isAir());
        assertEquals(spawn, Game.HOST.player.blockPosition());
    }

    @Test
    void unknownIsleIsRefused() {
        // A known starting isle makes it possible to prove the refused command left the player
        // where it was.
        Game.type("/ashes tp hearth");
        List<String> out = Game.type("/ashes tp atlantis");
        // The refusal only has to name the unknown isle somewhere in the output; the output list
        // is printed if it does not.
        assertTrue(out.stream().anyMatch(l -> l.contains("atlantis")), out.toString());
        assertEquals(FloatingIslesDimension.IsleId.HEARTH_VILLAGE.getSpawnPos(), Game.HOST.player.blockPosition());
    }

    @Test
    void overworldReturnGoesToTheWorldSpawnSurface() {
        Game.type("/ashes reset", "/ashes tp citadel");
        // Clearing the respawn point makes the world spawn, not a bed, the expected landing place.
        Game.HOST.player.setRespawnPosition(Level.OVERWORLD, null, 0f, false, false);
        List<String> out = Game.type("/ashes tp overworld");
        assertEquals(Level.OVERWORLD, Game.HOST.player.level().dimension());
        BlockPos spawn = Game.HOST.server.overworld().getSharedSpawnPos();
        assertEquals(spawn.getX(), Game.HOST.player.blockPosition().getX());
        assertEquals(spawn.getZ(), Game.HOST.player.blockPosition().getZ());
        // Being at or above sea level shows the player was put on the surface rather than at an
        // underground height.
        assertTrue(Game.HOST.player.getY() >= Game.HOST.server.overworld().getSeaLevel(), "y " + Game.HOST.player.getY());
        assertEquals("overworld", data().getLastIsleId());
        assertTrue(out.contains("[chat] Returned to Overworld Home. Hold Wayfarer Lantern (2s) anytime to return to the Shattered Realms!"), out.toString());
    }

    @Test
    void overworldReturnPrefersTheBedButNotABlockedOne() {
        ServerLevel overworld = Game.HOST.server.overworld();
        // Stone under (40, 70, 40) gives the bed position a floor so it counts as a place to
        // stand.
        BlockPos bed = new BlockPos(40, 70, 40);
        overworld.setBlockAndUpdate(bed.below(), Blocks.STONE.defaultBlockState());
        Game.HOST.player.setRespawnPosition(Level.OVERWORLD, bed, 0f, false, false);
        Game.type("/ashes tp hearth", "/ashes tp overworld");
        assertEquals(bed, Game.HOST.player.blockPosition());

        // With stone in the bed block and the one above, the expected landing moves up two blocks
        // to (40, 72, 40), the nearest spot with two free blocks.
        overworld.setBlockAndUpdate(bed, Blocks.STONE.defaultBlockState());
        overworld.setBlockAndUpdate(bed.above(), Blocks.STONE.defaultBlockState());
        Game.type("/ashes tp hearth", "/ashes tp overworld");
        assertEquals(bed.above(2), Game.HOST.player.blockPosition());
        // Clears the bed again so later tests return to the world spawn.
        Game.HOST.player.setRespawnPosition(Level.OVERWORLD, null, 0f, false, false);
    }

    @Test
    void fallingOffAnIsleRespawnsAtItsCheckpointHealed() {
        // Setting act 2 before teleporting makes Drowned Mercy the isle whose checkpoint applies.
        Game.type("/ashes reset", "/ashes setact act2_water", "/ashes tp water");
        Game.HOST.player.setHealth(3f);
        Game.HOST.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
        // y 40 is far below the water isle's spawn, so one tick there is expected to count as
        // falling off.
        Game.HOST.player.setPos(1520.5, 40, 10.5);
        List<String> out = Game.ticks(1);
        assertEquals(FloatingIslesDimension.IsleId.DROWNED_MERCY.getSpawnPos(), Game.HOST.player.blockPosition());
        assertEquals(Game.HOST.player.getMaxHealth(), Game.HOST.player.getHealth());
        assertFalse(Game.HOST.player.hasEffect(MobEffects.WEAKNESS));
        // Amplifier 4 is resistance level V, expected to be given on respawn.
        assertEquals(4, Game.HOST.player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[actionbar]") && l.contains("Drowned Mercy")), out.toString());
    }

    @Test
    void anEpilogueDeathAtTheHearthKeepsItsEndingsTimeline() {
        Game.type("/ashes reset", "/ashes setact epilogue");
        data().setStoryChoice("ending_route", "ending_a");
        Game.type("/ashes tp hearth");
        // 1000 damage of the fell-out-of-world kind kills at any health, so the death path runs
        // rather than a plain hurt.
        Game.HOST.player.hurt(Game.HOST.player.damageSources().fellOutOfWorld(), 1000);
        Game.ticks(1);
        assertEquals("relit", CampaignSavedData.get(Game.HOST.server).getHearthTimelineMode());
    }

    @Test
    void checkpointResetsALoneBossFight() {
        // The arena spans 80 blocks in each direction from the Cinder Reach spawn, wide enough to
        // catch the boss spawned near the player.
        AABB arena = new AABB(FloatingIslesDimension.IsleId.CINDER_REACH.getSpawnPos()).inflate(80);
        Game.type("/ashes reset", "/ashes setact act1_fire", "/ashes tp fire");
        // Leftover bosses are discarded so that get(0) below can only find the one this test
        // spawns.
        isles().getEntitiesOfClass(AbstractElementalBoss.class, arena).forEach(AbstractElementalBoss::discard);
        // Other players are moved to (0.5, 101, 0.5), far outside the arena, so the fight counts
        // as a lone one.
        isles().players().stream().filter(p -> p != Game.HOST.player).forEach(p -> p.setPos(0.5, 101, 0.5));
        Game.type("/ashes spawnboss emberwarden");
        AbstractElementalBoss boss = isles().getEntitiesOfClass(AbstractElementalBoss.class, arena).get(0);
        boss.setHealth(10f);
        // Dropping the player to y 40 under the fire isle triggers the checkpoint, which is
        // expected to bring the wounded boss back to full health.
        Game.HOST.player.setPos(1000.5, 40, 0.5);
        Game.ticks(1);
        // The boss is removed before the assertion so it can't linger into later tests even if the
        // check fails; discarding leaves its health readable.
        boss.discard();
        assertEquals(boss.getMaxHealth(), boss.getHealth());
    }

    @Test
    void hearthCaveIsTheCheckpointOnceTheChoresAreDone() {
        Game.type("/ashes reset", "/ashes prologue", "/ashes tp hearth_cave");
        // Completing all three chore objectives is what makes the cave the checkpoint.
        for (String chore : new String[]{"hearth_crate", "hearth_bread", "hearth_lantern"}) {
            data().completeObjective(chore);
        }
        Game.HOST.player.setPos(4.5, 91, 1.5);
        Game.HOST.player.hurt(Game.HOST.player.damageSources().fellOutOfWorld(), 1000f);
        // The expected cave checkpoint is (4, 90, -2), not the spot of the fall at (4, 91, 1).
        assertEquals(new BlockPos(4, 90, -2), Game.HOST.player.blockPosition());
    }

    @Test
    void deathInTheIslesIsCancelledAndRewindsThePrologue() {
        Game.type("/ashes reset", "/ashes prologue", "/ashes tp hearth");
        // Emptying every slot means the holds checks can only pass if the rewind hands the
        // prologue items back.
        for (int i = 0; i < Game.HOST.player.getInventory().getContainerSize(); i++) {
            Game.HOST.player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        Game.HOST.player.setPos(20.5, 101, 20.5);
        Game.HOST.player.hurt(Game.HOST.player.damageSources().fellOutOfWorld(), 1000f);
        // The lethal hit is expected to be cancelled, leaving the player alive at the Hearth
        // Village spawn.
        assertTrue(Game.HOST.player.isAlive());
        assertEquals(FloatingIslesDimension.IsleId.HEARTH_VILLAGE.getSpawnPos(), Game.HOST.player.blockPosition());
        assertTrue(holds(ModItems.PROLOGUE_SPARK.get()) && holds(ModItems.HEARTH_BREAD.get()));
    }

    @Test
    void leavingAGroundedIsleIsPushedBackInsideItsRadius() {
        Game.type("/ashes reset", "/ashes tp hearth");
        Game.HOST.player.setPos(80.5, 101, 0.5);
        Game.ticks(1);
        // Starting 80 blocks out from x 0.5, the player is expected to be put back to 57.4 blocks
        // from it, x 57.9, with velocity pointing back in.
        assertEquals(0.5 + 57.4, Game.HOST.player.getX(), 0.01);
        assertTrue(Game.HOST.player.getDeltaMovement().x < 0);

        // The air isle is expected not to push back, so the x set here stays unchanged after a
        // tick.
        Game.type("/ashes setact act3_air", "/ashes tp air");
        Game.HOST.player.setPos(2580.5, 131, 0.5);
        Game.ticks(1);
        assertEquals(2580.5, Game.HOST.player.getX(), 0.01);
    }

    @Test
    void windlessUpdraftLaunchesTowardTheCentre() {
        Game.type("/ashes reset", "/ashes setact act3_air", "/ashes tp air");
        // y 131 and z -33.5 put the player in the air isle's updraft; positive z movement
        // afterward is toward the centre.
        Game.HOST.player.setPos(2500.5, 131, -33.5);
        Game.ticks(1);
        // The launch sets vertical speed to exactly 1.15.
        assertEquals(1.15, Game.HOST.player.getDeltaMovement().y, 1e-6);
        assertTrue(Game.HOST.player.getDeltaMovement().z > 0.4);
    }

    @Test
    void crownSafetyNetRelaunchesBelowTheCathedral() {
        Game.type("/ashes reset", "/ashes setact act4_sky", "/ashes tp sky");
        // y 138 is below the cathedral on the sky isle, where the safety net gives the same 1.15
        // upward launch.
        Game.HOST.player.setPos(3000.5, 138, -10.5);
        Game.ticks(1);
        assertEquals(1.15, Game.HOST.player.getDeltaMovement().y, 1e-6);
    }

    @Test
    void throneHallAwakensSkyAfterTheFourBossesThenOpensTheIntroOnce() {
        Game.type("/ashes reset", "/ashes setact act3_air", "/ashes tp sky");
        // Galewraith is the last of the four bosses marked done here, with act 3 still current
        // until the throne hall reacts.
        data().completeObjective("boss_galewraith");
        // Cutscenes and screens opened by the teleport are cleared so the dialogue counted below
        // comes only from the throne hall.
        CutsceneOverlay.dismiss();
        Game.HOST.client.setScreen(null);
        Game.HOST.player.setPos(3000.5, 151, 28.5);
        // Over 100 ticks the Cinder dialogue screen must open exactly once, showing the intro is
        // not reopened on each tick.
        List<String> out = Game.ticks(100);
        assertTrue(data().hasElement(ElementType.SKY));
        assertEquals(CampaignAct.ACT4_SKY, data().getCurrentAct());
        assertTrue(data().hasObjective("crown_throne_dialogue"));
        assertEquals(1, out.stream().filter(l -> l.equals("[screen] DialogueScreen Cinder")).count(), out.toString());
    }
}
