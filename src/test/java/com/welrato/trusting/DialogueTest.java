/*
 * Drives the dialogue system end to end through the shared in-process game `Game.HOST`, whose
 * server, client screen and player every test reuses. Each test resets the campaign in `fresh()`
 * and opens nodes with "/ashes dialogue <id>". It then answers them either by pressing buttons on
 * the client's `DialogueScreen` through `choose()` or by sending `C2SDialogueChoicePacket`
 * straight to the server. Finally it checks `PlayerCampaignData`, spawned entities and the printed
 * output lines. `Game.mark()` and `Game.since()` bracket that output so an assertion sees only
 * what one step printed. Because state lives on the shared host, tests dismiss cutscenes and
 * discard the entities they spawn.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.ClientHooks;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.client.gui.DialogueScreen;
import com.welrato.trusting.client.gui.WayfarerScreen;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueActionHandler;
import com.welrato.trusting.dialogue.DialogueNode;
import com.welrato.trusting.dialogue.DialogueOption;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.network.C2SDialogueChoicePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;

import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Dialogue data and the dialogue flows, opened by command and answered through the client's screen. */
class DialogueTest {

    /**
     * Runs before every test because all tests share one host. It returns to the overworld and
     * resets the campaign, then drops any cutscene overlay or screen left by an earlier test, so
     * `buttons()` and `choose()` see only the screen this test opens. The player is put at a fixed
     * point so boss spawns and the `inflate()` searches are measured from the same place every
     * time.
     */
    @BeforeEach
    void fresh() {
        Game.type("/ashes tp overworld", "/ashes reset");
        CutsceneOverlay.dismiss();
        Game.HOST.client.screen = null;
        Game.HOST.player.moveTo(0.5, 64, 0.5, 0, 0);
    }

    /**
     * Fetches the host's campaign record from the server's saved data, creating it if absent.
     * Calling it after each step reads whatever the last command or packet stored.
     */
    private static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    /**
     * Keeps only the `Button` widgets among the open screen's renderables, in their on-screen
     * order. It throws if no screen is open, so it must only be called after a dialogue has
     * opened.
     */
    private static List<Button> buttons() {
        return Game.HOST.client.screen.renderables.stream().filter(r -> r instanceof Button).map(r -> (Button) r).toList();
    }

    /** Presses the screen's option button i, turning text pages first, then lets the reply arrive; returns the lines printed. */
    private static List<String> choose(int i) {
        // Remembers the output position so only the lines caused by this choice are returned.
        int mark = Game.mark();
        Screen screen = Game.HOST.client.screen;
        // Presses until the screen object changes, meaning the choice closed it or replaced it,
        // with 20 presses as a cap so a stuck screen cannot loop forever.
        for (int n = 0; n < 20 && Game.HOST.client.screen == screen; n++) {
            List<Button> b = buttons();
            // When the page has fewer than i+1 buttons it presses button 0, the page-turn button.
            // For example, `choose(1)` on a one-button text page presses button 0 until an option
            // page with three buttons appears, then presses button 1.
            b.get(b.size() > i ? i : 0).onPress();
        }
        // One tick lets the server handle the choice and send its reply back to the client before
        // the output is read.
        Game.ticks(1);
        return Game.since(mark);
    }

