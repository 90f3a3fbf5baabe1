/*
 * Drives the booted client and the integrated server together through Game.HOST, pressing keys,
 * clicking buttons and running ticks, then checks the result on whichever side owns it: campaign
 * data read from the server's saved data, static client state, the screen held in MC.screen, and
 * the events and buffers the last frame recorded. Every test starts from reset, which drains
 * queued key clicks, resets the campaign, clears overlay and screen, and reads the local player
 * again. After each test, land clears flight and held movement and waits for the server player to
 * touch ground, so no flight or key state reaches the next test. Under JUnit's OrderAnnotation
 * orderer, the two boss QTE tests marked Order 1 and 2 run before all the unmarked ones.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.AerialDescentAudio;
import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.client.ClientKeybinds;
import com.welrato.trusting.client.FireFlightAnimationState;
import com.welrato.trusting.client.FireFlightAudio;
import com.welrato.trusting.client.gui.AwakenedMenuScreen;
import com.welrato.trusting.client.gui.BossQteScreen;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.client.gui.DialogueScreen;
import com.welrato.trusting.client.model.ElementalArmorModel;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ElementType.AbilitySlot;
import com.welrato.trusting.data.FireFlightPhase;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.example.ExampleHost;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.event.EssenceSiphonManager;
import com.welrato.trusting.network.*;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.joml.Matrix4f;

/** The client: keys on a client tick, screens and their buttons, overlays, camera, audio, renderers. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    /**
     * The one client instance of the host; its screen, options, frameEvents and frameBuffers
     * fields are read and assigned directly throughout.
     */
    private static final Minecraft MC = Game.HOST.client;
    // The client's player, read anew for each test: travel to another dimension makes a new one.
    private static LocalPlayer ME;

    @BeforeEach
    void reset() {
        // The six mod key mappings; consumeClick returns true while clicks remain queued, so the
        // loop below empties each count before the test presses anything.
        for (KeyMapping key : List.of(ClientKeybinds.KEY_PRIMARY, ClientKeybinds.KEY_UTILITY, ClientKeybinds.KEY_ULTIMATE,
                ClientKeybinds.KEY_MASTERY, ClientKeybinds.KEY_CYCLE_ELEMENT, ClientKeybinds.KEY_CODEX)) {
            while (key.consumeClick()) {
                // Drops clicks left queued by another test.
            }
        }
        // Leaves the player with no element unlocked; each test unlocks or sets only what it
        // needs.
        Game.type("/ashes reset");
        // A cutscene left running would take the next click or Escape meant for a screen.
        CutsceneOverlay.dismiss();
        // Assigned rather than opened through setScreen; with no screen open, a pressed key is
        // acted on, as the test on keys pressed while a screen is open shows.
        MC.screen = null;
        ME = MC.player;
    }

    @AfterEach
    void land() {
        // Both sides are cleared because tests set flight on either the client player or the
        // server player.
        ME.getAbilities().flying = false;
        Game.HOST.player.getAbilities().flying = false;
        // Undoes the forward and sprint input that the supersonic test holds by hand; zza is the
        // client player's forward input.
        MC.options.keyUp.setDown(false);
        ME.zza = 0;
        MC.options.keySprint.setDown(false);
        // Tests that need the player model set third person; first person is the starting view for
        // every test.
        MC.options.setCameraType(CameraType.FIRST_PERSON);
        // Tells the client that this player's fire flight ended, so a flight pose sent by a test
        // does not stay on the client.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CSyncFireFlightPacket(Game.HOST.player.getUUID(), false));
        // Bounded at 60 ticks so a player that never lands cannot stall the run.
        for (int i = 0; i < 60 && !Game.HOST.player.onGround(); i++) {
            Game.ticks(1);
        }
        Game.ticks(1);
    }

    /**
     * Reads the server's own record for the host player, so assertions see what the server decided
     * rather than what the client was sent.
     */
    private static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    private static void press(String key) {
        Game.HOST.key(key);
        // The key is read on a client tick; what it sends is handled on the server's next tick.
        Game.ticks(2);
    }

    /**
     * Game.HOST.click takes a 1-based button number, hence the index in MC.buttons() plus one;
     * button throws an AssertionError when no button carries the text.
     */
    private static void click(String text) {
        Game.HOST.click(MC.buttons().indexOf(button(MC.screen, text)) + 1);
    }

    // The last event of the type that the last frame posted, as the listeners left it.
    private static <E> E frame(Class<E> type) {
        // reduce keeps only the last matching event; orElseThrow fails the test when the frame
        // posted none of that type.
        return MC.frameEvents.stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    private static Button button(Screen screen, String text) {
        // Matches by substring of the button's shown text, taking the first such Button among the
        // screen's children.
        return screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().contains(text))
            .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    private static String tr(String key) {
        // Resolves a translation key to the text the client shows, so labels are matched whatever
        // the language file says.
        return Component.translatable(key).getString();
    }

    @Test
    void abilityKeysCastAndShowDenyFeedbackOnCooldown() {
        // Full focus and cleared cooldowns, so only the cooldown from the first cast can refuse
        // the second.
        Game.type("/ashes unlock fire", "/ashes focus 100", "/ashes resetcd");
        // R casts the primary, as the cooldown check on PRIMARY shows.
        press("R");
        assertTrue(data().getCooldown(ElementType.FIRE, AbilitySlot.PRIMARY) > 0);
        assertEquals(0, ClientCampaignState.getDenyPulseTicks());
        // The second press falls in the primary's cooldown, so the client shows the deny pulse for
        // slot index 0.
        press("R");
        assertTrue(ClientCampaignState.getDenyPulseTicks() > 0);
        assertEquals(0, ClientCampaignState.getDenySlotIndex());
    }

    @Test
    void aKeyPressedAsAScreenOpensWaitsForItToClose() {
        Game.type("/ashes unlock fire", "/ashes focus 100", "/ashes resetcd");
        // The click is queued before the screen opens, and both happen before the next client
        // tick.
        Game.HOST.key("G");
        MC.screen = new PauseScreen(true);
        // Two ticks with the pause screen open: the queued ultimate is not cast.
        Game.ticks(2);
        assertEquals(0, data().getCooldown(ElementType.FIRE, AbilitySlot.ULTIMATE));
        MC.screen = null;
        // Once the screen closes, the waiting click is read and the ultimate goes on cooldown.
        Game.ticks(2);
        assertTrue(data().getCooldown(ElementType.FIRE, AbilitySlot.ULTIMATE) > 0);
    }

    @Test
    void anAbilityKeyPressedWithNoElementIsDropped() {
        // Pressed with no element unlocked; the click is used up then, so unlocking fire
        // afterwards and ticking casts nothing.
        press("R");
        Game.type("/ashes unlock fire", "/ashes focus 100");
        Game.ticks(2);
        assertEquals(0, data().getCooldown(ElementType.FIRE, AbilitySlot.PRIMARY));
    }

    @Test
    void cycleKeySwitchesTheElement() {
        Game.type("/ashes unlock fire", "/ashes unlock water");
        // With fire and water unlocked, one cycle press must leave fire active.
        press("Z");
        assertEquals(ElementType.FIRE, data().getActiveElement());
    }

    @Test
    void theFocusUsedWithShiftHeldCyclesTheElement() {
        Game.type("/ashes unlock fire", "/ashes unlock water");
        ItemStack focus = new ItemStack(ModItems.AWAKENED_FOCUS.get());
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, focus);
        // Held two ticks: the server's player sneaks from the third, and stops again before the next test.
        Game.HOST.key("LEFT_SHIFT", 2);
        Game.ticks(3);
        // Uses the focus straight through the server's game mode, as a right click would, while
        // the server player sneaks.
        Game.HOST.player.gameMode.useItem(Game.HOST.player, Game.HOST.player.level(), focus, InteractionHand.MAIN_HAND);
        // Empties the hand so the focus is not held into later tests.
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(ElementType.FIRE, data().getActiveElement());
    }

    @Test
    void codexKeyOpensTheCodexAndItsEquipButtonEquips() {
        Game.type("/ashes unlock fire", "/ashes unlock water");
        // M opens the codex screen.
        press("M");
        assertInstanceOf(AwakenedMenuScreen.class, MC.screen);
        // Selects fire's row first; the equip click then sends the choice, which the server
        // handles on the next tick.
        click(tr("element.ashes.fire"));
        click(tr("screen.ashes.codex.equip"));
        Game.ticks(1);
        assertEquals(ElementType.FIRE, data().getActiveElement());
    }

    @Test
    void theClientsPlayerTicksWithTheClient() {
        int age = ME.tickCount;
        Game.ticks(3);
        // The client player's tickCount rises by exactly one per game tick.
        assertEquals(age + 3, ME.tickCount);
    }

    @Test
    void twoJumpsTakeOffIntoFireFlightThatHeldKeysSteerAndBoostAndTwoMoreLand() {
        // A cleared floor at this spot with air above it; the player faces +z.
        CombatTest.arena(3200, 3000);
        // Unlocking everything includes fire mastery, which gives the player flight.
        Game.type("/ashes unlockall");
        // Two quick jumps take off into fire flight.
        Game.HOST.key("SPACE");
        Game.HOST.key("SPACE");
        Game.ticks(5);
        assertTrue(Game.HOST.player.getAbilities().flying && !Game.HOST.player.onGround());
        double z = Game.HOST.player.getZ();
        // W and LEFT_CONTROL are held for 20 ticks and then let go, which the assertion after the
        // wait relies on.
        Game.HOST.key("W", 20);
        Game.HOST.key("LEFT_CONTROL", 20);
        Game.ticks(3);
        // The server marks the boost in persistent data while the boost key is held in flight.
        assertTrue(Game.HOST.player.getPersistentData().getBoolean("AshesFireFlightBoost"));
        Game.ticks(20);
        // The player faces +z, so forward flight must raise z by more than five blocks.
        assertTrue(Game.HOST.player.getZ() > z + 5, "server z " + Game.HOST.player.getZ());
        // After the hold ends, both the forward key and the server's boost flag are off.
        assertFalse(MC.options.keyUp.isDown() || Game.HOST.player.getPersistentData().getBoolean("AshesFireFlightBoost"));
        Game.HOST.key("SPACE");
        Game.HOST.key("SPACE");
        // Two more jumps end flight; up to 60 ticks are allowed for the fall to the floor.
        for (int i = 0; i < 60 && !Game.HOST.player.onGround(); i++) {
            Game.ticks(1);
        }
        assertFalse(Game.HOST.player.getAbilities().flying);
        assertTrue(Game.HOST.player.onGround());
    }

    @Test
    void aFlightThatDescendsToTheGroundEnds() {
        CombatTest.arena(3200, 3080);
        // Three blocks above the standing height of 64.
        Game.HOST.player.teleportTo(Game.HOST.player.getX(), 67, Game.HOST.player.getZ());
        Game.HOST.player.getAbilities().flying = true;
        // A downward speed; flight must end on both sides once the player reaches the floor.
        Game.HOST.player.setDeltaMovement(0, -0.3, 0);
        Game.ticks(20);
        assertFalse(ME.getAbilities().flying || Game.HOST.player.getAbilities().flying);
    }

    @Test
    void aJumpInMidAirWithWornTideWingsGlidesForwardAndLandsUnhurt() {
        CombatTest.arena(3200, 3120);
        // With mayfly off, the midair jump cannot start flying and must open the wings.
        Game.HOST.player.getAbilities().mayfly = false;
        Game.HOST.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.TIDE_WINGS.get()));
        // Sixteen blocks above the standing height, high enough for a long glide.
        Game.HOST.player.teleportTo(Game.HOST.player.getX(), 80, Game.HOST.player.getZ());
        double z = Game.HOST.player.getZ();
        boolean clientGlided = false;
        try {
            Game.ticks(1);
            Game.HOST.key("SPACE");
            // clientGlided is ORed each tick because the glide has ended by the time the player
            // lands.
            for (int i = 0; i < 400 && !Game.HOST.player.onGround(); i++) {
                Game.ticks(1);
                clientGlided |= ME.isFallFlying();
            }
            Game.ticks(2);
            assertTrue(clientGlided);
            // The glide must carry the player more than 50 blocks along +z.
            assertTrue(Game.HOST.player.getZ() - z > 50, "landed at " + Game.HOST.player.position());
            // Full health after landing means the fall did no damage.
            assertEquals(Game.HOST.player.getMaxHealth(), Game.HOST.player.getHealth());
            assertFalse(Game.HOST.player.isFallFlying() || ME.isFallFlying());
        } finally {
            // The wings are taken off even if an assertion failed.
            Game.HOST.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        }
    }

    @Test
    void sustainedBoostBreaksTheSoundBarrierOnBothSides() {
        Game.type("/ashes unlockall");
        Game.HOST.player.getAbilities().flying = true;
        // Holds forward and sprint on the client directly; land releases them after the test.
        ME.zza = 1;
        MC.options.keyUp.setDown(true);
        MC.options.keySprint.setDown(true);
        Game.ticks(40);
        // Forty ticks of held boost turn on the client's supersonic effect.
        assertTrue(FireFlightAnimationState.isSupersonicActive());
        // The server has taken the sonic boom and started its cooldown.
        assertTrue(Game.HOST.player.getPersistentData().getInt("AshesFireSonicCooldown") > 0);
    }

    @Test
    void hudShowsTheElementSidebar() {
        Game.type("/ashes unlock fire");
        // This GuiGraphics records each drawn string in texts.
        GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        Game.HOST.hud.render(g, DeltaTracker.ZERO);
        // With fire unlocked, the sidebar lists fire's primary ability name.
        assertTrue(g.texts.contains(tr("ability.ashes.fire.primary")), g.texts.toString());
    }

    @Test
    void hudGearLineReadsThePlayersLevelsArmourAndSeals() {
        // The act and gear commands make both the gear and seal checks read as met.
        Game.type("/ashes setact act2_water", "/ashes gearup");
        GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        Game.HOST.hud.render(g, DeltaTracker.ZERO);
        String hud = String.join(" ", g.texts);
        assertTrue(hud.contains(tr("objective.ashes.gear_ok")) && hud.contains(tr("objective.ashes.seal_ok")), hud);
    }

    @Test
    void cutsceneClickSkipsAndEscapeDismissesToThePauseMenu() throws InterruptedException {
        // A cutscene that shows the prologue title; the client takes it at its next tick.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CPlayCutsceneOverlayPacket("cutscene.ashes.prologue.title", "", "", 200, true));
        Game.ticks(1);
        // A wall-clock pause before the click, as before the boss-rush and dialogue clicks below.
        Thread.sleep(260);
        // A click with no button number goes to the overlay, which takes it as a skip.
        assertTrue(Game.HOST.click(null));
        // Fourteen ticks let the skip run out so the overlay is no longer active.
        Game.ticks(14);
        assertFalse(CutsceneOverlay.isActive());
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CPlayCutsceneOverlayPacket("cutscene.ashes.prologue.title", "", "", 200, true));
        // Sending the cutscene marks the player as reading the story on the server.
        assertTrue(data().isReadingStory());
        Game.ticks(20);
        GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        Game.HOST.hud.render(g, DeltaTracker.ZERO);
        // After 20 ticks the HUD draws the cutscene's title text.
        assertTrue(g.texts.contains(tr("cutscene.ashes.prologue.title")), g.texts.toString());
        // Escape dismisses the overlay at once, without a tick.
        Game.HOST.key("ESCAPE");
        assertFalse(CutsceneOverlay.isActive());
        Game.ticks(1);
        // On the next tick the pause menu is open and the server no longer counts the player as
        // reading the story.
        assertInstanceOf(PauseScreen.class, MC.screen);
        assertFalse(data().isReadingStory());
    }

    @Test
    void wayfarerRowsTravelOnlyToUnlockedIsles() {
        // The wayfarer screen is built from the player's data, in which no isle is unlocked after
        // the reset.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2COpenWayfarerPacket(data()));
        Game.ticks(1);
        String crown = tr(FloatingIslesDimension.IsleId.CROWN_OF_SKY.getTranslationKey());
        Button locked = button(MC.screen, crown);
        // The locked isle's row is inactive.
        assertFalse(locked.active);
        // onPress is called directly, past the inactive state, and still must not move the player.
        locked.onPress();
        Game.ticks(1);
        assertEquals(Level.OVERWORLD, Game.HOST.player.level().dimension());
        // After unlocking every waystone, the packet is sent again so the screen is rebuilt from
        // the new data.
        Game.type("/ashes waystones unlock_all");
        ModNetwork.sendToPlayer(Game.HOST.player, new S2COpenWayfarerPacket(data()));
        Game.ticks(1);
        click(crown);
        Game.ticks(1);
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, Game.HOST.player.level().dimension());
        // Travel closes the screen.
        assertNull(MC.screen);
        ModNetwork.sendToPlayer(Game.HOST.player, new S2COpenWayfarerPacket(data()));
        Game.ticks(1);
        // The overworld row brings the player back.
        click(tr("waystone.ashes.overworld"));
        Game.ticks(1);
        assertEquals(Level.OVERWORLD, Game.HOST.player.level().dimension());
    }

    @Test
    void theWayfarersBossRushButtonOpensAMenuThatSummons() throws InterruptedException {
        // The epilogue act is set before opening the wayfarer page, and the page then offers the
        // boss rush button.
        Game.type("/ashes setact epilogue", "/ashes dialogue waystone_page_0");
        click(tr("waystone.ashes.boss_rush"));
        Game.ticks(1);
        // Ten ENTER presses, as the dialogue test also sends, come before the option click.
        for (int i = 0; i < 10; i++) {
            Game.HOST.key("ENTER");
        }
        Thread.sleep(260);
        // The first option summons the boss.
        Game.HOST.click(1);
        Game.ticks(1);
        List<EmberwardenEntity> bosses = Game.HOST.player.serverLevel().getEntitiesOfClass(EmberwardenEntity.class,
            Game.HOST.player.getBoundingBox().inflate(8));
        // Bosses are removed before the count is checked, so a failing count leaves no boss
        // behind.
        bosses.forEach(b -> b.discard());
        assertEquals(1, bosses.size());
    }

    @Test
    @Order(1)
    void bossQteClosedEarlyReportsCancelled() {
        ModNetwork.sendToServer(new C2SCompleteBossQtePacket(0, ElementType.FIRE, true));
        Game.ticks(1);
        // Starts a boss-defeat QTE for earth on the player; the client opens the QTE screen on the
        // next tick.
        EssenceSiphonManager.triggerBossDefeatQte(Game.HOST.player.serverLevel(), null, ElementType.EARTH, Game.HOST.player.position(), List.of(Game.HOST.player), null);
        Game.ticks(1);
        assertInstanceOf(BossQteScreen.class, MC.screen);
        // Closing with Escape before finishing cancels the QTE, so earth is not mastered.
        Game.HOST.key("ESCAPE");
        Game.ticks(1);
        assertNull(MC.screen);
        assertFalse(data().hasMastery(ElementType.EARTH));
    }

    @Test
    @Order(2)
    void bossQteThreeClicksGrantMasteryAndRepeatsAreIgnored() throws InterruptedException {
        ModNetwork.sendToServer(new C2SCompleteBossQtePacket(0, ElementType.FIRE, true));
        Game.ticks(1);
        EssenceSiphonManager.triggerBossDefeatQte(Game.HOST.player.serverLevel(), null, ElementType.WATER, Game.HOST.player.position(), List.of(Game.HOST.player), null);
        Game.ticks(1);
        assertInstanceOf(BossQteScreen.class, MC.screen);
        // A short wall-clock pause before the three clicks.
        Thread.sleep(160);
        for (int i = 0; i < 3; i++) {
            Game.HOST.click(null);
        }
        Game.ticks(1);
        // Three clicks finish the QTE: water mastery is granted and the screen closes.
        assertTrue(data().hasMastery(ElementType.WATER));
        assertNull(MC.screen);
        // A later start packet with another id opens no screen.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CStartBossQtePacket(-103, ElementType.SKY, Game.HOST.player.blockPosition()));
        Game.ticks(1);
        assertNull(MC.screen);
    }

    @Test
    void dialogueOptionClickOpensTheNextNodeAndEscapeCancels() throws InterruptedException {
        // mark notes the place in the output log; since returns the lines logged after it.
        int mark = Game.mark();
        Game.type("/ashes dialogue throne_cinder_intro");
        for (int i = 0; i < 10; i++) {
            Game.HOST.key("ENTER");
        }
        // The option listed as [2] shows the text of opt.1, so listed numbers are one more than
        // the option key's index.
        assertTrue(Game.since(mark).contains("  [2] " + tr("dialogue.ashes.throne_cinder_intro.opt.1")), Game.since(mark).toString());
        Thread.sleep(260);
        mark = Game.mark();
        // Choosing option 1 opens the next dialogue node.
        Game.HOST.click(1);
        Game.ticks(5);
        assertTrue(Game.since(mark).contains("[screen] DialogueScreen Cinder"), Game.since(mark).toString());
        assertInstanceOf(DialogueScreen.class, MC.screen);
        assertTrue(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        // The dialogue is opened again so Escape has one to cancel.
        Game.type("/ashes dialogue throne_cinder_intro");
        Game.HOST.key("ESCAPE");
        Game.ticks(1);
        // Escape cancels it: the pause menu opens and the server ends both dialogue and story
        // reading.
        assertInstanceOf(PauseScreen.class, MC.screen);
        assertFalse(DialogueRegistry.isPlayerInDialogue(Game.HOST.player));
        assertFalse(data().isReadingStory());
    }

    @Test
    void castFeedbackTimersRunDown() {
        // Shows the cast feedback for fire's ultimate on the client.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CAbilityVisualPacket(ElementType.FIRE, AbilitySlot.ULTIMATE, 0, 100, 0, 0, 0, 1, true));
        Game.ticks(1);
        // It lands at the start of the client tick, which then counts the first tick down.
        assertEquals(17, ClientCampaignState.getVignetteTicks());
        // Worked: the vignette starts at 18 and is 17 after its first tick, so 17 more ticks bring
        // it to zero.
        Game.ticks(17);
        assertEquals(0, ClientCampaignState.getVignetteTicks());
        // Camera punch and FOV pulse have run out by then too.
        assertEquals(0.0F, ClientCampaignState.getCameraPunch());
        assertEquals(0.0F, ClientCampaignState.getFovPulse());
    }

    @Test
    void cameraAndFovFollowCastPunchAndFlight() {
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CAbilityVisualPacket(ElementType.FIRE, AbilitySlot.MASTERY, 0, 100, 0, 0, 0, 1, true));
        Game.ticks(1);
        // The mastery cast tilts the camera's pitch below -4.8 degrees.
        float pitch = frame(ViewportEvent.ComputeCameraAngles.class).getPitch();
        assertTrue(pitch < -4.8F, "pitch " + pitch);
        // FOV is 70 plus 6.5 × 0.76, that is 74.94, within 0.01.
        assertEquals(70 + 6.5F * 0.76F, frame(ViewportEvent.ComputeFov.class).getFOV(), 0.01);

        Game.type("/ashes unlockall");
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(10);
        // Ten ticks of flying blend the flight animation past half.
        assertTrue(FireFlightAnimationState.flightBlend(ME, 0) > 0.5F);
        // The hand pose is moved away from the identity matrix while flying.
        assertNotEquals(new Matrix4f(), frame(RenderHandEvent.class).getPoseStack().last().pose());
    }

    @Test
    void flightPoseReplacesTheVanillaPlayerRender() {
        // Third person, so the player model is drawn and RenderPlayerEvent.Pre is posted.
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Game.ticks(1);
        // On the ground the normal player render goes ahead.
        assertFalse(frame(RenderPlayerEvent.Pre.class).isCanceled());
        // Marks this player as fire flying in the superhero descent phase on the client.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CSyncFireFlightPacket(Game.HOST.player.getUUID(), true, FireFlightPhase.SUPERHERO_DESCENT.ordinal()));
        Game.ticks(1);
        // In that phase the normal render is cancelled and the flight pose is drawn instead.
        assertTrue(frame(RenderPlayerEvent.Pre.class).isCanceled());
    }

    @Test
    void windLoopsWhileFireFlyingAndAudioStopsOnLogout() {
        Game.type("/ashes unlockall");
        // Three blocks up, so flight does not end on the floor before the check.
        Game.HOST.player.teleportTo(Game.HOST.player.getX(), Game.HOST.player.getY() + 3, Game.HOST.player.getZ());
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(1);
        // One tick of fire flight starts the wind loop.
        assertTrue(FireFlightAudio.isWindActive());
        // Starts the earth descent loop too, so logout must stop both sounds.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CDescentAudioPacket(ElementType.EARTH, 100));
        Game.HOST.quit();
        // The player joins the world again, so the booted game goes on for the other tests.
        Game.HOST.server.getPlayerList().placeNewPlayer(Game.HOST.player);
        assertFalse(FireFlightAudio.isWindActive());
        assertFalse(AerialDescentAudio.isActive());
    }

    @Test
    void bossMusicPlaysForANearbyBoss() {
        Game.type("/ashes spawnboss emberwarden");
        // Boss music sounds are found by class name; spawning the boss starts exactly one.
        assertEquals(1, MC.getSoundManager().playing.stream().filter(s -> s.getClass().getSimpleName().contains("BossMusic")).count());
        Game.HOST.player.serverLevel().getEntitiesOfClass(EmberwardenEntity.class, ME.getBoundingBox().inflate(16)).forEach(b -> b.discard());
        // Sixty ticks after the boss is gone, no boss music is playing.
        Game.ticks(60);
        assertEquals(0, MC.getSoundManager().playing.stream().filter(s -> s.getClass().getSimpleName().contains("BossMusic")).count());
    }

    @Test
    void theFrameDrawsEachEntityWithItsRendererAndWornGearWithItsVoxelModel() {
        ServerLevel level = CombatTest.arena(3200, 3040);
        // A young prologue Orrin is drawn with the young texture.
        CombatTest.spawn(ModEntities.ORRIN_NPC.get(), level, 3203.5, 64, 3040.5).setYoungPrologue(true);
        CombatTest.spawn(ModEntities.EMBERWARDEN.get(), level, 3196.5, 64, 3046.5);
        Game.HOST.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.CINDERFORGED_CHESTPLATE.get()));
        Game.HOST.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.STONE_HELMET.get()));
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            Game.ticks(1);
            // frameBuffers records each render type drawn in the frame with its texture.
            List<String> drawn = MC.frameBuffers.stream().map(String::valueOf).toList();
            assertTrue(drawn.contains("entity_translucent[ashes:textures/entity/orrin_young.png]")
                && drawn.contains("eyes[ashes:textures/entity/boss/emberwarden_emissive.png]"), drawn.toString());
            for (EquipmentSlot slot : List.of(EquipmentSlot.CHEST, EquipmentSlot.HEAD)) {
                ItemStack piece = ME.getItemBySlot(slot);
                // Asks the item for its armour model for this slot, as the armour layer does.
                HumanoidModel<?> model = IClientItemExtensions.of(piece).getHumanoidArmorModel(ME, piece, slot, null);
                assertInstanceOf(ElementalArmorModel.class, model);
                // The armour layer drew this model: it shows only the parts the slot covers.
                assertFalse(model.leftLeg.visible);
            }
        } finally {
            Game.HOST.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            Game.HOST.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // A second arena call removes the mobs spawned here.
            CombatTest.arena(3200, 3040);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyModEntityGetsARenderer() {
        // Posting RegisterRenderers on the mod bus fills event.renderers, keyed by entity type.
        EntityRenderersEvent.RegisterRenderers event =
            new EntityRenderersEvent.RegisterRenderers(new EntityRendererProvider.Context(MC.getEntityModels()));
        Game.HOST.modBus.post(event);
        // One renderer for each of the 17 mod entity types.
        assertEquals(17, event.renderers.size());
        OrrinNpc orrin = ModEntities.ORRIN_NPC.get().create(MC.level);
        orrin.setYoungPrologue(true);
        assertEquals("ashes:textures/entity/orrin_young.png",
            ((EntityRenderer<OrrinNpc>) event.renderers.get(ModEntities.ORRIN_NPC.get())).getTextureLocation(orrin).toString());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyNamedTextureAndSoundIsOnTheClassPath() {
        EntityRenderersEvent.RegisterRenderers event =
            new EntityRenderersEvent.RegisterRenderers(new EntityRendererProvider.Context(MC.getEntityModels()));
        Game.HOST.modBus.post(event);
        List<String> names = new ArrayList<>();
        // Creates one entity of each type to ask its renderer for its texture.
        event.renderers.forEach((type, r) -> names.add(((EntityRenderer) r).getTextureLocation(type.create(MC.level)).toString()));
        // Items without an armour texture add "null", which the "ashes:" filter below leaves out.
        BuiltInRegistries.ITEM.forEach(item -> names.add(String.valueOf(item.getArmorTexture(new ItemStack(item), ME, EquipmentSlot.CHEST, null, false))));
        // Model JSON textures like "ns:path" are turned into "ns:textures/path.png".
        ClassPathResources.listJson("assets", "models").values().forEach(url -> ClassPathResources.readJson(url).getAsJsonObject().asMap()
            .getOrDefault("textures", new JsonObject()).getAsJsonObject().asMap().values()
            .forEach(t -> names.add(t.getAsString().replace(":", ":textures/") + ".png")));
        // Each registered sound event has its sounds.json entry; its sounds are files under sounds/.
        JsonObject sounds = ClassPathResources.readJson(ClassPathResources.all("assets/ashes/sounds.json").get(0)).getAsJsonObject();
        // Only sound events in the ashes namespace; each entry's sounds array names files that
        // become "ashes:sounds/name.ogg".
        BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(id -> id.getNamespace().equals("ashes")).forEach(id -> sounds
            .getAsJsonObject(id.getPath()).getAsJsonArray("sounds").forEach(f -> names.add(f.getAsString().replace(":", ":sounds/") + ".ogg")));
        // Checks that the sources really supplied names before checking files.
        assertTrue(names.contains("ashes:sounds/boss_music_orrin.ogg") && names.contains("ashes:textures/models/armor/stone_voxel_chestplate.png"));
        // substring(6) drops "ashes:", so "ashes:sounds/x.ogg" is looked up as
        // "assets/ashes/sounds/x.ogg".
        names.stream().filter(n -> n.startsWith("ashes:")).forEach(n -> assertFalse(ClassPathResources.all("assets/ashes/" + n.substring(6)).isEmpty(), n));
    }

    @Test
    void isleFogFollowsTheNearestIsle() {
        // Moves to the Cinder Reach isle so its fog applies.
        Game.type("/ashes tp cinder_reach");
        try {
            Game.ticks(1);
            ViewportEvent.RenderFog fog = frame(ViewportEvent.RenderFog.class);
            // A cancelled RenderFog means the listener's fog values are used.
            assertTrue(fog.isCanceled());
            assertEquals(74F, fog.getFarPlaneDistance());
            // The fog's red part is compared as a fraction of 255.
            assertEquals(0x6E / 255F, frame(ViewportEvent.ComputeFogColor.class).getRed(), 0.001);
        } finally {
            // Returns to the overworld even if an assertion failed.
            Game.type("/ashes tp overworld");
        }
    }

    @Test
    void theStartDrawsTheTitleScreenWithItsEmbers() {
        ExampleHost.openWorld(MC, true);
        ScreenEvent.Render.Post title = frame(ScreenEvent.Render.Post.class);
        assertInstanceOf(TitleScreen.class, title.getScreen());
        // The title screen's frame drew more than one fill.
        assertTrue(title.getGuiGraphics().fills > 1);
        // Once the world is open, no screen is left.
        assertNull(MC.screen);
    }

    @Test
    void startPassesTheTitleScreenAndTheExperimentalWarning() {
        // The boot opens the world only when the warning was answered Yes, which the mod's handler presses.
        List<String> screens = Game.since(0).stream().filter(line -> line.startsWith("[screen]")).limit(2).toList();
        // The first two screens logged since boot are the title screen, then the experimental
        // warning.
        assertTrue(screens.get(0).startsWith("[screen] TitleScreen"));
        assertEquals("[screen] ConfirmScreen selectWorld.warning.experimental.title", screens.get(1));
    }
}
