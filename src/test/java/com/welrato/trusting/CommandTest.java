/*
 * Exercises the /ashes admin command tree end to end. Each command is typed through Game as the
 * host player, or issued from the server's own command source, and the test then checks three
 * things: the tagged output lines it produced, the saved PlayerCampaignData, and the client
 * mirrors in ClientCampaignState and ClientWorldState or the world itself. Every test starts from
 * the same baseline, with the player in the overworld, the campaign reset and the inventory empty,
 * so trust, elements, objectives and item counts all begin at zero. The helpers read the live
 * campaign record, total item counts across every slot, and capture only the lines a single
 * console command emits.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.client.ClientWorldState;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.world.FloatingIslesDimension.IsleId;
import com.welrato.trusting.world.IslandBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /ashes commands, typed as the player (or the console) types them. */
class CommandTest {

    @BeforeEach
    void fresh() {
        // Runs before every test so that dimension, act, trust and elements from an earlier test
        // cannot leak in. The inventory is cleared separately because reset deliberately keeps it,
        // as resetReturnsToPrologueAndKeepsTheInventory shows.
        Game.type("/ashes tp overworld", "/ashes reset");
        clearInventory();
    }

    private static void clearInventory() {
        // The vanilla Inventory container spans the main, armor and offhand slots, so worn gear is
        // stripped too.
        for (int i = 0; i < Game.HOST.player.getInventory().getContainerSize(); i++) {
            Game.HOST.player.getInventory().setItem(i, ItemStack.EMPTY);
        }
    }