    /**
     * Checks the dialogue data as a whole: every node id the code opens is loaded, and every
     * speaker, text and option label has a translation. It also checks that every option either
     * ends the dialogue or points to a node that exists.
     */
    @Test
    void loadedNodesLinkToLoadedNodesAndTranslate() {
        // Every node id the Java code opens.
        String opened = "act3_major_choice betrayal_beat_1 cinder_midfight_choice citadel_dax_mission1 "
            + "citadel_forge_master citadel_lantern_ask citadel_lantern_done citadel_orrin_act4_ready "
            + "citadel_orrin_epilogue citadel_orrin_idle citadel_orrin_mission1 citadel_orrin_post_air "
            + "citadel_orrin_post_earth citadel_orrin_post_fire citadel_orrin_post_water "
            + "citadel_refugee_ask citadel_refugee_helped citadel_scout_ask citadel_scout_helped "
            + "emberwarden_death emberwarden_prefight ending_a_dialogue ending_b_alone_dialogue "
            + "ending_b_dialogue ending_c_dialogue galewraith_dying galewraith_intro hearth_alden_prompt "
            + "hearth_bread_mira hearth_cave_orrin hearth_crate_done hearth_dax_greet hearth_dax_secret "
            + "hearth_elder_talk hearth_mira_after hearth_mira_prompt hearth_orrin_greet "
            + "night_vargo_arrival prison_ren_cell ren_lantern_test sera_ambush_active "
            + "sera_cinder_to_citadel sera_cinder_wakeup sera_citadel_guide sera_windless_confession "
            + "shrine_earth_flashback shrine_fire_flashback shrine_water_flashback stonebreaker_death "
            + "stonebreaker_prefight throne_cinder_intro tidecaller_death tidecaller_prefight "
            + "vargo_cinder_altar_memory";
        // The list is split on single spaces, so ids in `opened` must be separated by exactly one
        // space.
        assertTrue(DialogueRegistry.getAllNodeIds().containsAll(List.of(opened.split(" "))));
        for (String id : DialogueRegistry.getAllNodeIds()) {
            DialogueNode node = DialogueRegistry.getNode(id);
            for (String key : List.of(node.speaker(), node.text())) {
                // `Component.translatable` falls back to the key itself when no translation is
                // loaded, so equality with the key means the entry is missing.
                assertFalse(Component.translatable(key).getString().equals(key), id + ": " + key);
            }
            for (DialogueOption option : node.options()) {
                assertFalse(Component.translatable(option.label()).getString().equals(option.label()), id + ": " + option.label());
                // An empty `nextNodeId` marks an option that ends the dialogue rather than a
                // broken link.
                assertTrue(option.nextNodeId().isEmpty() || DialogueRegistry.getNode(option.nextNodeId()) != null,
                        id + " -> " + option.nextNodeId());
            }
        }
    }

    @Test
    void openingANodeShowsItOnTheClientAndClearsStraySoldiers() {
        // The soldier stands 10 blocks off on both axes, inside the 20-block box searched below.
        AshboundSoldierEntity stray = ModEntities.ASHBOUND_SOLDIER.get().create(Game.HOST.player.serverLevel());
        stray.moveTo(10, 64, 10, 0, 0);
        // A watchtower garrison soldier joins whatever the campaign state.
        stray.getPersistentData().putBoolean("AshesWatchtowerGarrison", true);
        Game.HOST.player.serverLevel().addFreshEntity(stray);
        // Confirms the soldier really joined the world, so the later `isRemoved` check shows that
        // opening the node removed it.
        assertTrue(Game.HOST.player.serverLevel().getEntitiesOfClass(AshboundSoldierEntity.class, Game.HOST.player.getBoundingBox().inflate(20)).contains(stray));
        // The first printed line names the screen class and the node's speaker.
        assertEquals("[screen] DialogueScreen Forge Master Tarek", Game.type("/ashes dialogue citadel_forge_master").get(0));
        assertInstanceOf(DialogueScreen.class, Game.HOST.client.screen);
        // Text pages show a single continue button; press through them until the option page
        // appears.
        while (buttons().size() == 1) {
            buttons().get(0).onPress();
        }
        assertEquals("How do Boss Seals work?", buttons().get(0).getMessage().getString());
        assertEquals(3, buttons().size());
        // Opening a node also marks the player as in dialogue and as reading story, and removes
        // the nearby soldier.
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        assertTrue(data().isReadingStory());
        assertTrue(stray.isRemoved());
    }

