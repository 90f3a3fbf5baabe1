/*
 * Checks that each element's primary projectile hits the targets the campaign expects, using
 * NpcTest's setup, spawn, tick and command helpers. cast prepares the element, clears cooldowns,
 * faces the player along +z and sends the client's cast packet. It then runs 15 ticks for the
 * projectile to fly. Targets sit a few blocks ahead in +z, and NpcTest's cleanup runs after every
 * test.
 */
package com.welrato.trusting;

import static com.welrato.trusting.NpcTest.data;
import static com.welrato.trusting.NpcTest.setUp;
import static com.welrato.trusting.NpcTest.spawn;
import static com.welrato.trusting.NpcTest.ticks;
import static com.welrato.trusting.NpcTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.block.WaterGateSwitchBlock;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.network.C2SCastAbilityPacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BossProjectileTest {

    @AfterEach
    void tidy() {
        // Reuses NpcTest's cleanup through a new instance, so both test classes leave the world
        // the same way.
        new NpcTest().tidy();
    }

    /** The player, holding the element, casts its primary ability looking along +z as the client sends it. */
    static void cast(ElementType element, ElementType.AbilitySlot slot) {
        // Grants and selects the element directly in campaign data, skipping the shrine flow.
        data(d -> {
            d.unlockElement(element);
            d.setActiveElement(element);
        });
        // resetcd clears cooldowns, so two casts in one test both fire.
        type("/ashes resetcd");
        // Yaw 0 and pitch 0 face level toward +z, where every target is placed.
        Game.HOST.player.moveTo(Game.HOST.player.getX(), Game.HOST.player.getY(), Game.HOST.player.getZ(), 0, 0);
        ModNetwork.sendToServer(new C2SCastAbilityPacket(slot));
        // 15 ticks is the window the projectile has to reach targets about six blocks ahead.
        ticks(15);
    }

    @Test
    void fireBoltBurnsTheSoldierItHitsAndMeltsAshBarriers() {
        ServerLevel level = setUp("ACT1_FIRE", -700, 0);
        // Invulnerability keeps the player alive beside the soldier.
        Game.HOST.player.getAbilities().invulnerable = true;
        // The soldier stands at the centre of block (-700, 100, 6). setNoAi keeps it in the bolt's
        // path.
        AshboundSoldierEntity soldier = spawn(ModEntities.ASHBOUND_SOLDIER.get(), -699.5, 100, 6.5);
        soldier.setNoAi(true);
        float before = soldier.getHealth();
        cast(ElementType.FIRE, ElementType.AbilitySlot.PRIMARY);
        // The bolt must deal at least 8 damage or kill. The message reports the actual damage
        // dealt.
        assertTrue(soldier.getHealth() <= before - 8 || !soldier.isAlive(), "hit for " + (before - soldier.getHealth()));
        assertTrue(soldier.isOnFire());
        soldier.discard();

        // A second bolt aims at a barrier one block above where the soldier stood, and the barrier
        // must no longer be there afterwards.
        BlockPos barrier = new BlockPos(-700, 101, 6);
        level.setBlockAndUpdate(barrier, ModBlocks.ASH_BARRIER.get().defaultBlockState());
        cast(ElementType.FIRE, ElementType.AbilitySlot.PRIMARY);
        assertFalse(level.getBlockState(barrier).is(ModBlocks.ASH_BARRIER.get()));
    }

    @Test
    void earthBoulderShattersMemoryCrystalsAndSparesStoryNpcs() {
        ServerLevel level = setUp("ACT2_EARTH", -700, 60);
        Game.HOST.player.getAbilities().invulnerable = true;
        // Builds a two-high obsidian backstop across x -702 to -698 at z 68, behind the crystal
        // and Sera at z 67 and the soldier at z 66.
        for (int x = -702; x <= -698; x++) {
            level.setBlockAndUpdate(new BlockPos(x, 100, 68), Blocks.OBSIDIAN.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(x, 101, 68), Blocks.OBSIDIAN.defaultBlockState());
        }
        BlockPos crystal = new BlockPos(-701, 100, 67);
        level.setBlockAndUpdate(crystal, ModBlocks.MEMORY_CRYSTAL.get().defaultBlockState());
        SeraNpc sera = spawn(ModEntities.SERA_NPC.get(), -698.5, 100, 67.5);
        AshboundSoldierEntity soldier = spawn(ModEntities.ASHBOUND_SOLDIER.get(), -698.5, 100, 66.5);
        soldier.setNoAi(true);
        float before = soldier.getHealth();

        cast(ElementType.EARTH, ElementType.AbilitySlot.PRIMARY);
        assertFalse(level.getBlockState(crystal).is(ModBlocks.MEMORY_CRYSTAL.get()));
        assertTrue(soldier.getHealth() < before);
        // Sera is in the blast area at z 67 but keeps full health, while the soldier is hurt.
        assertEquals(sera.getMaxHealth(), sera.getHealth());
        sera.discard();
        soldier.discard();
    }

    @Test
    void waterBoltTripsAWaterGateSwitch() {
        ServerLevel level = setUp("ACT2_WATER", -700, 120);
        BlockPos wall = new BlockPos(-700, 101, 126);
        // The stone at y 101 holds the switch at y 102, in line with the cast at z 126.
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        BlockPos gate = wall.above();
        level.setBlockAndUpdate(gate, ModBlocks.WATER_GATE_SWITCH.get().defaultBlockState());

        cast(ElementType.WATER, ElementType.AbilitySlot.PRIMARY);
        // Water's primary bolt alone powers the switch.
        assertTrue(level.getBlockState(gate).getValue(WaterGateSwitchBlock.POWERED));
    }
}
