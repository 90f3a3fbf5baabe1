/*
 * Tests the mod's packets in two ways: encode and decode round trips through a FriendlyByteBuf,
 * and live sends through ModNetwork to the server or to the player. After a live send a tick lets
 * the handler run, and the test reads server campaign data, the player's persistent data, the
 * client-side state classes or the client's open screen. Because every test shares one host, each
 * starts with /ashes reset, dismisses any cutscene overlay and clears the client screen, and tests
 * that change the world state or sky put it back at the end.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.AerialDescentAudio;
import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.client.ClientWorldState;
import com.welrato.trusting.client.FireFlightAnimationState;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.client.gui.DialogueScreen;
import com.welrato.trusting.client.gui.WayfarerScreen;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ElementType.AbilitySlot;
import com.welrato.trusting.data.FireFlightPhase;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.event.EndingSequenceManager;
import com.welrato.trusting.network.*;
import com.welrato.trusting.world.FloatingIslesDimension;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The channel and each packet, sent the way the client or the server sends it. */
class NetTest {

    @BeforeEach
    void closeScreens() {
        // Clearing the screen matters because several tests assert it is null or of a given type,
        // which a screen left by an earlier test would break.
        Game.type("/ashes reset");
        CutsceneOverlay.dismiss();
        Game.HOST.client.screen = null;
    }

    private static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    /**
     * Encodes into a fresh buffer, decodes, then asserts no bytes remain, so a field written but
     * not read fails, named by the packet's class.
     */
    private static <T> T roundTrip(T packet, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(packet, buf);
        T back = decode.apply(buf);
        assertEquals(0, buf.readableBytes(), packet.getClass().getSimpleName());
        return back;
    }