    @Test
    void choosingAnOptionAppliesItAndOpensTheNextNode() {
        Game.type("/ashes dialogue sera_windless_confession_2");
        // The second option is expected to add 1 trust and complete the confession objective, then
        // open another node spoken by Sera.
        List<String> out = choose(1);
        assertEquals(1, data().getTrustScore());
        assertTrue(data().hasObjective("sera_confession_done"));
        assertTrue(out.contains("[screen] DialogueScreen Sera"), out.toString());
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        // The next node's screen answers as the client's screen would; its action gives the lit memory lantern.
        int mark = Game.mark();
        // Sends the choice packet directly, just as the screen's button would, naming the node it
        // answers and option 0.
        ModNetwork.sendToServer(new C2SDialogueChoicePacket("sera_windless_lantern", 0));
        Game.ticks(1);
        // `orElseThrow` fails the test if no cracked lantern reached the inventory.
        ItemStack lantern = Game.HOST.player.getInventory().items.stream().filter(s -> s.is(ModItems.CRACKED_LANTERN.get())).findFirst().orElseThrow();
        assertEquals("night_of_betrayal", lantern.get(com.welrato.trusting.registry.ModDataComponents.MEMORY_ID.get()));
        assertTrue(CutsceneOverlay.isActive());
        // betrayal_beat_1 waits behind the cutscene on the client; let it show now so no later test meets it.
        CutsceneOverlay.dismiss();
        // Completing the cutscene is what releases the queued next node onto the client, so the
        // last two output lines are that node's screen and its single option.
        ClientHooks.onCutsceneCompleted();
        List<String> out2 = Game.since(mark);
        assertEquals(List.of("[screen] DialogueScreen Vargo Dusk", "  [1] Listen to Orrin's reply..."), out2.subList(out2.size() - 2, out2.size()));
    }