    private static PlayerCampaignData data() {
        // Reads the live server-side record on every call, so assertions always see the state left
        // by the latest command. getOrCreatePlayerData means a record exists even before any
        // command has touched the player.
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    private static String last(List<String> out) {
        // Throws on an empty list, so every command used with this helper must emit at least one
        // line.
        return out.get(out.size() - 1);
    }

    private static int count(Item item) {
        int n = 0;
        // Sums stack sizes over every slot, armor and offhand included. A count of 1 therefore
        // means exactly one item in total, not one stack.
        for (int i = 0; i < Game.HOST.player.getInventory().getContainerSize(); i++) {
            if (Game.HOST.player.getInventory().getItem(i).is(item)) {
                n += Game.HOST.player.getInventory().getItem(i).getCount();
            }
        }
        return n;
    }

    private static List<String> console(String line) {
        // The mark bounds the capture, so earlier output is excluded while the chat notice sent to
        // the player as a side effect is still collected.
        int mark = Game.mark();
        // The server's own source has full permission and its feedback is tagged "[server]", which
        // distinguishes it from lines the player receives as "[chat]".
        Game.HOST.server.getCommands().performPrefixedCommand(Game.HOST.server.createCommandSourceStack(), line);
        return Game.since(mark);
    }

    @Test
    void targetsFanOutNotifiesOthersAndSummarises() {
        // @a resolves to the single host player, which is why the summary reports exactly one
        // player.
        List<String> out = console("/ashes trust set 7 @a");
        assertEquals(7, data().getTrustScore());
        // The action's feedback and the summary go to the caller, the notice to the target.
        assertEquals(List.of("[server] Trust Score set to 7.", "[chat] An admin command updated your Ashes campaign state.",
                "[server] Applied command to 1 player."), out);
        // The caller as its own target is not told; an unknown target name is refused.
        out = Game.type("/ashes trust add 2 Player");
        // Trace: the console set the score to 7, and adding 2 yields 9.
        assertEquals(List.of("[chat] Trust Score is now 9.", "[chat] Applied command to 1 player."), out);
        assertEquals("[server] No player was found", last(console("/ashes status Nobody")));
    }

    @Test
    void statusShowsTheCampaign() {
        Game.type("/ashes unlock earth", "/ashes trust set 4", "/ashes waystones unlock_all");
        // Active is Earth because unlocking selects the element, and waystone_all appears as an
        // objective while the act stays PROLOGUE.
        assertEquals("[chat] Act=PROLOGUE | Trust=4 | Active=Earth | Elements=[EARTH] | Choices={} | Objectives=[waystone_all]",
                last(Game.type("/ashes status")));
    }

    @Test
    void aPlayerWithoutOpIsRefusedTheCommand() {
        int mark = Game.mark();
        // The source is built from the player at permission level 0. The command tree then hides
        // /ashes entirely, so Brigadier reports an unknown command rather than a permission error.
        Game.HOST.server.getCommands().performPrefixedCommand(
                new net.minecraft.commands.CommandSourceStack(Game.HOST.server, Game.HOST.player.serverLevel(), Game.HOST.player.position(), Game.HOST.player, 0),
                "/ashes trust set 9");
        // The refused command must leave the score at its reset value of 0.
        assertTrue(last(Game.since(mark)).contains("Unknown or incomplete command"));
        assertEquals(0, data().getTrustScore());
    }

    @Test
    void setactUnlocksAndMastersEverythingBeforeTheAct() {
        // Starts from everything unlocked and mastered, so the next step proves setact rewrites
        // the campaign to match the act instead of only adding to it.
        Game.type("/ashes unlockall");
        // Emptying the inventory here means the single Awakened Focus counted below must have come
        // from setact.
        clearInventory();
        assertEquals("[chat] Set campaign act to ACT3_AIR and unlocked prerequisite elements.",
                last(Game.type("/ashes setact ACT3_AIR")));
        PlayerCampaignData d = data();
        assertEquals(CampaignAct.ACT3_AIR, d.getCurrentAct());
        // AIR is unlocked as the current act's element but not mastered, and SKY is absent even
        // though unlockall had granted it.
        assertEquals(EnumSet.of(ElementType.FIRE, ElementType.WATER, ElementType.EARTH, ElementType.AIR), d.getUnlockedElements());
        assertEquals(EnumSet.of(ElementType.FIRE, ElementType.WATER, ElementType.EARTH), d.getMasteredElements());
        assertTrue(d.getCompletedObjectives().containsAll(Set.of("sera_intro_done", "boss_emberwarden", "boss_tidecaller", "boss_stonebreaker")));
        assertFalse(d.hasObjective("boss_galewraith"));
        assertTrue(d.isPrologueCompleted());
        assertEquals(1, count(ModItems.AWAKENED_FOCUS.get()));
        // The client copy already shows the new act once the typed command returns.
        assertEquals(CampaignAct.ACT3_AIR, ClientCampaignState.get().getCurrentAct());
    }

    @Test
    void setactPostStoryMastersSkyAndABadNameMeansPrologue() {
        Game.type("/ashes setact EPILOGUE");
        // EPILOGUE masters SKY and records ending_reached.
        assertTrue(data().hasMastery(ElementType.SKY));
        assertTrue(data().hasObjective("ending_reached"));
        // Moving back to ACT4_SKY removes SKY's mastery but keeps it unlocked, so the element
        // state is recomputed from the act each time.
        Game.type("/ashes setact ACT4_SKY");
        assertFalse(data().hasMastery(ElementType.SKY));
        assertTrue(data().hasElement(ElementType.SKY));
        // An unparseable act name falls back to PROLOGUE instead of failing, and that leaves no
        // element unlocked.
        assertEquals("[chat] Set campaign act to PROLOGUE and unlocked prerequisite elements.", last(Game.type("/ashes setact nonsense")));
        assertEquals(CampaignAct.PROLOGUE, data().getCurrentAct());
        assertTrue(data().getUnlockedElements().isEmpty());
    }

    @Test
    void setactAct4ClearsTheCrownEncounter() {
        Game.type("/ashes tp sky");
        var cinder = ModEntities.CINDER_BOSS.get().create(Game.HOST.player.serverLevel());
        // Places a Cinder boss four blocks from the player in the isles dimension, so setact
        // ACT4_SKY has a live encounter to clear.
        cinder.moveTo(Game.HOST.player.getX() + 4, Game.HOST.player.getY(), Game.HOST.player.getZ(), 0, 0);
        Game.HOST.player.serverLevel().addFreshEntity(cinder);
        Game.type("/ashes setact ACT4_SKY");
        assertTrue(cinder.isRemoved());
    }

    @Test
    void unlockallGrantsEverything() {
        assertEquals("[chat] Unlocked all 5 elements, all cosmetics, and all Waystone destinations.", last(Game.type("/ashes unlockall")));
        PlayerCampaignData d = data();
        // All five elements end up mastered, FIRE becomes the active element and Focus is full at
        // 100.
        assertEquals(5, d.getMasteredCount());
        assertEquals(ElementType.FIRE, d.getActiveElement());
        assertEquals(100, d.getFocus());
        assertTrue(d.isPrologueCompleted() && d.hasObjective("waystone_all") && d.hasObjective("fire_tutorial_done"));
        assertEquals(Set.of("ash_trail", "tide_wings", "stone_armor", "cloud_dash", "cracked_lantern"), d.getUnlockedCosmetics());
        assertTrue(d.isAshTrailEnabled());
        for (Item item : List.of(ModItems.AWAKENED_FOCUS.get(), ModItems.CRACKED_LANTERN.get(), ModItems.ASH_TRAIL_CHARM.get(),
                ModItems.TIDE_WINGS.get(), ModItems.CLOUD_DASH_CHARM.get(), ModItems.STONE_HELMET.get(),
                ModItems.STONE_CHESTPLATE.get(), ModItems.STONE_LEGGINGS.get(), ModItems.STONE_BOOTS.get())) {
            // The item's name is the failure message, so a failing run shows which grant was
            // missing or duplicated.
            assertEquals(1, count(item), item.toString());
        }
        // A worn Stone Helmet counts as held: the second run gives no other.
        Game.HOST.player.getInventory().items.replaceAll(s -> s.is(ModItems.STONE_HELMET.get()) ? ItemStack.EMPTY : s);
        Game.HOST.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.STONE_HELMET.get()));
        Game.type("/ashes unlock all");
        // Tide Wings stays at one, so the second run also skips items already carried.
        assertEquals(1, count(ModItems.TIDE_WINGS.get()));
        // No new helmet appears in the main slots, because the worn one was recognised.
        assertTrue(Game.HOST.player.getInventory().items.stream().noneMatch(s -> s.is(ModItems.STONE_HELMET.get())));
    }

    @Test
    void unlockOneElementSelectsItWithoutMastery() {
        // The last line belongs to the second unlock, and selection follows the most recent
        // unlock.
        assertEquals("[chat] Unlocked and selected Water.", last(Game.type("/ashes unlock fire", "/ashes unlock water")));
        assertEquals(EnumSet.of(ElementType.FIRE, ElementType.WATER), data().getUnlockedElements());
        assertEquals(ElementType.WATER, data().getActiveElement());
        // A single-element unlock grants no mastery, unlike the all form.
        assertEquals(0, data().getMasteredCount());
        assertEquals("[chat] Unknown element: lava", last(Game.type("/ashes unlock lava")));
        // The unknown element is refused and leaves the unlocked set exactly as it was.
        assertEquals(EnumSet.of(ElementType.FIRE, ElementType.WATER), data().getUnlockedElements());
        Game.type("/ashes unlock all");
        // unlock all behaves like unlockall and masters all five elements.
        assertEquals(5, data().getMasteredCount());
    }

    @Test
    void focusIsSetAndSynced() {
        // No tick runs between the commands and the server's checks, and the client's copy is read as soon as the
        // sync lands, so focus regeneration cannot blur them.
        int mark = Game.mark();
        Game.HOST.type("/ashes focus 40");
        assertEquals(List.of("[chat] Focus set to 40."), Game.since(mark));
        assertEquals(40, data().getFocus());
        Game.HOST.type("/ashes focus 101");
        // 101 is refused and the earlier value of 40 survives.
        assertEquals(40, data().getFocus());
        // The one-element array gives the client-thread lambda somewhere to write its result.
        // execute queues the read on the client, and the following tick runs it.
        int[] clientFocus = new int[1];
        Game.HOST.client.execute(() -> clientFocus[0] = ClientCampaignState.get().getFocus());
        Game.HOST.tick();
        assertEquals(40, clientFocus[0]);
    }

    @Test
    void dialogueOpensANodeOrSaysItIsUnknown() {
        // Clears any cutscene overlay an earlier test left active before the dialogue screen is
        // checked.
        CutsceneOverlay.dismiss();
        List<String> out = Game.type("/ashes dialogue hearth_orrin_greet");
        // The last two lines are the opened screen and its only reply choice.
        assertEquals(List.of("[screen] DialogueScreen Orrin", "  [1] I'll follow your lead, Master Orrin. (Ren)"), out.subList(out.size() - 2, out.size()));
        assertEquals("[chat] Unknown dialogue node: no_such_node", last(Game.type("/ashes dialogue no_such_node")));
        // Closes the screen and ticks once so later tests start with no screen open.
        Game.HOST.client.screen.onClose();
        Game.HOST.tick();
    }

    @Test
    void cutscenePlaysTheOverlay() {
        CutsceneOverlay.dismiss();
        // The arguments are a title key, a subtitle key and a boolean flag, and the overlay is
        // active right after the command.
        Game.type("/ashes cutscene cutscene.ashes.act1.title cutscene.ashes.act1.subtitle true");
        assertTrue(CutsceneOverlay.isActive());
        // After 111 ticks the overlay has expired on its own.
        Game.ticks(111);
        assertFalse(CutsceneOverlay.isActive());
    }

    @Test
    void tpGoesToAnIsleTheCaveOrHome() {
        ServerLevel isles = Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY);
        assertEquals("[chat] Teleported to Rebel Citadel (Hub).", last(Game.type("/ashes tp citadel")));
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, Game.HOST.player.level().dimension());
        // distSqr below 16 * 16 puts the player within 16 blocks of the citadel's spawn, and the
        // position is the failure message.
        assertTrue(Game.HOST.player.blockPosition().distSqr(IsleId.REBEL_CITADEL.getSpawnPos()) < 16 * 16, Game.HOST.player.blockPosition().toString());
        // The player must stand in air directly above a solid block, not inside terrain or over a
        // void.
        assertTrue(isles.getBlockState(Game.HOST.player.blockPosition()).isAir() && !isles.getBlockState(Game.HOST.player.blockPosition().below()).isAir());
        // The teleport records the isle's id as the player's last isle.
        assertEquals("rebel_citadel", data().getLastIsleId());

        Game.type("/ashes tp hearth_cave");
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, Game.HOST.player.level().dimension());
        // The hearth_cave target lands within 8 blocks of the cave archway, still in the isles
        // dimension.
        assertTrue(Game.HOST.player.blockPosition().distSqr(IslandBuilder.HEARTH_CAVE_ENTRY) < 8 * 8, Game.HOST.player.blockPosition().toString());

        assertEquals("[chat] Unknown Shattered Realm: atlantis", last(Game.type("/ashes tp atlantis")));
        // The overworld message names the player being moved.
        assertEquals("[chat] Teleported Player to the Overworld.", last(Game.type("/ashes tp overworld")));
        assertEquals(Level.OVERWORLD, Game.HOST.player.level().dimension());
    }

    @Test
    void trustAddSetAndBareDelta() {
        // Trace: 0 + 5 = 5, set gives 30, and the bare delta -3 adds to reach 27.
        assertEquals("[chat] Trust Score is now 5.", last(Game.type("/ashes trust add 5")));
        assertEquals("[chat] Trust Score set to 30.", last(Game.type("/ashes trust set 30")));
        assertEquals("[chat] Trust Score is now 27.", last(Game.type("/ashes trust -3")));
        // The client copy shows 27, so each trust change is synced.
        assertEquals(27, ClientCampaignState.get().getTrustScore());
        Game.type("/ashes trust set 10", "/ashes trust add -20");
        // 10 - 20 would be -10, but the stored score is 0, so it never drops below zero.
        assertEquals(0, data().getTrustScore());
        Game.type("/ashes trust add 21", "/ashes trust set 51");
        // Neither the add of 21 nor the set to 51 changes the score, which stays 0.
        assertEquals(0, data().getTrustScore());
    }

    @Test
    void kitGivesFocusAndLanternOnce() {
        // The second run repeats the grant message but adds no duplicate items.
        assertEquals("[chat] Granted Awakened Focus and Cracked Lantern.", last(Game.type("/ashes kit", "/ashes kit")));
        assertEquals(1, count(ModItems.AWAKENED_FOCUS.get()));
        assertEquals(1, count(ModItems.CRACKED_LANTERN.get()));
    }

    @Test
    void gearupEquipsRegaliaAndGivesTheLoadout() {
        // The level is recorded first so the 35-level grant is checked relative to the starting
        // level, not as an absolute value.
        int levels = Game.HOST.player.experienceLevel;
        Game.type("/ashes gearup");
        assertTrue(Game.HOST.player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.AWAKENED_REGALIA_CHESTPLATE.get()));
        assertTrue(Game.HOST.player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.AWAKENED_REGALIA_BOOTS.get()));
        assertEquals(levels + 35, Game.HOST.player.experienceLevel);
        for (Item item : List.of(ModItems.AWAKENED_BLADE.get(), ModItems.AWAKENED_FOCUS.get(), ModItems.WAYFARER_LANTERN.get(),
                ModItems.CRACKED_LANTERN.get(), ModItems.EMBER_SEAL.get(), ModItems.TEMPEST_SEAL.get())) {
            assertEquals(1, count(item), item.toString());
        }
    }

    @Test
    void waystonesUnlockAllOpensEveryIsle() {
        // The Crown of Sky starts locked in the prologue, which gives the unlock a visible effect.
        assertFalse(FloatingIslesDimension.isIsleUnlocked(IsleId.CROWN_OF_SKY, data()));
        assertEquals("[chat] All Realm Waystones unlocked.", last(Game.type("/ashes waystones unlock_all")));
        for (IsleId isle : IsleId.values()) {
            assertTrue(FloatingIslesDimension.isIsleUnlocked(isle, data()), isle.getId());
        }
        // Unlocking every waystone leaves the campaign act untouched.
        assertEquals(CampaignAct.PROLOGUE, data().getCurrentAct());
    }

    @Test
    void prologueStartsTheFlashbackInHearth() {
        // The command marks the prologue started, moves the player into the isles, grants a
        // Prologue Spark and two Hearth Bread, and plays a cutscene.
        Game.type("/ashes prologue");
        assertTrue(data().isPrologueStarted());
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, Game.HOST.player.level().dimension());
        assertEquals(1, count(ModItems.PROLOGUE_SPARK.get()));
        assertEquals(2, count(ModItems.HEARTH_BREAD.get()));
        assertTrue(CutsceneOverlay.isActive());
        // Dismisses the cutscene so it cannot linger into later tests.
        CutsceneOverlay.dismiss();
    }

    @Test
    void rebuildRestoresAnIsleAndKeepsPlayersSafe() {
        Game.type("/ashes tp fire");
        BlockPos spawn = IsleId.CINDER_REACH.getSpawnPos();
        // Hanging over empty air near the isle: the rebuild puts the player back on its anchor.
        Game.HOST.player.moveTo(spawn.getX() + 10.5, spawn.getY() + 40, spawn.getZ() + 0.5, 0, 0);
        // A large fall distance lets the test prove the rebuild clears it; otherwise the player
        // could take fall damage on landing.
        Game.HOST.player.fallDistance = 12;
        assertEquals("[chat] Rebuilt Act 1: Cinder Reach.", last(Game.type("/ashes rebuild fire")));
        // X and Z are centred on the spawn block (+0.5) and Y sits about 0.2 above it, so the
        // player lands on the anchor.
        assertEquals(spawn.getX() + 0.5, Game.HOST.player.getX(), 1e-6);
        assertEquals(spawn.getY() + 0.2, Game.HOST.player.getY(), 0.1);
        assertEquals(spawn.getZ() + 0.5, Game.HOST.player.getZ(), 1e-6);
        assertTrue(Game.HOST.player.fallDistance < 1, "fall distance " + Game.HOST.player.fallDistance);
        // The hearth message reports the cave archway and chamber positions in short coordinate
        // form.
        assertEquals("[chat] Rebuilt Hearth Village (Cave Archway at " + IslandBuilder.HEARTH_CAVE_ENTRY.toShortString()
                + ", Chamber at " + IslandBuilder.HEARTH_CAVE_CHAMBER_CENTER.toShortString() + ").", last(Game.type("/ashes rebuild hearth")));
        assertEquals("[chat] Cleared and rebuilt all 7 Shattered Realms & Floating Sky Isles cleanly.", last(Game.type("/ashes rebuild all")));
        // cave is not a rebuild target, even though tp accepts hearth_cave.
        assertEquals("[chat] Unknown Shattered Realm: cave", last(Game.type("/ashes rebuild cave")));
    }

    @Test
    void spawnbossSummonsAPlainBossSixBlocksAhead() {
        // Yaw 0 faces +Z, so a boss six blocks ahead of x 0.5, z 0.5 should appear near x 0.5, z
        // 6.5.
        Game.HOST.player.moveTo(0.5, 64, 0.5, 0, 0);
        // Records bosses already nearby so the newly summoned one can be isolated by set
        // difference.
        List<AbstractElementalBoss> before = Game.HOST.player.serverLevel().getEntitiesOfClass(AbstractElementalBoss.class, Game.HOST.player.getBoundingBox().inflate(8));
        // The boss alias summons here, and spawnboss is used below for the failure case.
        assertTrue(Game.type("/ashes boss emberwarden").contains("[chat] Summoned The Emberwarden."));
        List<AbstractElementalBoss> bosses = new java.util.ArrayList<>(Game.HOST.player.serverLevel().getEntitiesOfClass(AbstractElementalBoss.class, Game.HOST.player.getBoundingBox().inflate(8)));
        bosses.removeAll(before);
        assertEquals(1, bosses.size());
        AbstractElementalBoss boss = bosses.get(0);
        assertEquals(6.5, boss.getZ(), 0.5);
        assertEquals(0.5, boss.getX(), 0.5);
        // A yaw of 180 turns the boss back toward the player.
        assertEquals(0f, Mth.wrapDegrees(boss.getYRot() - 180f), 1e-3);
        // Summoned bosses are plain ones, not story encounters.
        assertFalse(boss.isStoryBoss());
        // Discarded so the boss does not outlive this test.
        boss.discard();
        assertEquals("[chat] Unknown boss: vargo", last(Game.type("/ashes spawnboss vargo")));
    }

    @Test
    void skySetsTheSeasonTwoFlagForClients() {
        assertEquals("[chat] Season 2 Overworld sky set to dark.", last(Game.type("/ashes sky dark")));
        // The flag is stored in the world's saved data, and the client copy is updated too.
        assertTrue(CampaignSavedData.get(Game.HOST.server).isSeason2DarkSky());
        assertTrue(ClientWorldState.isSeason2DarkSky());
        // An invalid value is refused and leaves the dark flag unchanged.
        assertEquals("[chat] Expected dark or normal.", last(Game.type("/ashes sky dim")));
        assertTrue(ClientWorldState.isSeason2DarkSky());
        // Upper-case NORMAL is accepted, so the value is matched regardless of case.
        Game.type("/ashes sky NORMAL");
        assertFalse(ClientWorldState.isSeason2DarkSky());
    }

    @Test
    void resetcdClearsCooldownsAndRefillsFocus() {
        Game.type("/ashes unlock fire", "/ashes focus 10");
        // The cooldown is written directly so cd has something to clear. cd reaches the same
        // handler the test name calls resetcd.
        data().setCooldown(ElementType.FIRE, ElementType.AbilitySlot.PRIMARY, 80);
        assertEquals("[chat] All elemental cooldowns reset & Focus restored.", last(Game.type("/ashes cd")));
        assertEquals(0, data().getCooldown(ElementType.FIRE, ElementType.AbilitySlot.PRIMARY));
        // Focus is refilled to 100, and the client sees the refilled value.
        assertEquals(100, ClientCampaignState.get().getFocus());
    }

    @Test
    void resetReturnsToPrologueAndKeepsTheInventory() {
        // ACT2_WATER grants the Awakened Focus, and trust is set so the reset has something to
        // zero.
        Game.type("/ashes setact ACT2_WATER", "/ashes trust set 9");
        assertEquals("[chat] Reset player campaign state to PROLOGUE.", last(Game.type("/ashes reset")));
        assertEquals(CampaignAct.PROLOGUE, data().getCurrentAct());
        assertEquals(0, data().getTrustScore());
        assertTrue(data().getUnlockedElements().isEmpty() && data().getCompletedObjectives().isEmpty());
        // The Focus granted by setact survives the reset, so reset leaves the inventory alone.
        assertEquals(1, count(ModItems.AWAKENED_FOCUS.get()));
        assertEquals(CampaignAct.PROLOGUE, ClientCampaignState.get().getCurrentAct());
    }
}