    @Test
    void everyPacketDecodesWhatItEncodes() {
        var uuid = Game.HOST.player.getUUID();
        // Values include negatives (-7, and BlockPos y -2) so sign handling in the encoding is
        // exercised too.
        List<Object> same = List.of(
            roundTrip(new C2SCastAbilityPacket(AbilitySlot.ULTIMATE), C2SCastAbilityPacket::encode, C2SCastAbilityPacket::decode),
            roundTrip(new C2SSwitchElementPacket(false), C2SSwitchElementPacket::encode, C2SSwitchElementPacket::decode),
            roundTrip(new C2SSelectElementPacket(ElementType.EARTH), C2SSelectElementPacket::encode, C2SSelectElementPacket::decode),
            roundTrip(new C2SDialogueChoicePacket("node_x", 2), C2SDialogueChoicePacket::encode, C2SDialogueChoicePacket::decode),
            roundTrip(new C2SCloseDialoguePacket(), C2SCloseDialoguePacket::encode, C2SCloseDialoguePacket::decode),
            roundTrip(new C2SRequestCampaignSyncPacket(), C2SRequestCampaignSyncPacket::encode, C2SRequestCampaignSyncPacket::decode),
            roundTrip(new C2STeleportIslePacket("hollowstone"), C2STeleportIslePacket::encode, C2STeleportIslePacket::decode),
            roundTrip(new C2SCompleteBossQtePacket(-7, ElementType.AIR, true), C2SCompleteBossQtePacket::encode, C2SCompleteBossQtePacket::decode),
            roundTrip(new C2SFlightBoostPacket(true), C2SFlightBoostPacket::encode, C2SFlightBoostPacket::decode),
            roundTrip(new C2SSeason2TeaserCompletePacket(), C2SSeason2TeaserCompletePacket::encode, C2SSeason2TeaserCompletePacket::decode),
            roundTrip(new C2SQtePulsePacket("q1", true), C2SQtePulsePacket::encode, C2SQtePulsePacket::decode),
            roundTrip(new C2SFlightSonicBoomPacket(), C2SFlightSonicBoomPacket::encode, C2SFlightSonicBoomPacket::decode),
            roundTrip(new S2CAbilityVisualPacket(ElementType.WATER, AbilitySlot.MASTERY, 1, 2, 3, 0.5, 99, -0.5, true),
                S2CAbilityVisualPacket::encode, S2CAbilityVisualPacket::decode),
            roundTrip(new S2CCameraShakePacket(1.5F, 9), S2CCameraShakePacket::encode, S2CCameraShakePacket::decode),
            roundTrip(new S2CStartBossQtePacket(42, ElementType.SKY, new BlockPos(1, -2, 3)), S2CStartBossQtePacket::encode, S2CStartBossQtePacket::decode),
            roundTrip(new S2CSyncWorldStatePacket(true, false), S2CSyncWorldStatePacket::encode, S2CSyncWorldStatePacket::decode),
            roundTrip(new S2CAstralEclipsePacket(40, 20), S2CAstralEclipsePacket::encode, S2CAstralEclipsePacket::decode),
            roundTrip(new S2CSyncFireFlightPacket(uuid, true, 3), S2CSyncFireFlightPacket::encode, S2CSyncFireFlightPacket::decode),
            roundTrip(new S2CSyncFlightThrusterPacket(uuid, 37.5F, 15), S2CSyncFlightThrusterPacket::encode, S2CSyncFlightThrusterPacket::decode),
            roundTrip(new S2CFlightSonicBoomPacket(), S2CFlightSonicBoomPacket::encode, S2CFlightSonicBoomPacket::decode),
            roundTrip(new S2CDescentAudioPacket(ElementType.EARTH, 30), S2CDescentAudioPacket::encode, S2CDescentAudioPacket::decode));
        // Compared with equals against newly built packets, so this relies on each packet type's
        // equals comparing its fields.
        assertEquals(List.of(new C2SCastAbilityPacket(AbilitySlot.ULTIMATE), new C2SSwitchElementPacket(false),
            new C2SSelectElementPacket(ElementType.EARTH), new C2SDialogueChoicePacket("node_x", 2), new C2SCloseDialoguePacket(),
            new C2SRequestCampaignSyncPacket(), new C2STeleportIslePacket("hollowstone"), new C2SCompleteBossQtePacket(-7, ElementType.AIR, true),
            new C2SFlightBoostPacket(true), new C2SSeason2TeaserCompletePacket(), new C2SQtePulsePacket("q1", true), new C2SFlightSonicBoomPacket(),
            new S2CAbilityVisualPacket(ElementType.WATER, AbilitySlot.MASTERY, 1, 2, 3, 0.5, 99, -0.5, true),
            new S2CCameraShakePacket(1.5F, 9), new S2CStartBossQtePacket(42, ElementType.SKY, new BlockPos(1, -2, 3)),
            new S2CSyncWorldStatePacket(true, false), new S2CAstralEclipsePacket(40, 20), new S2CSyncFireFlightPacket(uuid, true, 3),
            new S2CSyncFlightThrusterPacket(uuid, 37.5F, 15), new S2CFlightSonicBoomPacket(), new S2CDescentAudioPacket(ElementType.EARTH, 30)), same);

        // Component fields are checked by their text rather than equals; the colour 0xABCDEF shows
        // up in decimal as 11259375, and "2|b" is the option count and second label.
        S2COpenDialoguePacket dlg = roundTrip(new S2COpenDialoguePacket("n", Component.literal("Sera"), 0xABCDEF,
            Component.translatable("dialogue.ashes.throne_cinder_intro.text"), List.of(Component.literal("a"), Component.literal("b"))),
            S2COpenDialoguePacket::encode, S2COpenDialoguePacket::decode);
        assertEquals("n|Sera|11259375|2|b", dlg.nodeId() + "|" + dlg.speaker().getString() + "|" + dlg.speakerColor()
            + "|" + dlg.optionLabels().size() + "|" + dlg.optionLabels().get(1).getString());
        S2CPlayCutsceneOverlayPacket cut = roundTrip(new S2CPlayCutsceneOverlayPacket(Component.literal("T"), Component.literal("S"),
            Component.literal("N"), 77, true), S2CPlayCutsceneOverlayPacket::encode, S2CPlayCutsceneOverlayPacket::decode);
        assertEquals("TSN77true", cut.title().getString() + cut.subtitle().getString() + cut.narratorLine().getString()
            + cut.durationTicks() + cut.flashbackTint());
        // Water and a trust of 17 are set first, so both packets built from data() must bring back
        // WATER and 17.
        Game.type("/ashes unlock water", "/ashes trust set 17");
        PlayerCampaignData sync = roundTrip(new S2CSyncCampaignPacket(data()), S2CSyncCampaignPacket::encode, S2CSyncCampaignPacket::decode).data();
        PlayerCampaignData open = roundTrip(new S2COpenWayfarerPacket(data()), S2COpenWayfarerPacket::encode, S2COpenWayfarerPacket::decode).data();
        assertEquals("WATER17WATER17", "" + sync.getActiveElement() + sync.getTrustScore() + open.getActiveElement() + open.getTrustScore());
    }

