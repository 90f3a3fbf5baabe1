/*
 * Checks that enemy soldiers and trail effects appear where the forced campaign act calls for
 * them: an ambush in the overworld during the air act, patrols on the drowned_mercy isle during
 * the water act, and a particle trail to Orrin before the first citadel mission. Each test first
 * types a reset and an act, then ticks the host server until soldiers appear or a tick limit runs
 * out. The soldier lookup, kill and data helpers all act on the live host player, so every
 * assertion sees server state as it stands. Tests discard the soldiers they leave behind, so later
 * tests start with empty ground.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.ModNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CampaignPatrolTest {

    /** Closes any dialogue an earlier test left open, as the client does, then types the lines. */
    private static void type(String... lines) {
        // The single tick between the close packet and the commands lets the server handle the
        // close before any command runs.
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        Game.HOST.tick();
        Game.type(lines);
    }

    private static PlayerCampaignData data() {
        // Fetched again on every call, so each assertion reads whatever the last reset, kill or
        // tick left in the saved campaign.
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    private static List<AshboundSoldierEntity> soldiersNear(BlockPos center) {
        // Inflating the one-block box by 64 on every side gives a cube 129 blocks wide around
        // center. Only living soldiers match, so killed or discarded ones drop out at once.
        return Game.HOST.player.serverLevel().getEntitiesOfClass(AshboundSoldierEntity.class, new AABB(center).inflate(64),
                AshboundSoldierEntity::isAlive);
    }

    private static void kill(AshboundSoldierEntity soldier) {
        // A player attack, unlike discard(), goes through the death path with the player as the
        // source, and 10000 damage ends any soldier in one hit. This lets kill-counting code see
        // the kill.
        soldier.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 10000f);
    }

    @Test
    void riftAmbushFindsAPlayerLingeringInTheOverworld() {
        type("/ashes reset", "/ashes setact ACT3_AIR");
        ServerLevel overworld = Game.HOST.server.overworld();
        // Lays a 41 by 41 stone floor at y 63, centred on x and z 300, so the player teleported to
        // y 64 stands on it instead of falling.
        for (int x = 280; x <= 320; x++) {
            for (int z = 280; z <= 320; z++) {
                overworld.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        Game.HOST.player.teleportTo(overworld, 300.5, 64, 300.5, 0, 0);
        BlockPos here = Game.HOST.player.blockPosition();
        int mark = Game.mark();
        // Waits at most 40000 ticks, about 33 minutes of game time at 20 ticks a second. The loop
        // ends on the first tick that finds any living soldier in range.
        for (int i = 0; i < 40000 && soldiersNear(here).isEmpty(); i++) {
            // Kept at noon, so no natural night scout comes before the ambush.
            overworld.setDayTime(6000);
            Game.HOST.tick();
        }
        List<AshboundSoldierEntity> scouts = soldiersNear(here);
        assertEquals(3, scouts.size());
        // Every scout must stand between 8 and 17 blocks from the player, so the party forms
        // around the player and not on top of them.
        assertTrue(scouts.stream().allMatch(s -> s.distanceTo(Game.HOST.player) >= 8 && s.distanceTo(Game.HOST.player) <= 17));
        assertTrue(Game.since(mark).contains("[actionbar] The air scorches—a Muzzled hunting party warps in!"));
        // They are discarded rather than killed, so no kill tally changes for the tests that
        // follow.
        scouts.forEach(AshboundSoldierEntity::discard);
    }

    @Test
    void drownedMercyPatrolsSpawnAndKillsCountForTheIsle() {
        type("/ashes reset", "/ashes setact ACT2_WATER", "/ashes tp water");
        BlockPos isle = new BlockPos(1500, 100, 0);
        // Clears soldiers that earlier tests left near the isle, so the wait below counts only
        // fresh spawns.
        soldiersNear(isle).forEach(AshboundSoldierEntity::discard);
        for (int i = 0; i < 100 && soldiersNear(isle).isEmpty(); i++) {
            Game.HOST.tick();
        }
        List<AshboundSoldierEntity> scouts = soldiersNear(isle);
        assertFalse(scouts.isEmpty());
        // A patrol has one or two scouts. The wait above stops as soon as the first one exists.
        assertTrue(scouts.size() <= 2);
        kill(scouts.getFirst());
        // One player kill after a reset puts the drowned_mercy tally at exactly 1.
        assertEquals(1, data().getIslandKills("drowned_mercy"));
        soldiersNear(isle).forEach(AshboundSoldierEntity::discard);
    }

    @Test
    void quotaKillSweepsTheIslesLeftoverPatrol() {
        type("/ashes reset", "/ashes setact ACT2_WATER", "/ashes tp water");
        BlockPos isle = new BlockPos(1500, 100, 0);
        // Ticks until two scouts are present, or for up to 200 ticks.
        for (int i = 0; i < 200 && soldiersNear(isle).size() < 2; i++) {
            Game.HOST.tick();
        }
        // Setting the tally to 9 makes the next kill the tenth. The assertions then show that
        // reaching 10 removes the rest of the patrol, so the area is empty without the test
        // discarding anything.
        data().setIslandKills("drowned_mercy", 9);
        List<AshboundSoldierEntity> scouts = soldiersNear(isle);
        kill(scouts.getFirst());
        assertEquals(10, data().getIslandKills("drowned_mercy"));
        assertTrue(soldiersNear(isle).isEmpty());
    }

    @Test
    void orrinTrailLeadsToTheFirstCitadelMissionOnce() {
        type("/ashes reset", "/ashes setact ACT1_FIRE", "/ashes tp citadel", "/ashes rebuild citadel");
        // Both objectives are written straight into the data, so the trail's preconditions hold
        // without playing the tutorial or the ambush.
        data().completeObjective("fire_tutorial_done");
        data().completeObjective("cinder_ambush_cleared");
        // getFirst throws if the citadel rebuild placed no Orrin within 72 blocks of the player.
        OrrinNpc orrin = Game.HOST.player.serverLevel().getEntitiesOfClass(OrrinNpc.class, Game.HOST.player.getBoundingBox().inflate(72)).getFirst();
        ServerLevel isles = Game.HOST.player.serverLevel();
        // A rise in the level's particle count over eight ticks shows the trail is drawn while the
        // player is still far from Orrin. The next assertion shows that no dialogue opens at that
        // distance.
        int before = isles.particleCalls;
        for (int i = 0; i < 8; i++) {
            Game.HOST.tick();
        }
        assertTrue(isles.particleCalls > before);
        assertFalse(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        // Standing two blocks from Orrin is close enough for one tick to open his dialogue.
        Game.HOST.player.teleportTo(isles, orrin.getX() + 2, orrin.getY(), orrin.getZ(), 0, 0);
        Game.HOST.tick();
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        // Closing it without an answer does not bring it back while standing there.
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        Game.HOST.tick();
        assertFalse(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
    }
}