    @Test
    void onlyTheOpenNodeTakesAChoiceAndClosingFreesBosses() {
        EmberwardenEntity boss = ModEntities.EMBERWARDEN.get().create(Game.HOST.player.serverLevel());
        boss.moveTo(20, 64, 0, 0, 0);
        Game.HOST.player.serverLevel().addFreshEntity(boss);
        // Locking the boss first makes the later unlock visible as an effect of closing the
        // dialogue.
        boss.lockPreFightDialogue();
        Game.type("/ashes dialogue sera_windless_confession_2");
        // The packet names a node other than the open one. The test expects no act change, the
        // dialogue ended on the server, and the boss still locked.
        ModNetwork.sendToServer(new C2SDialogueChoicePacket("act3_major_choice", 0));
        Game.HOST.tick();
        assertEquals(CampaignAct.PROLOGUE, data().getCurrentAct());
        assertFalse(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        assertTrue(boss.isPreFightDialogueLocked());

        Game.type("/ashes dialogue sera_windless_confession_2");
        // Option index 3 on the open node is expected to apply nothing, unlike index 1, which
        // completes the objective.
        ModNetwork.sendToServer(new C2SDialogueChoicePacket("sera_windless_confession_2", 3));
        Game.HOST.tick();
        assertFalse(data().hasObjective("sera_confession_done"));

        Game.type("/ashes dialogue sera_windless_confession_2");
        // Closing the screen as the player would; the tick delivers that close to the server,
        // which clears the reading flag and unlocks the boss.
        Game.HOST.client.screen.onClose();
        Game.HOST.tick();
        assertFalse(data().isReadingStory());
        assertFalse(boss.isPreFightDialogueLocked());
        // Discarded so the boss does not stay in the shared world for later tests.
        boss.discard();
    }

    @Test
    void actionsMoveTheStory() {
        // The act is set before opening so the node's action moves on from `ACT3_AIR`.
        Game.type("/ashes setact ACT3_AIR", "/ashes dialogue act3_major_choice");
        // The second option is expected to move the act to `ACT4_SKY` and record "go_to_cinder" as
        // the act3_path choice.
        choose(1);
        assertEquals(CampaignAct.ACT4_SKY, data().getCurrentAct());
        assertEquals("go_to_cinder", data().getStoryChoice("act3_path"));
        Game.type("/ashes dialogue ending_b_dialogue");
        // The first option of ending B is expected to reach the epilogue, record the route and
        // complete the ending objective.
        choose(0);
        assertEquals(CampaignAct.EPILOGUE, data().getCurrentAct());
        assertEquals("ending_b", data().getStoryChoice("ending_route"));
        assertTrue(data().hasObjective("ending_reached"));
    }

    @Test
    void parameterisedActionsAndUnknownIds() {
        PlayerCampaignData d = data();
        // Starting from 3, the expected 0 is not the plain sum 3 - 5 + 4 = 2, so the handler does
        // more than add each parsed value.
        d.setTrustScore(3);
        DialogueActionHandler.execute("grant_trust:-5", Game.HOST.player, d);
        DialogueActionHandler.execute("grant_trust: 4", Game.HOST.player, d);
        assertEquals(0, d.getTrustScore());
        // A space after the colon still unlocks air, while "none" adds nothing, leaving exactly
        // one unlocked element.
        DialogueActionHandler.execute("unlock_element: air", Game.HOST.player, d);
        DialogueActionHandler.execute("unlock_element:none", Game.HOST.player, d);
        assertEquals(ElementType.AIR, d.getActiveElement());
        assertEquals(1, d.getUnlockedElements().size());
        DialogueActionHandler.execute("complete_objective: hearth_cave_secret", Game.HOST.player, d);
        // An unknown action id is expected to change nothing, so the act stays at `PROLOGUE`.
        DialogueActionHandler.execute("no_such_action", Game.HOST.player, d);
        assertTrue(d.hasObjective("hearth_cave_secret"));
        assertEquals(CampaignAct.PROLOGUE, d.getCurrentAct());
    }

    @Test
    void bossRushPagesSummonRematchesAndWaystonesOpenTheMap() {
        Game.type("/ashes dialogue boss_rush_page_0");
        // Page 0 shows three buttons, and the third is expected to lead to the next page rather
        // than summon.
        assertEquals(3, buttons().size());
        assertTrue(choose(2).contains("[screen] DialogueScreen Echoes of the Muzzled"));
        // Page 1 holds Stonebreaker and Galewraith; page 9 clamps to the last page (Cinder, "more").
        Game.type("/ashes dialogue boss_rush_page_9");
        // Page 9 is past the end, so the last page is shown with its two buttons.
        assertEquals(2, buttons().size());
        Game.type("/ashes dialogue boss_rush_page_0");
        // Snapshot of the bosses already nearby, so the newly summoned one is found by difference.
        List<AbstractElementalBoss> before = Game.HOST.player.serverLevel().getEntitiesOfClass(AbstractElementalBoss.class, Game.HOST.player.getBoundingBox().inflate(8));
        List<String> out = choose(0);
        assertTrue(out.contains("[chat] Boss Rush rematch summoned!"), out.toString());
        List<AbstractElementalBoss> bosses = new java.util.ArrayList<>(Game.HOST.player.serverLevel().getEntitiesOfClass(AbstractElementalBoss.class, Game.HOST.player.getBoundingBox().inflate(8)));
        bosses.removeAll(before);
        assertEquals(1, bosses.size());
        assertInstanceOf(EmberwardenEntity.class, bosses.get(0));
        assertTrue(bosses.get(0).getPersistentData().getBoolean("BossRush"));
        // The player stands at z 0.5, so the rematch boss is expected about six blocks along +Z,
        // within half a block of 6.5.
        assertEquals(6.5, bosses.get(0).getZ(), 0.5);
        bosses.get(0).discard();

        // Waystone pages open a `WayfarerScreen` in place of a dialogue screen.
        Game.type("/ashes dialogue waystone_page_0");
        assertInstanceOf(WayfarerScreen.class, Game.HOST.client.screen);
    }

    @Test
    void aBossRushCinderFightsWhereItWasSummoned() {
        Game.type("/ashes dialogue boss_rush_page_2");
        // The first option on page 2 is expected to summon Cinder within 8 blocks of the player.
        choose(0);
        CinderBossEntity cinder = Game.HOST.player.serverLevel().getEntitiesOfClass(CinderBossEntity.class,
                Game.HOST.player.getBoundingBox().inflate(8)).get(0);
        // After 60 ticks the rematch Cinder must still be within 8 blocks of the player, fighting
        // where it was summoned.
        Game.ticks(60);
        assertTrue(cinder.distanceTo(Game.HOST.player) < 8, cinder.position().toString());
        cinder.discard();
    }
}