    @Test
    void castPacketCastsOnTheServerAndTheVisualReachesTheCaster() {
        Game.type("/ashes unlock fire", "/ashes focus 100", "/ashes resetcd");
        ModNetwork.sendToServer(new C2SCastAbilityPacket(AbilitySlot.PRIMARY));
        Game.ticks(1);
        // A cooldown above zero shows the server ran the cast the packet asked for.
        assertTrue(data().getCooldown(ElementType.FIRE, AbilitySlot.PRIMARY) > 0);
        // The visual lands at the start of the client tick, whose end decays the punch once.
        assertEquals(1.6F * 0.72F, ClientCampaignState.getCameraPunch());
    }

    @Test
    void switchPacketCyclesTheActiveElement() {
        // With fire and water unlocked, the switch lands on FIRE on the server and in the client
        // copy, and the action-bar line names Fire.
        Game.type("/ashes unlock fire", "/ashes unlock water");
        int mark = Game.mark();
        ModNetwork.sendToServer(new C2SSwitchElementPacket(true));
        Game.ticks(1);
        assertEquals(ElementType.FIRE, data().getActiveElement());
        assertEquals(ElementType.FIRE, ClientCampaignState.get().getActiveElement());
        assertTrue(Game.since(mark).stream().anyMatch(l -> l.startsWith("[actionbar]") && l.contains("Fire")), Game.since(mark).toString());
    }

    @Test
    void selectPacketEquipsOnlyAnUnlockedElement() {
        Game.type("/ashes unlock fire", "/ashes unlock water");
        // EARTH is not unlocked, so WATER stays active; FIRE is unlocked and is equipped.
        ModNetwork.sendToServer(new C2SSelectElementPacket(ElementType.EARTH));
        Game.ticks(1);
        assertEquals(ElementType.WATER, data().getActiveElement());
        ModNetwork.sendToServer(new C2SSelectElementPacket(ElementType.FIRE));
        Game.ticks(1);
        assertEquals(ElementType.FIRE, data().getActiveElement());
    }

    @Test
    void dialogueChoiceOpensTheNextNode() {
        Game.type("/ashes dialogue throne_cinder_intro");
        assertInstanceOf(DialogueScreen.class, Game.HOST.client.screen);
        // The mark is taken after the first dialogue opened, so a DialogueScreen line after it
        // must come from the choice opening the next node.
        int mark = Game.mark();
        ModNetwork.sendToServer(new C2SDialogueChoicePacket("throne_cinder_intro", 0));
        Game.ticks(1);
        assertTrue(Game.since(mark).stream().anyMatch(l -> l.startsWith("[screen] DialogueScreen")), Game.since(mark).toString());
    }

    @Test
    void closeDialogueClearsTheReadingFlag() {
        Game.type("/ashes dialogue throne_cinder_intro");
        assertTrue(data().isReadingStory());
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        Game.ticks(1);
        assertFalse(data().isReadingStory());
    }

    @Test
    void syncRequestRefreshesTheClientCopy() {
        // Trust is set on the server record without any sync, so 23 can only reach the client
        // through the requested sync.
        data().setTrustScore(23);
        ModNetwork.sendToServer(new C2SRequestCampaignSyncPacket());
        Game.ticks(1);
        assertEquals(23, ClientCampaignState.get().getTrustScore());
    }

