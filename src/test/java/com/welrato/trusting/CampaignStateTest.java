/*
 * Checks that campaign state survives a save and load, reaches the client, and reacts to play. The
 * covered cases are act changes from dialogue, lighting a lantern, shrine mastery, focus
 * regeneration, cooldowns, story reading and flow state. Each test sets up state with /ashes
 * commands or direct data calls, then either sends client packets or ticks the host, and reads the
 * result from the server data or the client state. Helpers place the player in the isles or on a
 * stone block in the overworld, so tick-driven effects run under known surroundings.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.client.ClientWorldState;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.network.C2SCastAbilityPacket;
import com.welrato.trusting.network.C2SDialogueChoicePacket;
import com.welrato.trusting.network.C2SSwitchElementPacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CampaignStateTest {

    private static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    private static List<String> choose(String node, int option) {
        int mark = Game.mark();
        ModNetwork.sendToServer(new C2SDialogueChoicePacket(node, option));
        Game.HOST.tick();
        return Game.since(mark);
    }

    private static void toIsles(double x, double y, double z) {
        Game.HOST.player.teleportTo(Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY), x, y, z, 0, 0);
    }

    private static void standInOverworld() {
        Game.HOST.server.overworld().setBlockAndUpdate(new BlockPos(40, 63, 40), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        Game.HOST.player.teleportTo(Game.HOST.server.overworld(), 40.5, 64, 40.5, 0, 0);
    }

    @Test
    void campaignIsTheSameAfterTheHostSavesTheWorldAndLoadsItAgain() {
        Game.type("/ashes reset", "/ashes setact ACT2_WATER", "/ashes trust set 4", "/ashes sky dark");
        // The last line of the status output serves as a fingerprint of the whole campaign state.
        String before = Game.type("/ashes status").getLast();
        Game.HOST.saveWorld();
        // A reset between the save and the load means an equal status afterwards can only come
        // from the load.
        Game.type("/ashes reset");
        Game.HOST.loadWorld();
        assertEquals(before, Game.type("/ashes status").getLast());
        assertTrue(CampaignSavedData.get(Game.HOST.server).isSeason2DarkSky());
        // Puts the sky back to normal so later tests do not start under a dark sky.
        Game.type("/ashes sky normal");
    }

    @Test
    void changedCampaignReachesTheClientWithinFiveTicks() {
        Game.type("/ashes reset", "/ashes trust set 3");
        // A command change shows on the client at once. The direct data change below is only
        // expected there within five ticks.
        assertEquals(3, ClientCampaignState.get().getTrustScore());
        data().addTrust(2);
        Game.ticks(5);
        assertEquals(5, ClientCampaignState.get().getTrustScore());
    }

    @Test
    void darkSkyFlagReachesTheClient() {
        Game.type("/ashes sky dark");
        assertTrue(ClientWorldState.isSeason2DarkSky());
        Game.type("/ashes sky normal");
        assertFalse(ClientWorldState.isSeason2DarkSky());
    }

    @Test
    void act3ChoiceMovesTheCampaignToActFour() {
        Game.type("/ashes reset", "/ashes setact ACT3_AIR", "/ashes dialogue act3_major_choice");
        // Option 1 of the act 3 major choice records go_to_cinder as the path and moves the
        // campaign to act 4.
        choose("act3_major_choice", 1);
        assertEquals(CampaignAct.ACT4_SKY, data().getCurrentAct());
        assertEquals("go_to_cinder", data().getStoryChoice("act3_path"));
    }

    @Test
    void lightingTheCitadelLanternWithFocusGivesTrust() {
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE");
        // The player stands at 500.5, 121, 3.5 and the lantern is at 500, 121, 5, about a block
        // and a half away along z.
        toIsles(500.5, 121, 3.5);
        ServerLevel isles = Game.HOST.player.serverLevel();
        BlockPos lantern = new BlockPos(500, 121, 5);
        isles.setBlockAndUpdate(lantern, ModBlocks.UNLIT_LANTERN.get().defaultBlockState());
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AWAKENED_FOCUS.get()));
        Game.HOST.player.gameMode.useItemOn(Game.HOST.player, isles, Game.HOST.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(lantern), Direction.UP, lantern, false));
        assertEquals(2, data().getTrustScore());
        assertTrue(data().hasObjective("citadel_quest_lantern"));
        assertTrue(isles.getBlockState(lantern).getValue(com.welrato.trusting.block.UnlitLanternBlock.LIT));
    }

    @Test
    void confessionAndBetrayalDialogueCompleteTheirObjectives() {
        Game.type("/ashes reset", "/ashes setact ACT3_AIR", "/ashes dialogue sera_windless_confession_2");
        // The Galewraith objective is added after the dialogue opens but before the first choice
        // is made.
        data().completeObjective("boss_galewraith");
        choose("sera_windless_confession_2", 1);
        choose("sera_windless_lantern", 0);
        choose("betrayal_beat_1", 0);
        choose("betrayal_beat_2", 0);
        choose("betrayal_beat_3", 0);
        assertTrue(data().hasObjective("sera_confession_done"));
        assertTrue(data().hasObjective("betrayal_flashback_seen"));
        // After reset, the confession and betrayal chain leaves trust at exactly 1.
        assertEquals(1, data().getTrustScore());
    }

    @Test
    void fireShrineAfterTheEmberwardenAwardsFireMastery() throws ReflectiveOperationException {
        Game.type("/ashes reset", "/ashes setact ACT2_WATER");
        standInOverworld();
        AdvancementHolder mastery = Game.HOST.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("ashes", "fire_mastery"));
        // Advancements outlive /ashes reset; forget this one so the award is seen again.
        Field done = PlayerAdvancements.class.getDeclaredField("done");
        // setAccessible lets the test edit the private map of finished advancements. Removing the
        // entry makes the award count as new again.
        done.setAccessible(true);
        ((java.util.Map<?, ?>) done.get(Game.HOST.player.getAdvancements())).remove(mastery.id());
        BlockPos shrine = new BlockPos(43, 64, 40);
        Game.HOST.server.overworld().setBlockAndUpdate(shrine, ModBlocks.MEMORY_SHRINE.get().defaultBlockState());
        // The shrine is used with an empty hand, so no item behaviour mixes with the shrine's own
        // use.
        Game.HOST.player.gameMode.useItemOn(Game.HOST.player, Game.HOST.player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(shrine), Direction.UP, shrine, false));
        // The shrine is removed so later tests in the same overworld spot do not meet it.
        Game.HOST.server.overworld().removeBlock(shrine, false);
        assertTrue(Game.HOST.player.getAdvancements().getOrStartProgress(mastery).isDone());
    }

    /** Focus gained over 20 ticks from 50, starting on a tick where the aura scan runs. */
    private static int focusGainedInOneSecond() {
        // Stops when the remainder is 19, so the first of the next 20 ticks lands on a multiple of
        // 20, and exactly one aura scan falls inside the window.
        while (Game.HOST.player.tickCount % 20 != 19) {
            Game.HOST.tick();
        }
        data().setFocus(50);
        Game.ticks(20);
        return data().getFocus() - 50;
    }

    @Test
    void focusRegeneratesByConfigRateAndDoublesNearAWaystone() {
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE");
        standInOverworld();
        int plain = focusGainedInOneSecond();
        BlockPos waystone = new BlockPos(42, 64, 40);
        Game.HOST.server.overworld().setBlockAndUpdate(waystone, ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        int aura = focusGainedInOneSecond();
        Game.HOST.server.overworld().removeBlock(waystone, false);
        // Over one second, focus goes from 50 to 55 in the open, and from 50 to 60 with the
        // waystone two blocks east of the player.
        assertEquals(5, plain);
        assertEquals(10, aura);
    }

    @Test
    void cooldownsCountDownAndReadingStoryEndsAfterAMinute() {
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE");
        standInOverworld();
        data().setCooldown(ElementType.FIRE, ElementType.AbilitySlot.PRIMARY, 10);
        data().setReadingStory(true);
        // A 10-tick cooldown reaches 0 after exactly 10 ticks, while reading stays on.
        Game.ticks(10);
        assertEquals(0, data().getCooldown(ElementType.FIRE, ElementType.AbilitySlot.PRIMARY));
        assertTrue(data().isReadingStory());
        // 20 times 60 is 1200 ticks, one minute, after which reading ends and the player is still
        // alive.
        Game.ticks(20 * 60);
        assertFalse(data().isReadingStory());
        assertTrue(Game.HOST.player.isAlive());
    }

    @Test
    void switchingElementSoonAfterACastGrantsFlowStateForOneCheaperCast() {
        Game.type("/ashes reset", "/ashes setact ACT2_WATER", "/ashes focus 100");
        standInOverworld();
        data().setActiveElement(ElementType.FIRE);
        ModNetwork.sendToServer(new C2SCastAbilityPacket(ElementType.AbilitySlot.PRIMARY));
        // The cast and the switch are handled within the same tick, well inside the flow window.
        ModNetwork.sendToServer(new C2SSwitchElementPacket(true));
        Game.HOST.tick();
        assertTrue(data().isFlowStateActive());
        Game.type("/ashes focus 100");
        // With flow active, the cast costs 80 percent of the water primary cost, rounded. A cost
        // of 10 becomes 8, so 92 focus should remain.
        assertEquals(100 - Math.round(ElementType.WATER.getCost(ElementType.AbilitySlot.PRIMARY) * 0.8f),
                CombatTest.cast(ElementType.AbilitySlot.PRIMARY));
        // One cheaper cast uses up the flow state.
        assertFalse(data().isFlowStateActive());
    }
}
