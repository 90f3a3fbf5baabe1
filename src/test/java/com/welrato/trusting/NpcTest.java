/*
 * Drives the friendly campaign NPCs through the shared game host. It checks which dialogue node a
 * right-click opens, which objectives, trust and held items change, and what lines the player is
 * shown. The static helpers are shared with NpcEnemyTest: setUp lays a floor, resets the campaign
 * and sets the act by chat commands; data reads or changes the player's campaign record; spawn
 * places an entity. rightClick and openNode read the open dialogue node by reflection, and shown
 * captures printed lines. Tests call setUp first, then spawn and interact, and tidy restores the
 * player and closes screens after each one.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.gui.DialogueScreen;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.event.EndingSequenceManager;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.HearthVillagerNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.entity.npc.RebelScoutNpc;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NpcTest {

    /** Runs the action and returns the lines the player was shown meanwhile. */
    static List<String> shown(Runnable action) {
        // The old stream is kept so it can be restored in finally even if the action throws, and
        // so output still reaches the console.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each byte goes both to the old stream and to the buffer; the new stream flushes
        // automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                old.write(b);
                out.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        // Only lines starting with "[" are returned, such as "[chat] ..." or "[actionbar] ...";
        // other console output is dropped, and lines printed outside the action are never
        // captured.
        return out.toString(StandardCharsets.UTF_8).lines().filter(l -> l.startsWith("[")).toList();
    }

    /** Leaves the game as a test found it: screens closed as the player closes them, nothing pending, back at spawn. */
    @AfterEach
    void tidy() {
        // Each screen is closed through onClose and followed by a tick, as a player's close would
        // be; the cap of 4 bounds the loop, and any screen still left is then forced off.
        for (int i = 0; i < 4 && Game.HOST.client.screen != null; i++) {
            Game.HOST.client.screen.onClose();
            Game.HOST.tick();
        }
        Game.HOST.client.setScreen(null);
        // Dialogue and pending ending or post-credits state are all keyed by the player's UUID, so
        // these calls clear only this player's state.
        DialogueRegistry.clearPlayerDialogue(Game.HOST.player.getUUID());
        EndingSequenceManager.cancelPendingEnding(Game.HOST.player.getUUID());
        EndingSequenceManager.cancelPostCreditsScene(Game.HOST.player.getUUID());
        Game.HOST.player.getAbilities().invulnerable = false;
        Game.HOST.player.getAbilities().instabuild = false;
        Game.HOST.player.clearFire();
        Game.HOST.player.removeAllEffects();
        Game.HOST.player.setHealth(Game.HOST.player.getMaxHealth());
        // Ends at overworld (0.5, 64, 0.5) with zero velocity, so no leftover motion carries into
        // the next test's teleport.
        Game.HOST.player.teleportTo(Game.HOST.server.overworld(), 0.5, 64, 0.5, 0, 0);
        Game.HOST.player.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Each step calls Game.HOST.tick once; an n of zero or less does nothing.
     */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Game.HOST.tick();
        }
    }

    /**
     * Every line is typed before a single tick runs, so a run of commands is followed by one tick,
     * not one per command.
     */
    static void type(String... lines) {
        for (String line : lines) {
            Game.HOST.type(line);
        }
        Game.HOST.tick();
    }

    /** A fresh campaign in the given act, the player alone on a stone floor at (x, 100, z). */
    static ServerLevel setUp(String act, int x, int z) {
        // Always uses the overworld, whatever level the player is in. It lays a 17×17 floor at y
        // 99 (x-8..x+8) and clears no air above it, unlike NpcEnemyTest.isles.
        ServerLevel level = Game.HOST.server.overworld();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, 99, z + dz), Blocks.STONE.defaultBlockState());
            }
        }
        Game.HOST.player.teleportTo(level, x + 0.5, 100, z + 0.5, 0, 0);
        Game.HOST.player.setDeltaMovement(Vec3.ZERO);
        // Health, build mode, screen and dialogue are reset before the commands run, so nothing
        // from the last test carries into the new campaign.
        Game.HOST.player.setHealth(Game.HOST.player.getMaxHealth());
        Game.HOST.player.getAbilities().instabuild = false;
        Game.HOST.client.setScreen(null);
        DialogueRegistry.clearPlayerDialogue(Game.HOST.player.getUUID());
        // The reset must come before setact so the act lands on a fresh campaign; both commands
        // share one tick.
        type("/ashes reset", "/ashes setact " + act);
        return level;
    }

    static void data(Consumer<PlayerCampaignData> change) {
        // Changes go through mutateAndSync with the live player; the no-argument data() below only
        // reads, creating an empty record if none exists.
        CampaignSavedData.get(Game.HOST.player.getServer()).mutateAndSync(Game.HOST.player, change);
    }

    static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.player.getServer()).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        ServerLevel level = Game.HOST.player.serverLevel();
        // The entity is positioned before addFreshEntity with yaw and pitch 0, and it is returned
        // even if the level did not keep it.
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The player's right-click on the entity with the item in the main hand; the node it opened. */
    static String rightClick(Entity entity, ItemStack held) {
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Screen and dialogue are cleared first, so a node left by an earlier click cannot be read
        // as this click's result.
        Game.HOST.client.setScreen(null);
        DialogueRegistry.clearPlayerDialogue(Game.HOST.player.getUUID());
        entity.interact(Game.HOST.player, InteractionHand.MAIN_HAND);
        // One tick passes before the node is read; the tests' node assertions read the screen only
        // after that tick.
        Game.HOST.tick();
        return openNode();
    }

    static String openNode() {
        // Returns null when no DialogueScreen is open, which tests treat as "the click opened
        // nothing".
        if (!(Game.HOST.client.screen instanceof DialogueScreen screen)) {
            return null;
        }
        try {
            // nodeId is private, so it is read by reflection; a missing field surfaces as
            // IllegalStateException rather than a silent null.
            Field id = DialogueScreen.class.getDeclaredField("nodeId");
            id.setAccessible(true);
            return (String) id.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- one test per behaviour ----

    @Test
    void crateReceiverTakesTheHearthCrateForTrust() {
        setUp("PROLOGUE", -300, 0);
        data(d -> d.completeObjective("prologue_started"));
        HearthVillagerNpc alden = spawn(ModEntities.HEARTH_VILLAGER.get(), -299, 100, 0.5);
        alden.setNpcRole(HearthVillagerNpc.ROLE_CRATE_RECEIVER);

        assertEquals("hearth_crate_done", rightClick(alden, new ItemStack(ModItems.HEARTH_CRATE_ITEM.get())));
        assertTrue(data().hasObjective("hearth_crate"));
        // One crate handed over gives a trust score of 1, and the empty main hand shows the crate
        // was taken.
        assertEquals(1, data().getTrustScore());
        assertTrue(Game.HOST.player.getMainHandItem().isEmpty());
    }

    @Test
    void orrinLeadsDownTheHearthStairsOnceTheChoresAreDoneAndPromptsInTheCave() {
        setUp("PROLOGUE", -300, -40);
        type("/ashes tp hearth_cave");
        data(d -> {
            d.completeObjective("hearth_bread");
            d.completeObjective("hearth_lantern");
        });
        // get(0) assumes the tp command placed Orrin and a crate receiver within 40 blocks; if
        // either is missing, the lookup throws instead of failing an assertion.
        OrrinNpc orrin = Game.HOST.player.serverLevel().getEntitiesOfClass(OrrinNpc.class, Game.HOST.player.getBoundingBox().inflate(40)).get(0);
        HearthVillagerNpc alden = Game.HOST.player.serverLevel().getEntitiesOfClass(HearthVillagerNpc.class, Game.HOST.player.getBoundingBox().inflate(40),
                v -> v.getNpcRole().equals(HearthVillagerNpc.ROLE_CRATE_RECEIVER)).get(0);
        // The player is put one block from Alden so the click is within reach.
        Game.HOST.player.teleportTo(Game.HOST.player.serverLevel(), alden.getX() + 1, alden.getY(), alden.getZ(), 0, 0);
        rightClick(alden, new ItemStack(ModItems.HEARTH_CRATE_ITEM.get()));
        // The crate dialogue is closed before 200 ticks run; Orrin must then be within 0.5 of
        // (3.0, 90, 1.5).
        Game.HOST.client.screen.onClose();
        ticks(200);
        assertTrue(orrin.position().distanceTo(new Vec3(3.0, 90, 1.5)) < 0.5, orrin.position().toString());

        // Standing at (3.5, 90, 3.5), five ticks must open the Orrin node with no click; after
        // closing it, ten more ticks must not reopen it.
        Game.HOST.player.teleportTo(Game.HOST.player.serverLevel(), 3.5, 90, 3.5, 0, 0);
        ticks(5);
        assertEquals("hearth_cave_orrin", openNode());
        Game.HOST.client.screen.onClose();
        ticks(10);
        assertNull(openNode(), "prompted once per descent");
    }

    @Test
    void daxGreetsInThePrologueAndTellsTheSecretOnceFound() {
        setUp("PROLOGUE", -300, 40);
        data(d -> d.completeObjective("prologue_started"));
        DaxNpc dax = spawn(ModEntities.DAX_NPC.get(), -299, 100, 40.5);

        // The same Dax gives three nodes in turn: greet first, then secret once the objective is
        // done, and then, after the act changes, the mission node instead of the secret.
        assertEquals("hearth_dax_greet", rightClick(dax, ItemStack.EMPTY));
        data(d -> d.completeObjective("hearth_cave_secret"));
        assertEquals("hearth_dax_secret", rightClick(dax, ItemStack.EMPTY));
        type("/ashes setact ACT1_FIRE");
        assertEquals("citadel_dax_mission1", rightClick(dax, ItemStack.EMPTY));
    }

    @Test
    void seraWakesCinderOnceThenFollowsTheAmbush() {
        setUp("ACT1_FIRE", -300, 80);
        SeraNpc sera = spawn(ModEntities.SERA_NPC.get(), -299, 100, 80.5);

        assertEquals("sera_cinder_wakeup", rightClick(sera, ItemStack.EMPTY));
        // A second click gives the ambush node, so the wakeup node shows only once; clearing the
        // ambush moves Sera on again.
        assertEquals("sera_ambush_active", rightClick(sera, ItemStack.EMPTY));
        data(d -> d.completeObjective("cinder_ambush_cleared"));
        assertEquals("sera_cinder_to_citadel", rightClick(sera, ItemStack.EMPTY));
    }

    @Test
    void rebelScoutGivesAHintAndOpensItsTrades() {
        setUp("ACT1_FIRE", -300, 120);
        RebelScoutNpc scout = spawn(ModEntities.REBEL_SCOUT.get(), -299, 100, 120.5);

        // The first captured line must be the scout's chat line, and the trade screen must be
        // titled "Rebel Outpost Scout" with 6 offers.
        List<String> out = shown(() -> rightClick(scout, ItemStack.EMPTY));
        assertTrue(out.get(0).startsWith("[chat] [Rebel Scout] "), out.toString());
        assertTrue(out.contains("[screen] MerchantScreen Rebel Outpost Scout"), out.toString());
        assertEquals(Game.HOST.player, scout.getTradingPlayer());
        assertEquals(6, scout.getOffers().size());

        // Moving the player 10 blocks away (x -309.5 against -299) must end the trade within one
        // tick.
        Game.HOST.player.teleportTo(Game.HOST.player.serverLevel(), -309.5, 100, 120.5, 0, 0);
        ticks(1);
        assertNull(scout.getTradingPlayer());
    }

    @Test
    void trainingDummyRefillsAndTheSecondHitEndsTheFireTutorial() {
        setUp("ACT1_FIRE", -300, 160);
        TrainingDummyEntity dummy = spawn(ModEntities.TRAINING_DUMMY.get(), -298.5, 100, 160.5);

        List<String> out = shown(() -> {
            // Two hits of 6 each; one tick afterwards the dummy is back at full health and at its
            // exact spawn point, and both tutorial objectives are done.
            dummy.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 6);
            dummy.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 6);
            ticks(1);
        });
        assertEquals(dummy.getMaxHealth(), dummy.getHealth());
        assertEquals(new Vec3(-298.5, 100, 160.5), dummy.position());
        assertTrue(data().hasObjective("fire_tutorial_done") && data().hasObjective("tutorial_fire_dummies"));
        // Exactly two action-bar lines must appear across the two hits.
        assertEquals(2, out.stream().filter(l -> l.startsWith("[actionbar]")).count(), out.toString());
    }

    // ---- the rules beneath them ----

    @Test
    void prologueRolesOnlyHintBeforeTheLanternWhileCitadelRolesTalk() {
        setUp("PROLOGUE", -340, 0);
        HearthVillagerNpc mira = spawn(ModEntities.HEARTH_VILLAGER.get(), -339, 100, 0.5);
        mira.setNpcRole(HearthVillagerNpc.ROLE_BREAD_RECEIVER);
        HearthVillagerNpc smith = spawn(ModEntities.HEARTH_VILLAGER.get(), -341, 100, 0.5);
        smith.setNpcRole(HearthVillagerNpc.ROLE_CITADEL_FORGE_MASTER);

        // Before the lantern, Mira opens no node for bread; instead the first line shown is an
        // action-bar hint, the single bread stays in hand and no objective is recorded.
        List<String> out = shown(() -> assertNull(rightClick(mira, new ItemStack(ModItems.HEARTH_BREAD.get()))));
        assertTrue(out.get(0).startsWith("[actionbar] "), out.toString());
        assertEquals(1, Game.HOST.player.getMainHandItem().getCount());
        assertFalse(data().hasObjective("hearth_bread"));
        assertEquals("citadel_forge_master", rightClick(smith, ItemStack.EMPTY));
    }

    @Test
    void citadelQuestsTakeTheirItemOnceForTwoTrust() {
        setUp("ACT1_FIRE", -340, 40);
        HearthVillagerNpc scout = spawn(ModEntities.HEARTH_VILLAGER.get(), -339, 100, 40.5);
        scout.setNpcRole(HearthVillagerNpc.ROLE_CITADEL_SCOUT);
        HearthVillagerNpc refugee = spawn(ModEntities.HEARTH_VILLAGER.get(), -341, 100, 40.5);
        refugee.setNpcRole(HearthVillagerNpc.ROLE_CITADEL_REFUGEE);

        // Bread is not the refugee's item, so the refugee only asks.
        assertEquals("citadel_refugee_ask", rightClick(refugee, new ItemStack(ModItems.HEARTH_BREAD.get())));
        // The scout's quest completes but leaves the focus in hand.
        assertEquals("citadel_scout_helped", rightClick(scout, new ItemStack(ModItems.AWAKENED_FOCUS.get())));
        assertEquals(1, Game.HOST.player.getMainHandItem().getCount(), "the focus is kept");
        assertEquals("citadel_refugee_helped", rightClick(refugee, new ItemStack(ModItems.HEARTH_CRATE_ITEM.get())));
        // A repeated crate gives the same helped node but takes nothing; 4 trust in total is two
        // finished quests at 2 each.
        assertEquals("citadel_refugee_helped", rightClick(refugee, new ItemStack(ModItems.HEARTH_CRATE_ITEM.get())));
        assertEquals(1, Game.HOST.player.getMainHandItem().getCount(), "a finished quest takes nothing");
        assertEquals(4, data().getTrustScore());
    }

    @Test
    void offHandAndFarClicksOpenNothing() {
        setUp("ACT1_FIRE", -340, 80);
        data(d -> d.completeObjective("boss_emberwarden"));
        OrrinNpc orrin = spawn(ModEntities.ORRIN_NPC.get(), -334.5, 100, 80.5);
        SeraNpc sera = spawn(ModEntities.SERA_NPC.get(), -339, 100, 80.5);

        // setUp puts the player at x -339.5, so Orrin at -334.5 is 5.0 blocks away, past 4.5;
        // after moving him to -338 he is 1.5 away and answers.
        assertNull(rightClick(orrin, ItemStack.EMPTY), "Orrin answers within 4.5 blocks only");
        orrin.moveTo(-338, 100, 80.5, 0, 0);
        assertEquals("citadel_orrin_post_fire", rightClick(orrin, ItemStack.EMPTY));
        Game.HOST.client.setScreen(null);
        // An off-hand interaction is called directly, without rightClick; it must open no node and
        // leave Sera's wakeup flag unset.
        sera.interact(Game.HOST.player, InteractionHand.OFF_HAND);
        Game.HOST.tick();
        assertNull(openNode());
        assertFalse(data().isSeraCinderWakeupShown());
    }

    @Test
    void seraConfessesInWindlessHeightsBeforeTheMajorChoice() {
        setUp("ACT2_EARTH", -340, 120);
        SeraNpc sera = spawn(ModEntities.SERA_NPC.get(), -339, 100, 120.5);
        assertEquals("sera_cinder_wakeup", rightClick(sera, ItemStack.EMPTY));
        // Sera and the player both move to about x 2500, 1.5 blocks apart, where the same NPC
        // gives the confession node; completing it moves her to the choice node.
        sera.moveTo(2500, 100, 0, 0, 0);
        Game.HOST.player.moveTo(2500.5, 100, 1.5, 0, 0);
        assertEquals("sera_windless_confession", rightClick(sera, ItemStack.EMPTY));
        data(d -> d.completeObjective("sera_confession_done"));
        assertEquals("act3_major_choice", rightClick(sera, ItemStack.EMPTY));
        sera.discard();
    }

    @Test
    void dummyIgnoresBurningAndCountsHitsOnlyInActOne() {
        setUp("PROLOGUE", -340, 160);
        TrainingDummyEntity dummy = spawn(ModEntities.TRAINING_DUMMY.get(), -338.5, 100, 160.5);
        // Fire damage is refused (hurt returns false); a player hit in the prologue records no
        // tutorial hit count.
        assertFalse(dummy.hurt(Game.HOST.player.damageSources().onFire(), 4));
        dummy.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 6);
        assertEquals("", data().getStoryChoice("fire_tutorial_hits"));
        type("/ashes setact ACT1_FIRE");
        // In act one a single ability hit counts as "1", which is not yet enough to finish the
        // tutorial.
        dummy.registerAbilityHit(Game.HOST.player, true);
        assertEquals("1", data().getStoryChoice("fire_tutorial_hits"));
        assertFalse(data().hasObjective("fire_tutorial_done"));
    }
}
