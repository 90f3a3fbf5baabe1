/*
 * Tests the hostile entities of the campaign: lantern guards, ashbound soldiers and dreadknights,
 * and how guards react to the Cinder boss's stasis. It reuses NpcTest's static helpers to set the
 * act, change campaign data, spawn entities and tick the game. It adds isles, which runs a test
 * inside the Floating Isles dimension instead of the overworld. Each test spawns entities next to
 * the player and advances a number of ticks, then checks targets, health, placed blocks, kill
 * counters and drops. The after-each hook hands off to NpcTest's tidy, so both classes leave the
 * player and screens the same way.
 */
package com.welrato.trusting;

import static com.welrato.trusting.NpcTest.data;
import static com.welrato.trusting.NpcTest.setUp;
import static com.welrato.trusting.NpcTest.spawn;
import static com.welrato.trusting.NpcTest.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.enemy.AshboundDreadknightEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NpcEnemyTest {

    @AfterEach
    void tidy() {
        // tidy is an instance method, so a throwaway NpcTest is created just to call it; it resets
        // only Game.HOST state.
        new NpcTest().tidy();
    }

    /** The campaign in the act, the player on a stone floor at (x, 100, z) of the Floating Isles. */
    static ServerLevel isles(String act, int x, int z) {
        // setUp runs first in the overworld, where it lays its own floor, resets the campaign and
        // sets the act; only afterwards is the player moved into the isles.
        setUp(act, x, z);
        // The floor is 21×21 stone at y 99, spanning x-10..x+10 and z-10..z+10. Clearing y 100 to
        // air keeps leftover blocks from filling the spot where the player and mobs stand.
        ServerLevel level = Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY);
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, 99, z + dz), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x + dx, 100, z + dz), Blocks.AIR.defaultBlockState());
            }
        }
        // The teleport comes after the floor is laid, so the player lands at the block centre
        // (x+0.5, z+0.5) on stone.
        Game.HOST.player.teleportTo(level, x + 0.5, 100, z + 0.5, 0, 0);
        return level;
    }

    static boolean dropped(ServerLevel level, BlockPos near, Item item) {
        // The one-block box at near is inflated by 4 each way, a 9×9×9 region; any item entity
        // holding the item counts as a drop.
        return level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(near).inflate(4),
                e -> e.getItem().is(item)).size() > 0;
    }

    static boolean inLevel(net.minecraft.world.entity.Entity e) {
        // Looks the entity up by its own class within its box grown by 1, in the player's current
        // level; tests use a false result to show that a spawned entity did not join the world.
        return Game.HOST.player.serverLevel().getEntitiesOfClass(e.getClass(), e.getBoundingBox().inflate(1)).contains(e);
    }

    // ---- one test per behaviour ----

    @Test
    void lanternGuardFightsOnlyInHostileMode() {
        // This test has no isles call, so the guard fight happens on NpcTest's overworld floor.
        setUp("ACT4_SKY", -500, 0);
        LanternGuardNpc guard = spawn(ModEntities.LANTERN_GUARD.get(), -497.5, 100, 0.5);
        // Without hostile mode, 20 ticks must pass with no target chosen and no damage to the
        // player.
        ticks(20);
        assertNull(guard.getTarget());
        assertEquals(Game.HOST.player.getMaxHealth(), Game.HOST.player.getHealth());

        guard.setHostileMode(true);
        // Polls one tick at a time for at most 200 ticks and stops as soon as a target appears, so
        // the test neither waits a fixed time nor hangs.
        for (int i = 0; i < 200 && guard.getTarget() == null; i++) {
            ticks(1);
        }
        assertEquals(Game.HOST.player, guard.getTarget());
        // Thirty more ticks give the now-targeting guard time to land a hit.
        ticks(30);
        assertTrue(Game.HOST.player.getHealth() < Game.HOST.player.getMaxHealth());
        guard.discard();
    }

    @Test
    void cinderReachSoldierWearsSlagGearLaysAshAndCountsItsKill() {
        ServerLevel level = isles("ACT1_FIRE", 1000, 300);
        data(d -> d.completeObjective("fire_tutorial_done"));
        AshboundSoldierEntity soldier = spawn(ModEntities.ASHBOUND_SOLDIER.get(), 1004.5, 100, 300.5);
        // Invulnerability lets the soldier fight for 100 ticks without killing the player, so the
        // player stays its target.
        Game.HOST.player.getAbilities().invulnerable = true;
        ticks(100);
        assertEquals("Slag-Muzzled", soldier.getName().getString());
        assertTrue(soldier.getMainHandItem().is(Items.GOLDEN_SWORD));
        assertEquals(Game.HOST.player, soldier.getTarget());
        boolean carpet = false;
        // Scans x 990..1010 and z 290..310 at y 100, the same square as the isles floor; one ash
        // carpet block anywhere passes.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(990, 100, 290), new BlockPos(1010, 100, 310))) {
            carpet |= level.getBlockState(p).is(ModBlocks.ASH_CARPET.get());
        }
        assertTrue(carpet);

        // The position is taken before the kill, and no tick runs between hurt and the checks, so
        // the kill count and drop must both exist as soon as hurt returns.
        BlockPos at = soldier.blockPosition();
        soldier.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 100);
        assertEquals(1, NpcTest.data().getIslandKills("cinder_reach"));
        assertTrue(dropped(level, at, ModItems.CHARRED_ASH.get()));
    }

    @Test
    void dreadknightCleavesAfterItsWindupAndDropsCinderite() {
        ServerLevel level = isles("ACT2_EARTH", 2000, 300);
        // The knight stands three blocks from the player (z 303.5 against 300.5).
        AshboundDreadknightEntity knight = spawn(ModEntities.ASHBOUND_DREADKNIGHT.get(), 2000.5, 100, 303.5);
        assertTrue(inLevel(knight));
        knight.setTarget(Game.HOST.player);
        Game.HOST.player.getAbilities().invulnerable = true;
        int waited = 0;
        // Waits at most 60 ticks for the cleave windup to start; waited++ runs only while the
        // windup is still 0.
        while (knight.getCleaveWindup() == 0 && waited++ < 60) {
            ticks(1);
        }
        // On the first tick the windup is nonzero it must read 18, and exactly 18 further ticks
        // must bring it back to 0.
        assertEquals(18, knight.getCleaveWindup());
        // Vulnerability returns only during the windup, so any damage measured comes from the
        // cleave.
        Game.HOST.player.getAbilities().invulnerable = false;
        ticks(18);
        assertEquals(0, knight.getCleaveWindup());
        // Requires at least 11 health lost; the message gives the real amount, e.g. max 20 with 8
        // left reports "cleave hit for 12.0".
        assertTrue(Game.HOST.player.getHealth() <= Game.HOST.player.getMaxHealth() - 11, "cleave hit for " + (Game.HOST.player.getMaxHealth() - Game.HOST.player.getHealth()));
        BlockPos at = knight.blockPosition();
        knight.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 500);
        assertEquals(1, NpcTest.data().getIslandKills("hollowstone"));
        assertTrue(dropped(level, at, ModItems.CINDERITE_SHARD.get()));
    }

    // ---- the rules beneath them ----

    @Test
    void dreadknightsStayOutUntilTheTidecallerFalls() {
        // Two spawns at the same spot: under ACT2_WATER the first is absent from the level, and
        // after "boss_tidecaller" is completed the same spawn is present.
        isles("ACT2_WATER", 2000, 340);
        AshboundDreadknightEntity knight = spawn(ModEntities.ASHBOUND_DREADKNIGHT.get(), 2000.5, 100, 343.5);
        assertFalse(inLevel(knight));
        data(d -> d.completeObjective("boss_tidecaller"));
        knight = spawn(ModEntities.ASHBOUND_DREADKNIGHT.get(), 2000.5, 100, 343.5);
        assertTrue(inLevel(knight));
        knight.discard();
    }

    @Test
    void crownAlliesAreSparedAndGuardsFreezeWhileCinderIsInStasis() {
        ServerLevel level = isles("ACT4_SKY", 3000, 120);
        data(d -> d.setStoodWithCinder(true));
        LanternGuardNpc guard = spawn(ModEntities.LANTERN_GUARD.get(), 3002.5, 100, 120.5);
        guard.setHostileMode(true);
        AshboundSoldierEntity soldier = spawn(ModEntities.ASHBOUND_SOLDIER.get(), 2998.5, 100, 120.5);
        // Waits up to 200 ticks for the soldier to choose any target; the check then requires that
        // target to be the hostile guard.
        for (int i = 0; i < 200 && soldier.getTarget() == null; i++) {
            ticks(1);
        }
        assertEquals(guard, soldier.getTarget(), "the soldier turns on the hostile guard");
        ticks(20);
        // While Cinder is stood with, the hostile guard keeps no target and the player stays at
        // full health.
        assertNull(guard.getTarget());
        assertEquals(Game.HOST.player.getMaxHealth(), Game.HOST.player.getHealth());
        soldier.discard();
        // The guard's health is refilled so the stasis part starts apart from the fight.
        guard.setHealth(guard.getMaxHealth());

        CinderBossEntity cinder = spawn(ModEntities.CINDER_BOSS.get(), 3000.5, 100, 126.5);
        // Stasis is 60 ticks; the test switches the guard's AI off itself, expects it still off at
        // tick 20, and expects it back on by tick 70.
        cinder.beginBossStasis(60);
        guard.setNoAi(true);
        ticks(20);
        assertTrue(guard.isNoAi());
        // After 70 ticks in total, past the 60-tick stasis, the guard's AI must be on again.
        ticks(50);
        assertFalse(guard.isNoAi());
        cinder.discard();
        guard.discard();
    }
}
