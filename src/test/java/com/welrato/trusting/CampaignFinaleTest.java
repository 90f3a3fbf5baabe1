/*
 * Plays the Crown of Sky finale from start to end through the same commands and packets the player
 * and client use. It then checks campaign data, nearby entities and captured output for each
 * ending. enterThroneHall resets the campaign to Act 4 and rebuilds the Crown.
 * throneDialogueUpToFinalChoice picks the first option along the fixed chain of throne nodes,
 * choose sends one choice and ticks so the server applies it, and beatDown hits a boss every tick
 * until it falls or gives up. closeStory runs after every test, so no QTE, timer, dialogue,
 * cutscene or finale boss is left for the next one. Tests that mark Orrin defeated or change the
 * sky undo that in finally blocks.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.ClientWorldState;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.OrrinBossEntity;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.event.EndingSequenceManager;
import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.C2SCompleteBossQtePacket;
import com.welrato.trusting.network.C2SDialogueChoicePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CampaignFinaleTest {

    @AfterEach
    void closeTheStory() {
        closeStory();
    }

    /** Leaves no story running for the next test: QTE, dialogue, cutscene and pending ending closed, bosses gone. */
    static void closeStory() {
        // Entity id 0 with the third argument true is the same abandon packet enterThroneHall
        // sends. One tick lets the server handle it.
        ModNetwork.sendToServer(new C2SCompleteBossQtePacket(0, ElementType.SKY, true));
        Game.HOST.tick();
        // The ending and post-credits timers are kept per player UUID. They are cancelled here so
        // that they cannot fire in the middle of the next test.
        EndingSequenceManager.cancelPendingEnding(Game.HOST.player.getUUID());
        EndingSequenceManager.cancelPostCreditsScene(Game.HOST.player.getUUID());
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        // Escape over a cutscene drops it and the dialogue it held back; Escape again closes the pause menu.
        Game.HOST.client.setScreen(null);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS));
        Game.HOST.client.setScreen(null);
        // Removes only Cinder and Orrin bosses, across the whole isles dimension and not just near
        // the player. The final tick processes the removals.
        for (net.minecraft.world.entity.Entity e : Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY).getAllEntities()) {
            if (e instanceof CinderBossEntity || e instanceof OrrinBossEntity) e.discard();
        }
        Game.HOST.tick();
    }

    private static PlayerCampaignData data() {
        // Returns the host player's campaign data from the server's saved data, created on first
        // access.
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    private static void choose(String node, int option) {
        ModNetwork.sendToServer(new C2SDialogueChoicePacket(node, option));
        Game.HOST.tick();
    }

    private static ServerLevel isles() {
        return Game.HOST.player.serverLevel();
    }

    private static <T extends net.minecraft.world.entity.Entity> List<T> near(Class<T> type) {
        // Looks 64 blocks around the player and counts only living entities, so removed or dead
        // bosses drop out.
        return isles().getEntitiesOfClass(type, Game.HOST.player.getBoundingBox().inflate(64), e -> e.isAlive());
    }

    /** Act 4 in a freshly rebuilt Crown of Sky, the player walking into the throne hall. */
    private static void enterThroneHall() {
        // Closes any QTE an earlier fight left open, as the client does on Esc.
        ModNetwork.sendToServer(new C2SCompleteBossQtePacket(0, ElementType.SKY, true));
        Game.HOST.tick();
        // Resets the campaign, sets Act 4 and moves the player to the isles. The rebuild comes
        // only after stray Cinders are removed.
        Game.type("/ashes reset", "/ashes setact ACT4_SKY", "/ashes tp sky");
        // A Cinder still alive anywhere (one that surrendered and fell) keeps the rebuild from adding one.
        for (net.minecraft.world.entity.Entity e : isles().getAllEntities()) {
            if (e instanceof CinderBossEntity) e.discard();
        }
        Game.type("/ashes rebuild crown_of_sky");
        // Places the player at (3000.5, 150, 28.5) facing yaw 180. The two ticks let the hall
        // react, and the first test expects a dialogue to be open right after this.
        Game.HOST.player.teleportTo(isles(), 3000.5, 150, 28.5, 180, 0);
        Game.ticks(2);
    }

    /** The whole throne dialogue up to the final choice, as the player clicks through it. */
    private static void throneDialogueUpToFinalChoice() {
        enterThroneHall();
        // Picks option 0 on each of these eight nodes in order, one server tick per choice, ending
        // with the final choice open.
        for (String node : List.of("throne_cinder_intro", "throne_cinder_reply_nobody", "throne_cinder_confession",
                "throne_room_shake", "throne_orrin_stand_back", "throne_orrin_monster", "throne_cinder_unmask",
                "throne_orrin_burst")) {
            choose(node, 0);
        }
    }

    private static CinderBossEntity cinder() {
        // getFirst throws NoSuchElementException when no living Cinder is within 64 blocks.
        return near(CinderBossEntity.class).getFirst();
    }

    /** Hits the boss every tick until it falls, the player kept from dying (which resets the arena). */
    private static void beatDown(AbstractElementalBoss boss, DamageSource source) {
        // Deals up to 600 hits of 40, one per tick, so a boss with 1000 health falls after 25
        // landed hits. Zeroing invulnerableTime lets every hit land. The loop also stops on
        // removal or on Cinder's surrender. The finally block restores the player's vulnerability
        // even if a hit throws.
        Game.HOST.player.getAbilities().invulnerable = true;
        try {
            for (int i = 0; i < 600 && boss.isAlive() && !boss.isRemoved()
                    && !(boss instanceof CinderBossEntity cinder && cinder.isSurrendered()); i++) {
                boss.invulnerableTime = 0;
                boss.hurt(source, 40f);
                Game.HOST.tick();
            }
        } finally {
            Game.HOST.player.getAbilities().invulnerable = false;
        }
    }

    @Test
    void throneDialogueShakesUnmasksAndSummonsTheReunionParty() {
        enterThroneHall();
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        assertTrue(cinder().isMasked());
        throneDialogueUpToFinalChoice();
        assertFalse(cinder().isMasked());
        assertEquals(1, near(OrrinNpc.class).size());
        assertEquals(1, near(DaxNpc.class).size());
        assertEquals(2, near(LanternGuardNpc.class).size());
        // The reunion's lightning strike must land at exactly (3006, 151, 44).
        assertTrue(near(LightningBolt.class).stream().anyMatch(b -> b.blockPosition().equals(new BlockPos(3006, 151, 44))));
    }

    @Test
    void standingWithCinderAlliesHerAgainstAHostileOrrin() {
        throneDialogueUpToFinalChoice();
        // Option 0 records stand_cinder, makes Cinder an ally, and sets the lantern guards against
        // the player.
        choose("throne_final_choice", 0);
        assertEquals("stand_cinder", data().getStoryChoice("final_choice"));
        assertTrue(cinder().isAllied());
        assertFalse(near(OrrinBossEntity.class).getFirst().isAllied());
        assertTrue(near(LanternGuardNpc.class).stream().allMatch(LanternGuardNpc::isHostileMode));
        assertTrue(near(OrrinNpc.class).isEmpty());
    }

    @Test
    void standingBetweenTurnsCinderAgainstThePlayerWithOrrinAllied() {
        throneDialogueUpToFinalChoice();
        // Option 2 keeps Cinder hostile and in battle, with Orrin allied and his guards peaceful.
        choose("throne_final_choice", 2);
        assertFalse(cinder().isAllied());
        assertTrue(cinder().isBattleActive());
        assertTrue(near(OrrinBossEntity.class).getFirst().isAllied());
        assertTrue(near(LanternGuardNpc.class).stream().noneMatch(LanternGuardNpc::isHostileMode));
    }

    @Test
    void trustedPlayerStandingBetweenMakesCinderSurrenderIntoEndingA() {
        throneDialogueUpToFinalChoice();
        // Trust at 5 is what changes the stand-between fight: Cinder surrenders instead of dying,
        // and the route becomes ending A.
        Game.type("/ashes trust set 5");
        choose("throne_final_choice", 2);
        CinderBossEntity cinder = cinder();
        beatDown(cinder, Game.HOST.player.damageSources().playerAttack(Game.HOST.player));
        assertTrue(cinder.isSurrendered());
        assertEquals(CampaignAct.EPILOGUE, data().getCurrentAct());
        assertEquals("ending_a", data().getStoryChoice("ending_route"));
        assertTrue(data().hasElement(ElementType.SKY));
        assertTrue(Game.HOST.player.getInventory().items.stream().anyMatch(s -> s.is(ModItems.CRACKED_LANTERN.get())));
    }

    @Test
    void qteCompletionMastersSkyThenOpensTheEndingDialogueLater() {
        throneDialogueUpToFinalChoice();
        Game.type("/ashes trust set 5");
        choose("throne_final_choice", 2);
        CinderBossEntity cinder = cinder();
        beatDown(cinder, Game.HOST.player.damageSources().playerAttack(Game.HOST.player));
        // What the QTE screen sends after its third click.
        ModNetwork.sendToServer(new C2SCompleteBossQtePacket(cinder.getId(), ElementType.SKY, false));
        Game.HOST.tick();
        assertTrue(data().hasMastery(ElementType.SKY));
        // The dialogue is cleared so that the later checks see the ending dialogue open again by
        // itself.
        DialogueRegistry.clearPlayerDialogue(Game.HOST.player.getUUID());
        int mark = Game.mark();
        // The mastery title appears within 40 ticks. The ending dialogue is still closed at 100
        // ticks and open by 110.
        Game.ticks(40);
        assertTrue(Game.since(mark).stream().anyMatch(l -> l.startsWith("[title]") && l.endsWith("MASTERED")), Game.since(mark).toString());
        Game.ticks(60);
        assertFalse(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        Game.ticks(10);
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        choose("ending_a_dialogue", 0);
        assertEquals(CampaignAct.EPILOGUE, data().getCurrentAct());
    }

    @Test
    void beatingTheHostileOrrinEndsInTheAshThrone() {
        throneDialogueUpToFinalChoice();
        choose("throne_final_choice", 0);
        OrrinBossEntity orrin = near(OrrinBossEntity.class).getFirst();
        try {
            beatDown(orrin, Game.HOST.player.damageSources().playerAttack(Game.HOST.player));
            Game.ticks(5);
            assertTrue(ClientWorldState.isOrrinDefeated());
            assertEquals("ending_b", data().getStoryChoice("ending_route"));
            assertTrue(data().hasMastery(ElementType.SKY));
            assertEquals(CampaignAct.EPILOGUE, data().getCurrentAct());
            Game.ticks(80);
            assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        } finally {
            // Orrin's defeat is stored world-wide, so it is cleared and the world state broadcast
            // again even when an assertion fails.
            CampaignSavedData.get(Game.HOST.server).setOrrinDefeated(false);
            ModNetwork.broadcastWorldState(Game.HOST.server);
        }
    }

    @Test
    void orrinWinningAfterTheAlliedCinderFellOpensTheAloneEpilogue() {
        throneDialogueUpToFinalChoice();
        choose("throne_final_choice", 0);
        // Void damage is used to bring the allied Cinder down, since the player does not attack an
        // ally.
        beatDown(cinder(), isles().damageSources().fellOutOfWorld());
        try {
            beatDown(near(OrrinBossEntity.class).getFirst(), Game.HOST.player.damageSources().playerAttack(Game.HOST.player));
            // 75 ticks give the alone epilogue time to open before its choice is sent.
            Game.ticks(75);
            choose("ending_b_alone_dialogue", 0);
            assertTrue(Game.ticks(60).contains("[chat] Thank you for playing Ashes of the Trusting!"));
        } finally {
            CampaignSavedData.get(Game.HOST.server).setOrrinDefeated(false);
            ModNetwork.broadcastWorldState(Game.HOST.server);
        }
    }

    @Test
    void beatingCinderForTheRebelsRaisesTheGoldenStatue() {
        throneDialogueUpToFinalChoice();
        choose("throne_final_choice", 1);
        // The statue scan covers x -3 to 7, y 99 to 106 and z -3 to 10, 1232 blocks in all.
        // Exactly seven gold or carved pumpkin blocks must be found.
        AABB hearth = new AABB(-3, 99, -3, 7, 106, 10);
        List<BlockPos> statue = new java.util.ArrayList<>();
        try {
            beatDown(cinder(), Game.HOST.player.damageSources().playerAttack(Game.HOST.player));
            assertEquals("ending_c", data().getStoryChoice("ending_route"));
            assertEquals(CampaignAct.EPILOGUE, data().getCurrentAct());
            for (int x = -3; x <= 7; x++) {
                for (int y = 99; y <= 106; y++) {
                    for (int z = -3; z <= 10; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (isles().getBlockState(pos).is(Blocks.GOLD_BLOCK) || isles().getBlockState(pos).is(Blocks.CARVED_PUMPKIN)) {
                            statue.add(pos);
                        }
                    }
                }
            }
            assertEquals(7, statue.size());
            assertFalse(isles().getEntitiesOfClass(SeraNpc.class, hearth).isEmpty());
        } finally {
            // The statue blocks are removed even on failure, so later runs count only the statue
            // they raise themselves.
            statue.forEach(pos -> isles().removeBlock(pos, false));
        }
    }

    @Test
    void alliedCinderFallingRalliesThePlayer() {
        throneDialogueUpToFinalChoice();
        choose("throne_final_choice", 0);
        // Focus starts at 10, so the rise to 100 can only come from the rally that follows
        // Cinder's fall.
        data().setFocus(10);
        CinderBossEntity cinder = cinder();
        int mark = Game.mark();
        beatDown(cinder, isles().damageSources().fellOutOfWorld());
        assertTrue(data().hasCinderDiedInEndingB());
        assertEquals(100, data().getFocus());
        assertTrue(Game.HOST.player.hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(Game.since(mark).stream().anyMatch(l -> l.startsWith("[title]") && l.contains("LAST EMBER OF HEARTH")), Game.since(mark).toString());
    }

    @Test
    void epilogueChoicePlaysCreditsThenTheTeaserDarkensTheSky() {
        // A stone block at (40, 63, 40) gives the player something to stand on at y 64 in the
        // overworld.
        Game.HOST.server.overworld().setBlockAndUpdate(new BlockPos(40, 63, 40), Blocks.STONE.defaultBlockState());
        Game.HOST.player.teleportTo(Game.HOST.server.overworld(), 40.5, 64, 40.5, 0, 0);
        Game.type("/ashes reset", "/ashes setact ACT4_SKY", "/ashes dialogue ending_b_dialogue");
        // The cutscene is dismissed so that the ending choice can be sent at once.
        CutsceneOverlay.dismiss();
        choose("ending_b_dialogue", 0);
        assertEquals("ending_b", data().getStoryChoice("ending_route"));
        assertTrue(data().hasObjective("ending_reached"));
        int mark = Game.mark();
        Game.ticks(60);
        assertTrue(Game.since(mark).contains("[chat] Thank you for playing Ashes of the Trusting!"), Game.since(mark).toString());
        try {
            // The ending card (150 ticks) and then the teaser (180) play on the client.
            Game.ticks(340);
            assertTrue(ClientWorldState.isSeason2DarkSky());
        } finally {
            // The sky is set back to normal even on failure, because the dark sky stays in place
            // for later tests.
            Game.type("/ashes sky normal");
        }
    }
}