    @Test
    void teleportPacketRefusesLockedIslesAndTravelsToUnlockedOnes() {
        int mark = Game.mark();
        // Locked: the player stays in the overworld and a chat line explains why. After unlock_all
        // the same packet reaches the isles, and "overworld" brings the player back.
        ModNetwork.sendToServer(new C2STeleportIslePacket("crown_of_sky"));
        Game.ticks(1);
        assertEquals(Level.OVERWORLD, Game.HOST.player.level().dimension());
        assertTrue(Game.since(mark).stream().anyMatch(l -> l.startsWith("[chat]")), Game.since(mark).toString());
        Game.type("/ashes waystones unlock_all");
        ModNetwork.sendToServer(new C2STeleportIslePacket("crown_of_sky"));
        Game.ticks(1);
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, Game.HOST.player.level().dimension());
        ModNetwork.sendToServer(new C2STeleportIslePacket("overworld"));
        Game.ticks(1);
        assertEquals(Level.OVERWORLD, Game.HOST.player.level().dimension());
        // Before the EPILOGUE act the boss_rush request opens no screen; once the act is set it
        // opens a dialogue.
        ModNetwork.sendToServer(new C2STeleportIslePacket("boss_rush"));
        Game.ticks(1);
        assertNull(Game.HOST.client.screen);
        Game.type("/ashes setact EPILOGUE");
        ModNetwork.sendToServer(new C2STeleportIslePacket("boss_rush"));
        Game.ticks(1);
        assertInstanceOf(DialogueScreen.class, Game.HOST.client.screen);
    }

    @Test
    void flightBoostPacketSetsTheServerBoost() {
        ModNetwork.sendToServer(new C2SFlightBoostPacket(true));
        Game.ticks(1);
        assertTrue(Game.HOST.player.getPersistentData().getBoolean("AshesFireFlightBoost"));
        ModNetwork.sendToServer(new C2SFlightBoostPacket(false));
        Game.ticks(1);
        assertFalse(Game.HOST.player.getPersistentData().getBoolean("AshesFireFlightBoost"));
    }

    @Test
    void qtePulseRecordsTheChoiceAndRestoresFocus() {
        data().setFocus(10);
        ModNetwork.sendToServer(new C2SQtePulsePacket("ember", true));
        // The read is queued on the server thread and written into an array because the lambda may
        // only write through an effectively final reference; 30 is twenty above the 10 set here.
        int[] focus = new int[1];
        Game.HOST.server.execute(() -> focus[0] = data().getFocus());
        Game.ticks(1);
        assertEquals("success", data().getStoryChoice("qte_ember"));
        assertEquals(30, focus[0]);
    }

    @Test
    void cameraShakePacketShakesTheClient() {
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CCameraShakePacket(2.0F, 10));
        Game.ticks(1);
        // After one tick the shake reads 2.0 × 0.8 = 1.6.
        assertEquals(2.0F * 0.8F, ClientCampaignState.getImpactShake());
    }

    @Test
    void worldStateAndEclipsePacketsReachTheClient() {
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CSyncWorldStatePacket(true, true));
        Game.ticks(1);
        assertTrue(ClientWorldState.isOrrinDefeated() && ClientWorldState.isSeason2DarkSky());
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CAstralEclipsePacket(40, 20));
        // Eight ticks are enough for the eclipse intensity to reach 1.0; the world state is sent
        // back as false so later tests see a normal sky.
        Game.ticks(8);
        assertEquals(1.0F, ClientWorldState.eclipseIntensity());
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CSyncWorldStatePacket(false, false));
    }

    @Test
    void flightPacketsSetTheLocalFlightState() {
        // The phase travels as its ordinal; the closing send turns flight off again for later
        // tests.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CSyncFireFlightPacket(Game.HOST.player.getUUID(), true, FireFlightPhase.SUPERHERO_DESCENT.ordinal()));
        Game.ticks(1);
        assertTrue(FireFlightAnimationState.isDescent(Game.HOST.client.player));
        ModNetwork.syncFlightThruster(Game.HOST.player, 42.0F, 5);
        Game.ticks(1);
        assertEquals(42.0F, FireFlightAnimationState.thruster());
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CSyncFireFlightPacket(Game.HOST.player.getUUID(), false));
    }

    @Test
    void descentAudioPacketStartsTheDescentLoop() {
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CDescentAudioPacket(ElementType.FIRE, 40));
        Game.ticks(1);
        assertTrue(AerialDescentAudio.isActive());
        AerialDescentAudio.stop();
    }

    @Test
    void openWayfarerPacketSyncsAndOpensTheScreen() {
        Game.type("/ashes trust set 9");
        ModNetwork.sendToPlayer(Game.HOST.player, new S2COpenWayfarerPacket(data()));
        Game.ticks(1);
        assertInstanceOf(WayfarerScreen.class, Game.HOST.client.screen);
        assertEquals(9, ClientCampaignState.get().getTrustScore());
    }

    @Test
    void dialogueArrivingDuringACutsceneWaitsForItsEnd() {
        // With a cutscene playing, the dialogue request opens no screen; 40 ticks later the
        // dialogue screen is showing.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CPlayCutsceneOverlayPacket("cutscene.ashes.prologue.title", "cutscene.ashes.prologue.subtitle",
            "cutscene.ashes.prologue.line", 5, false));
        Game.type("/ashes dialogue throne_cinder_intro");
        assertNull(Game.HOST.client.screen);
        Game.ticks(40);
        assertInstanceOf(DialogueScreen.class, Game.HOST.client.screen);
    }

    @Test
    void postCreditsCutsceneEndDarkensTheSky() {
        Game.type("/ashes tp crown_of_sky");
        // After 60 ticks the overlay is active and the sky is not yet dark; after 180 more it is
        // dark on the server and on the client. The sky is then set back to normal and the player
        // returned.
        EndingSequenceManager.schedulePostCredits(Game.HOST.player);
        Game.ticks(60);
        assertTrue(CutsceneOverlay.isActive());
        assertFalse(CampaignSavedData.get(Game.HOST.server).isSeason2DarkSky());
        Game.ticks(180);
        assertTrue(CampaignSavedData.get(Game.HOST.server).isSeason2DarkSky());
        assertTrue(ClientWorldState.isSeason2DarkSky());
        Game.type("/ashes sky normal", "/ashes tp overworld");
    }

    @Test
    void abilityVisualPacketFlashesAndPunches() {
        // The particle counter is read first so the final check can count only the calls these
        // three visuals add, 10 in all.
        int particles = Game.HOST.client.level.particleCalls;
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CAbilityVisualPacket(ElementType.NONE, AbilitySlot.ULTIMATE, 0, 100, 0, 0, 1, 0, true));
        Game.ticks(1);
        // Only the low 24 colour bits are compared; a NONE ultimate gives a white vignette and
        // leaves the camera punch at 0.
        assertEquals(0xFFFFFF, ClientCampaignState.getVignetteColor() & 0xFFFFFF);
        assertEquals(0.0F, ClientCampaignState.getCameraPunch());
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CAbilityVisualPacket(ElementType.SKY, AbilitySlot.MASTERY, 0, 100, 0, 0, 99, 0, true));
        Game.ticks(1);
        assertEquals(0xFFF7D0, ClientCampaignState.getScreenFlashColor());
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CAbilityVisualPacket(ElementType.WATER, AbilitySlot.ULTIMATE, 0, 100, 0, 1, 0, 0, true));
        Game.ticks(1);
        // A water ultimate punches at 3.8, read after one tick's decay as 3.8 × 0.72.
        assertEquals(3.8F * 0.72F, ClientCampaignState.getCameraPunch());
        assertEquals(particles + 10, Game.HOST.client.level.particleCalls);
    }

    @Test
    void sonicBoomPacketNeedsFireMasteryFlight() {
        // Everything is unlocked but the player is not in fire flight, so the sonic boom request
        // must leave the cooldown at 0.
        Game.type("/ashes unlockall");
        ModNetwork.sendToServer(new C2SFlightSonicBoomPacket());
        Game.ticks(1);
        assertEquals(0, Game.HOST.player.getPersistentData().getInt("AshesFireSonicCooldown"));
    }
}
