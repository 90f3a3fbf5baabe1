/*
 * Checks the guard rules around the campaign: a save entry with a bad key, a prologue trigger used
 * twice, an ambush choice made too early or repeated, the time window for flow state, a cancelled
 * boss quick-time event and a teaser report with no teaser played. Every case is driven through
 * the same commands and client packets the game uses, followed by host ticks, and then the
 * campaign data or client state is read back. The shared closeStory cleanup runs after each test.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.ClientWorldState;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.network.C2SCastAbilityPacket;
import com.welrato.trusting.network.C2SCompleteBossQtePacket;
import com.welrato.trusting.network.C2SDialogueChoicePacket;
import com.welrato.trusting.network.C2SSeason2TeaserCompletePacket;
import com.welrato.trusting.network.C2SSwitchElementPacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CampaignRulesTest {

    @AfterEach
    void closeTheStory() {
        CampaignFinaleTest.closeStory();
    }

    private static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    private static void choose(String node, int option) {
        ModNetwork.sendToServer(new C2SDialogueChoicePacket(node, option));
        Game.HOST.tick();
    }

    @Test
    void savedEntryWithABadKeyIsSkippedAndTheRestLoad() {
        Game.type("/ashes reset", "/ashes trust set 6");
        DimensionDataStorage storage = Game.HOST.server.overworld().getDataStorage();
        // saveAll returns every saved data entry as one tag. The player's entry is copied under a
        // key that is not a UUID, and the whole tag is loaded back.
        CompoundTag all = storage.saveAll();
        CompoundTag players = all.getCompound("ashes_campaign").getCompound("data").getCompound("Players");
        players.put("not-a-uuid", players.getCompound(Game.HOST.player.getUUID().toString()).copy());
        storage.loadAll(all);
        // The valid entry still loads with trust 6, so one bad key does not stop the others from
        // loading.
        assertEquals(6, data().getTrustScore());
    }

    @Test
    void prologueTriggerDoesNothingOnceThePrologueBegan() {
        Game.type("/ashes reset", "/ashes prologue");
        // Focus is lowered to 40 and the player is moved to x 20.5, so a repeated trigger that
        // refilled focus or moved the player to the hearth would show in the assertions.
        data().setFocus(40);
        Game.HOST.player.teleportTo(Game.HOST.player.serverLevel(), 20.5, 100, 20.5, 0, 0);
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        Game.HOST.player.gameMode.useItem(Game.HOST.player, Game.HOST.player.level(), Game.HOST.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(40, data().getFocus());
        assertEquals(20.5, Game.HOST.player.getX());
    }

    @Test
    void escapeAmbushWaitsForTheTutorialAndNeverDoubles() {
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE", "/ashes tp fire");
        Game.type("/ashes dialogue sera_ambush_active");
        choose("sera_ambush_active", 0);
        // Before the tutorial is done, the ambush choice sets no objective.
        assertFalse(data().hasObjective("cinder_ambush_triggered"));
        data().completeObjective("fire_tutorial_done");
        data().completeObjective("tutorial_fire_dummies");
        // The choice is made twice after the tutorial, yet only three scouts exist, so a second
        // choice spawns no second party.
        for (int i = 0; i < 2; i++) {
            Game.type("/ashes dialogue sera_ambush_active");
            choose("sera_ambush_active", 0);
        }
        List<AshboundSoldierEntity> scouts = Game.HOST.player.serverLevel().getEntitiesOfClass(AshboundSoldierEntity.class,
                Game.HOST.player.getBoundingBox().inflate(48), s -> s.isAlive() && s.isScriptedAmbush());
        assertEquals(3, scouts.size());
        scouts.forEach(AshboundSoldierEntity::discard);
    }

    @Test
    void flowNeedsAnotherElementWithinThreeAndAHalfSeconds() {
        Game.type("/ashes reset", "/ashes setact ACT2_WATER");
        Game.HOST.server.overworld().setBlockAndUpdate(new BlockPos(40, 63, 40), Blocks.STONE.defaultBlockState());
        Game.HOST.player.teleportTo(Game.HOST.server.overworld(), 40.5, 64, 40.5, 0, 0);
        data().setActiveElement(ElementType.FIRE);
        ModNetwork.sendToServer(new C2SCastAbilityPacket(ElementType.AbilitySlot.PRIMARY));
        // 71 ticks is 3.55 seconds at 20 ticks a second, just past the three-and-a-half-second
        // window, so the switch that follows must not grant flow.
        Game.ticks(71);
        ModNetwork.sendToServer(new C2SSwitchElementPacket(true));
        Game.HOST.tick();
        assertFalse(data().isFlowStateActive());
        // In the fire act a switch right after a cast still grants no flow state, so a quick
        // switch alone is not enough.
        Game.type("/ashes setact ACT1_FIRE", "/ashes resetcd");
        ModNetwork.sendToServer(new C2SCastAbilityPacket(ElementType.AbilitySlot.PRIMARY));
        ModNetwork.sendToServer(new C2SSwitchElementPacket(true));
        Game.HOST.tick();
        assertFalse(data().isFlowStateActive());
    }

    @Test
    void cancelledQteSkipsMasteryAndOpensTheEndingAtOnce() {
        ModNetwork.sendToServer(new C2SCompleteBossQtePacket(0, ElementType.SKY, true));
        Game.HOST.tick();
        Game.type("/ashes reset", "/ashes setact ACT4_SKY", "/ashes tp sky");
        // A Cinder still alive anywhere (one that surrendered and fell) keeps the rebuild from adding one.
        for (net.minecraft.world.entity.Entity e : Game.HOST.player.serverLevel().getAllEntities()) {
            if (e instanceof CinderBossEntity) e.discard();
        }
        Game.type("/ashes rebuild crown_of_sky");
        // Places the player at 3000.5, 150, 28.5 facing yaw 180. The two ticks let the throne
        // scene open before the choices start.
        Game.HOST.player.teleportTo(Game.HOST.player.serverLevel(), 3000.5, 150, 28.5, 180, 0);
        Game.ticks(2);
        // The eight throne nodes are answered in order with option 0, and then option 2 of the
        // final choice is taken.
        for (String node : List.of("throne_cinder_intro", "throne_cinder_reply_nobody", "throne_cinder_confession",
                "throne_room_shake", "throne_orrin_stand_back", "throne_orrin_monster", "throne_cinder_unmask",
                "throne_orrin_burst")) {
            choose(node, 0);
        }
        choose("throne_final_choice", 2);
        Game.type("/ashes dialogue cinder_midfight_choice");
        choose("cinder_midfight_choice", 0);
        // After the mid-fight choice the route is ending_a and no dialogue is open before the
        // quick-time packet arrives.
        assertEquals("ending_a", data().getStoryChoice("ending_route"));
        assertFalse(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        CinderBossEntity cinder = Game.HOST.player.serverLevel().getEntitiesOfClass(CinderBossEntity.class,
                Game.HOST.player.getBoundingBox().inflate(64)).getFirst();
        // The packet marks the event as cancelled. The assertions show that no sky mastery is
        // given and that the ending dialogue opens on the same tick.
        ModNetwork.sendToServer(new C2SCompleteBossQtePacket(cinder.getId(), ElementType.SKY, true));
        Game.HOST.tick();
        assertFalse(data().hasMastery(ElementType.SKY));
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
    }

    @Test
    void teaserReportWithoutAPlayedTeaserLeavesTheSkyAlone() {
        // The sky is set to normal first, so a report with no teaser played must leave the client
        // flag false.
        Game.type("/ashes sky normal");
        ModNetwork.sendToServer(new C2SSeason2TeaserCompletePacket());
        Game.HOST.tick();
        assertFalse(ClientWorldState.isSeason2DarkSky());
    }
}
