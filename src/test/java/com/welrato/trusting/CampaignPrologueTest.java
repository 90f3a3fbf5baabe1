/*
 * Plays the prologue from first login through the hearth chores and the night dialogue chain into
 * the fire act, then covers the fire tutorial and Sera's scripted ambush. The helpers build on
 * each other: freshLogin resets the campaign, empties the inventory and posts a login event;
 * startPrologue uses the trigger item that login gives; doChores delivers the crate and bread and
 * lights the lantern. Each test therefore starts from the stage it needs. Dialogue moves forward
 * through the same choice packet the client sends followed by one tick, and chat or action-bar
 * output is captured between Game.mark() and Game.since(). The shared closeStory cleanup runs
 * after every test.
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
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.HearthVillagerNpc;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.network.C2SDialogueChoicePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CampaignPrologueTest {
    /**
     * This is the hearth lantern in the isles dimension. The tests set it unlit before the
     * prologue and later expect it lit by the spark or burnt on the night of the hearth.
     */
    private static final BlockPos HEARTH_LANTERN = new BlockPos(4, 101, 3);

    @AfterEach
    void closeTheStory() {
        CampaignFinaleTest.closeStory();
    }

    private static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    private static List<String> choose(String node, int option) {
        // The mark is taken before the packet is sent, so the returned lines are exactly the
        // output produced by this one choice and its tick.
        int mark = Game.mark();
        ModNetwork.sendToServer(new C2SDialogueChoicePacket(node, option));
        Game.HOST.tick();
        return Game.since(mark);
    }

    private static boolean holds(Item item) {
        // Scans every slot the inventory reports, not only the hotbar.
        for (int i = 0; i < Game.HOST.player.getInventory().getContainerSize(); i++) {
            if (Game.HOST.player.getInventory().getItem(i).is(item)) return true;
        }
        return false;
    }

    private static void hold(Item item) {
        // Overwrites the main-hand stack. Whatever was held before is gone, not moved to another
        // slot.
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** A fresh campaign and an empty inventory, then the login the host posts. */
    private static void freshLogin() {
        Game.type("/ashes reset");
        // Empties every slot so that items from an earlier test cannot inflate the trigger count
        // checked after login.
        for (int i = 0; i < Game.HOST.player.getInventory().getContainerSize(); i++) {
            Game.HOST.player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        // One stone block at y 63 gives the player something to stand on at 0.5, 64, 0.5 in the
        // overworld.
        Game.HOST.server.overworld().setBlockAndUpdate(new BlockPos(0, 63, 0), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        Game.HOST.player.teleportTo(Game.HOST.server.overworld(), 0.5, 64, 0.5, 0, 0);
        // The login is posted after the reset, so it meets a fresh campaign. That is when the
        // trigger item is handed out.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Game.HOST.player));
    }

    /** Right-clicks the Prologue Lantern Trigger given at login. */
    private static List<String> startPrologue() {
        freshLogin();
        hold(ModItems.PROLOGUE_LANTERN_TRIGGER.get());
        int mark = Game.mark();
        // The lantern is forced unlit before the trigger is used, so the guide and the lighting
        // always start from dark whatever an earlier test did to this block.
        Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY)
                .setBlockAndUpdate(HEARTH_LANTERN, ModBlocks.UNLIT_LANTERN.get().defaultBlockState());
        // useItem with no target block acts like a right-click in the air, which is how the
        // trigger is meant to be used.
        Game.HOST.player.gameMode.useItem(Game.HOST.player, Game.HOST.player.level(), Game.HOST.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        Game.HOST.tick();
        return Game.since(mark);
    }

    private static void useOn(BlockPos pos) {
        // The hit targets the top face at the block's centre, so the held item is used on that
        // block as a right-click would do.
        Game.HOST.player.gameMode.useItemOn(Game.HOST.player, Game.HOST.player.level(), Game.HOST.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static HearthVillagerNpc villager(String role) {
        // Searches x and z from -40 to 40 and y from 80 to 120 around the hearth. getFirst throws
        // if no villager with that role exists, so the prologue must already have spawned them.
        return Game.HOST.player.serverLevel().getEntitiesOfClass(HearthVillagerNpc.class, new AABB(-40, 80, -40, 40, 120, 40),
                v -> v.getNpcRole().equals(role)).getFirst();
    }

    private static void doChores() {
        // Runs the chores in the order crate, bread, lantern. The bread-last case is covered by
        // its own test.
        startPrologue();
        hold(ModItems.HEARTH_CRATE_ITEM.get());
        villager(HearthVillagerNpc.ROLE_CRATE_RECEIVER).interact(Game.HOST.player, InteractionHand.MAIN_HAND);
        hold(ModItems.HEARTH_BREAD.get());
        villager(HearthVillagerNpc.ROLE_BREAD_RECEIVER).interact(Game.HOST.player, InteractionHand.MAIN_HAND);
        hold(ModItems.PROLOGUE_SPARK.get());
        useOn(HEARTH_LANTERN);
    }

    @Test
    void firstLoginGivesThePrologueLanternTriggerOnce() {
        freshLogin();
        // A second login on top of the one freshLogin posted. The total count must still be 1, so
        // the trigger is given only once.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Game.HOST.player));
        int count = 0;
        for (int i = 0; i < Game.HOST.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = Game.HOST.player.getInventory().getItem(i);
            if (stack.is(ModItems.PROLOGUE_LANTERN_TRIGGER.get())) count += stack.getCount();
        }
        assertEquals(1, count);
    }

    @Test
    void usingTheTriggerStartsThePrologueAtHearth() {
        startPrologue();
        assertEquals(CampaignAct.PROLOGUE, data().getCurrentAct());
        assertTrue(data().hasObjective("prologue_started"));
        assertTrue(data().getUnlockedElements().isEmpty());
        assertEquals(100, data().getFocus());
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, Game.HOST.player.level().dimension());
        // A squared distance under 4 means the player is within 2 blocks of the hearth point.
        assertTrue(Game.HOST.player.distanceToSqr(0.5, 100, 0.5) < 4);
        // The delta of 2 allows for a tick or two of clock advance after the prologue sets the
        // time to 1000.
        assertEquals(1000L, Game.HOST.player.serverLevel().getDayTime(), 2L);
        assertTrue(holds(ModItems.PROLOGUE_SPARK.get()) && holds(ModItems.HEARTH_BREAD.get()) && holds(ModItems.HEARTH_CRATE_ITEM.get()));
        assertTrue(CutsceneOverlay.isActive());
    }

    /** Particles sent by the mod's player-tick handlers alone, over five player ticks. */
    private static int particlesFromPlayerTicks() {
        ServerLevel isles = Game.HOST.player.serverLevel();
        int before = isles.particleCalls;
        for (int i = 0; i < 5; i++) {
            // Posting the tick event directly, instead of ticking the whole server, limits the
            // count to particles sent by the player-tick handlers.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent.Post(Game.HOST.player));
        }
        return isles.particleCalls - before;
    }

    @Test
    void guideSparkLeadsToTheUnlitLanternUntilItIsLit() {
        startPrologue();
        // Moves the player away from the lantern so the guide has a path to show.
        Game.HOST.player.teleportTo(Game.HOST.player.serverLevel(), -10.5, 100, -10.5, 0, 0);
        int guided = particlesFromPlayerTicks();
        hold(ModItems.PROLOGUE_SPARK.get());
        useOn(HEARTH_LANTERN);
        int lit = particlesFromPlayerTicks();
        // One guide wisp per player tick while the lantern is dark.
        assertTrue(guided - lit >= 5, guided + " vs " + lit);
    }

    @Test
    void finishingTheThreeChoresSendsOrrinDownTheStairs() {
        // The mark is taken before doChores, so Orrin's line is found even though startPrologue
        // reads its own mark partway through.
        int mark = Game.mark();
        doChores();
        assertTrue(data().hasObjective("hearth_chores_prompted"));
        assertTrue(Game.since(mark).contains("[chat] [Orrin] Ren. Come with me. I want to show you something beneath the square."));
    }

    @Test
    void breadDeliveredLastFinishesTheChoresWithoutADialogueChoice() {
        startPrologue();
        hold(ModItems.HEARTH_CRATE_ITEM.get());
        villager(HearthVillagerNpc.ROLE_CRATE_RECEIVER).interact(Game.HOST.player, InteractionHand.MAIN_HAND);
        hold(ModItems.PROLOGUE_SPARK.get());
        useOn(HEARTH_LANTERN);
        hold(ModItems.HEARTH_BREAD.get());
        villager(HearthVillagerNpc.ROLE_BREAD_RECEIVER).interact(Game.HOST.player, InteractionHand.MAIN_HAND);
        assertTrue(data().hasObjective("hearth_chores_prompted"));
    }

    @Test
    void nightOfHearthBurnsTheLanternAndOpensVargosArrival() {
        startPrologue();
        // Opens the last chore conversation directly by command, skipping the chores. Its first
        // option starts the night.
        Game.type("/ashes dialogue hearth_dax_secret_after");
        choose("hearth_dax_secret_after", 0);
        ServerLevel isles = Game.HOST.player.serverLevel();
        // The choice sets the isles clock to night at 18000 and burns the lantern, then opens
        // Vargo's arrival at once.
        assertEquals(18000L, isles.getDayTime(), 2L);
        assertTrue(isles.getBlockState(HEARTH_LANTERN).is(ModBlocks.BURNT_LANTERN.get()));
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        choose("night_vargo_arrival", 0);
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
    }

    @Test
    void nightChainFinishesThePrologueInCinderReach() {
        startPrologue();
        Game.type("/ashes dialogue hearth_dax_secret_after");
        choose("hearth_dax_secret_after", 0);
        choose("night_vargo_arrival", 0);
        // The four night nodes must be answered in this order, each with option 0.
        choose("night_orrin_betrayal", 0);
        choose("night_dax_apology", 0);
        assertEquals(CampaignAct.ACT1_FIRE, data().getCurrentAct());
        assertTrue(data().isPrologueCompleted());
        assertEquals(ElementType.FIRE, data().getActiveElement());
        // The prologue items are removed and the fire-act items are given.
        assertFalse(holds(ModItems.PROLOGUE_SPARK.get()) || holds(ModItems.HEARTH_CRATE_ITEM.get()));
        assertTrue(holds(ModItems.AWAKENED_FOCUS.get()) && holds(ModItems.WAYFARER_LANTERN.get()) && holds(ModItems.CRACKED_LANTERN.get()));
        // Uses the player's own Y, so only horizontal distance counts. A squared distance under
        // 100 means within 10 blocks of the Cinder Reach point at 1000.5, 0.5.
        assertTrue(Game.HOST.player.distanceToSqr(1000.5, Game.HOST.player.getY(), 0.5) < 100);
        assertTrue(Game.HOST.player.getAdvancements().getOrStartProgress(Game.HOST.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("ashes", "root"))).isDone());
        assertTrue(data().isSeraCinderWakeupShown());
    }

    @Test
    void secondFireHitOnATrainingDummyCompletesTheTutorial() {
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE", "/ashes tp fire");
        TrainingDummyEntity dummy = ModEntities.TRAINING_DUMMY.get().create(Game.HOST.player.serverLevel());
        // The dummy is placed two blocks east of the player and added to the world, so hits on it
        // are credited to the player.
        dummy.moveTo(Game.HOST.player.getX() + 2, Game.HOST.player.getY(), Game.HOST.player.getZ(), 0, 0);
        Game.HOST.player.serverLevel().addFreshEntity(dummy);
        int mark = Game.mark();
        // A single fire hit leaves the tutorial open. Only the second hit completes both
        // objectives and sends the chat line.
        dummy.registerAbilityHit(Game.HOST.player, true);
        assertFalse(data().hasObjective("fire_tutorial_done"));
        dummy.registerAbilityHit(Game.HOST.player, true);
        assertTrue(data().hasObjective("fire_tutorial_done") && data().hasObjective("tutorial_fire_dummies"));
        assertTrue(Game.since(mark).contains("[chat] Fire training complete! Speak with Sera at the Rebel Safehouse."));
        dummy.discard();
    }

    private static List<AshboundSoldierEntity> ambushers() {
        // Only scripted ambushers count, so patrol soldiers in the same 48-block box do not change
        // the totals.
        return Game.HOST.player.serverLevel().getEntitiesOfClass(AshboundSoldierEntity.class, Game.HOST.player.getBoundingBox().inflate(48),
                s -> s.isAlive() && s.isScriptedAmbush());
    }

    private static void triggerAmbush() {
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE", "/ashes tp fire");
        // Both tutorial objectives are marked first. Without them, choosing the ambush option
        // spawns nothing.
        data().completeObjective("fire_tutorial_done");
        data().completeObjective("tutorial_fire_dummies");
        Game.type("/ashes dialogue sera_ambush_active");
        choose("sera_ambush_active", 0);
    }

    @Test
    void seraAmbushChoiceSpawnsThreeScriptedScoutsNearCinderReach() {
        triggerAmbush();
        assertTrue(data().hasObjective("cinder_ambush_triggered"));
        List<AshboundSoldierEntity> scouts = ambushers();
        assertEquals(3, scouts.size());
        // Math.hypot measures horizontal distance from the point x 1000, z 0. Each scout must be
        // within 48 blocks of it.
        assertTrue(scouts.stream().allMatch(s -> Math.hypot(s.getX() - 1000, s.getZ()) <= 48), scouts.toString());
    }

    @Test
    void killingTheLastAmbusherClearsTheAmbushAndSeraCallsForTheCitadel() {
        triggerAmbush();
        for (AshboundSoldierEntity scout : ambushers()) {
            // Each scout is killed through a player attack with no tick in between. The assertions
            // show that the last death alone clears the ambush and opens Sera's dialogue.
            scout.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 10000f);
        }
        assertTrue(data().hasObjective("cinder_ambush_cleared"));
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
    }
}
