/*
 * Checks that world state survives saving and a fresh start of the server on the same save. Most
 * tests run on a separate host from Game.fresh, change something (open dialogue, advancements, a
 * story boss, a co-op scaled boss, a frozen mob), quit it, then start ExampleHost again under the
 * same name and compare. The first test instead saves the shared host's world and starts a second
 * host on it. Every test ends with handBack, which restores the shared host as the running server
 * so later tests keep working.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.block.BossSealPedestalBlockEntity;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.entity.boss.StonebreakerEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.example.ExampleHost;
import com.welrato.trusting.registry.ModDataComponents;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.world.structure.ModStructures;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

class WorldSaveTest {

    @Test
    void aSavedWorldLoadsBackIntoAFreshServerAsItWasLeft() throws Exception {
        ServerLevel overworld = Game.HOST.server.overworld();
        // The watchtower set's placement is read as a random-spread placement so its chosen chunk
        // can be computed from the seed.
        RandomSpreadStructurePlacement towers = (RandomSpreadStructurePlacement) overworld.registryAccess()
                .registryOrThrow(Registries.STRUCTURE_SET).get(ModStructures.ASHBOUND_WATCHTOWER_SET).placement();
        // Picks the chunk the watchtower set chooses for the spread region holding chunk (-600,
        // 600).
        ChunkPos tower = towers.getPotentialStructureChunk(overworld.getSeed(), -600, 600);
        // The box is the tower's middle block at y 64 grown by 16 in every direction, used to
        // count the garrison.
        AABB towerBox = new AABB(new BlockPos(tower.getMiddleBlockX(), 64, tower.getMiddleBlockZ())).inflate(16);
        Game.type("/ashes reset", "/ashes unlockall");
        // Arriving 9.5 blocks north of the middle, then ticking, loads the chunk so the tower and
        // its soldiers get placed.
        Game.HOST.player.teleportTo(overworld, tower.getMiddleBlockX() + 0.5, 64, tower.getMiddleBlockZ() - 9.5, 0, 0);
        Game.ticks(1);
        int garrison = overworld.getEntitiesOfClass(AshboundSoldierEntity.class, towerBox).size();
        assertTrue(garrison >= 2, "garrison " + garrison);

        Game.type("/ashes tp water", "/ashes spawnboss stonebreaker");
        ServerPlayer player = Game.HOST.player;
        ServerLevel isles = player.serverLevel();
        // The stonebreaker's seal pedestal on the water isle is at (1500, 100, 44).
        BlockPos pedestal = new BlockPos(1500, 100, 44);
        ((BossSealPedestalBlockEntity) isles.getBlockEntity(pedestal)).setAwakened(true);
        StonebreakerEntity boss = isles.getEntitiesOfClass(StonebreakerEntity.class, player.getBoundingBox().inflate(32)).get(0);
        // 40% of maximum health is expected to come back as phase 2 after the reload.
        boss.setHealth(boss.getMaxHealth() * 0.4F);
        ItemStack focus = new ItemStack(ModItems.AWAKENED_FOCUS.get());
        focus.set(ModDataComponents.ACTIVE_ELEMENT.get(), ElementType.WATER);
        // Slot 20 holds a focus carrying the water element as a data component, to check
        // components survive the save.
        player.getInventory().setItem(20, focus);
        // One tick before saving lets the health and phase changes settle into what gets written.
        Game.ticks(1);
        Game.HOST.saveWorld();

        // A second host started on the same "tests" save must show everything as it was left.
        ExampleHost again = ExampleHost.start("tests");
        try {
            ServerLevel isles2 = again.server.getLevel(FloatingIslesDimension.DIMENSION_KEY);
            assertEquals(isles2, again.player.level());
            assertEquals(player.position(), again.player.position());
            // Compares every block from (1460, 90, -40) to (1540, 110, 60), 81 by 21 by 101
            // positions around the water isle, between the old and new level.
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(1460, 90, -40), new BlockPos(1540, 110, 60))) {
                assertEquals(isles.getBlockState(pos), isles2.getBlockState(pos), pos.toString());
            }
            assertTrue(((BossSealPedestalBlockEntity) isles2.getBlockEntity(pedestal)).isAwakened());
            // The boss is looked up by its saved UUID, so a respawned copy with a new UUID would
            // not be found.
            StonebreakerEntity boss2 = (StonebreakerEntity) isles2.getEntity(boss.getUUID());
            assertEquals(boss.getHealth(), boss2.getHealth());
            assertEquals(AbstractElementalBoss.BossPhase.PHASE_2, boss2.getCurrentPhase());
            assertEquals(ElementType.WATER, again.player.getInventory().getItem(20).get(ModDataComponents.ACTIVE_ELEMENT.get()));

            // The tower's chunk was generated before the save, so reaching it again places nothing more.
            again.player.teleportTo(again.server.overworld(), tower.getMiddleBlockX() + 0.5, 64, tower.getMiddleBlockZ() - 9.5, 0, 0);
            again.tick();
            assertEquals(garrison, again.server.overworld().getEntitiesOfClass(AshboundSoldierEntity.class, towerBox).size());
        } finally {
            handBack();
        }
    }

    @Test
    void quittingLogsThePlayerOutAndDropsWhatTheClientHadNotHandled() throws Exception {
        try {
            ExampleHost left = Game.fresh("quit");
            // Opening the dialogue queues its screen for the client that is about to quit.
            assertTrue(DialogueRegistry.openDialogue(left.player, "hearth_dax_secret_after"));
            left.quit();
            ExampleHost again = ExampleHost.start("quit");
            again.tick();
            // After restarting and one tick, the player must no longer be counted as in a
            // dialogue.
            assertFalse(DialogueRegistry.isPlayerInDialogue(again.player));
            // The dialogue's packet was still queued for the old client at quit.
            assertNull(again.client.screen);
        } finally {
            handBack();
        }
    }

    @Test
    void advancementsEarnedBeforeQuitAreDoneAfterTheNextStart() throws Exception {
        try {
            ExampleHost left = Game.fresh("quit");
            // Only ending_golden_lie is awarded, so ending_ash_throne serves as the check that
            // unearned ones stay undone.
            ModAdvancements.award(left.player, "ending_golden_lie");
            left.quit();
            ExampleHost again = ExampleHost.start("quit");
            assertTrue(done(again, "ending_golden_lie"));
            assertFalse(done(again, "ending_ash_throne"));
        } finally {
            handBack();
        }
    }

    @Test
    void theThroneCinderIsStillAStoryBossAfterTheNextStart() throws Exception {
        try {
            ExampleHost left = Game.fresh("bosses");
            left.type("/ashes tp sky");
            CinderBossEntity cinder = left.player.serverLevel().getEntitiesOfClass(CinderBossEntity.class,
                    left.player.getBoundingBox().inflate(80)).getFirst();
            assertTrue(cinder.isStoryBoss());
            left.quit();
            ExampleHost again = ExampleHost.start("bosses");
            assertTrue(((CinderBossEntity) again.server.getLevel(FloatingIslesDimension.DIMENSION_KEY).getEntity(cinder.getUUID())).isStoryBoss());
        } finally {
            handBack();
        }
    }

    @Test
    void aBossScaledForTwoPlayersKeepsItsHealthAndMaximumAfterTheNextStart() throws Exception {
        try {
            ExampleHost left = Game.fresh("bosses");
            // A second player with a random UUID is placed 2 blocks away so the boss sees two
            // players when it scales.
            ServerPlayer friend = new ServerPlayer(left.server, left.player.serverLevel(), new GameProfile(UUID.randomUUID(), "Friend"));
            friend.moveTo(left.player.getX() + 2, left.player.getY(), left.player.getZ(), 0, 0);
            left.server.getPlayerList().placeNewPlayer(friend);
            left.type("/ashes spawnboss emberwarden");
            EmberwardenEntity boss = left.player.serverLevel().getEntitiesOfClass(EmberwardenEntity.class,
                    left.player.getBoundingBox().inflate(16)).getFirst();
            // The co-op scaling runs on the first tick with a target after the intro.
            for (int i = 0; i < 100 && boss.getMaxHealth() <= 180; i++) {
                boss.setTarget(left.player);
                left.tick();
            }
            float max = boss.getMaxHealth();
            assertTrue(max > 180, "max " + max);
            // 40% of the scaled maximum is the health that must come back unchanged after the
            // restart.
            boss.setHealth(max * 0.4F);
            left.quit();
            ExampleHost again = ExampleHost.start("bosses");
            again.tick();
            // This boss was spawned in the overworld where the fresh host's player stands, so it
            // is looked up there.
            EmberwardenEntity boss2 = (EmberwardenEntity) again.server.overworld().getEntity(boss.getUUID());
            assertEquals(max, boss2.getMaxHealth());
            assertEquals(max * 0.4F, boss2.getHealth());
        } finally {
            handBack();
        }
    }

    @Test
    void aMobFrozenByCindersMemoryStasisMovesAgainAfterTheNextStart() throws Exception {
        try {
            ExampleHost left = Game.fresh("bosses");
            left.type("/ashes tp sky");
            ServerLevel isles = left.player.serverLevel();
            CinderBossEntity cinder = isles.getEntitiesOfClass(CinderBossEntity.class,
                    left.player.getBoundingBox().inflate(80)).getFirst();
            AshboundSoldierEntity soldier = ModEntities.ASHBOUND_SOLDIER.get().create(isles);
            soldier.moveTo(cinder.getX() + 3, cinder.getY(), cinder.getZ(), 0, 0);
            // The AshesBypassSpawnGate flag is set before the soldier is added to the isles level.
            soldier.getPersistentData().putBoolean("AshesBypassSpawnGate", true);
            isles.addFreshEntity(soldier);
            // A finale story boss, engaged at half health, is expected to freeze nearby mobs
            // within one tick.
            cinder.setFinaleStoryBoss(true);
            cinder.engageBattle();
            cinder.setHealth(cinder.getMaxHealth() * 0.5F);
            left.tick();
            assertTrue(soldier.isNoAi());
            left.quit();
            ExampleHost again = ExampleHost.start("bosses");
            // After the restart, 110 ticks are allowed for the soldier's AI to be switched back
            // on.
            for (int i = 0; i < 110; i++) {
                again.tick();
            }
            assertFalse(((AshboundSoldierEntity) again.server.getLevel(FloatingIslesDimension.DIMENSION_KEY)
                    .getEntity(soldier.getUUID())).isNoAi());
        } finally {
            handBack();
        }
    }

    private static boolean done(ExampleHost host, String id) {
        // Looks the advancement up under the "ashes" namespace and asks the player's progress
        // whether it is done; getOrStartProgress starts progress if none exists.
        return host.player.getAdvancements().getOrStartProgress(
                host.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("ashes", id))).isDone();
    }

    // The booted game goes on for the other tests: its server is the running one, and its client follows it.
    private static void handBack() {
        ServerLifecycleHooks.setCurrentServer(Game.HOST.server);
        Game.HOST.client.level = null;
    }
}
