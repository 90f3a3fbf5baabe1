/*
 * Tests right-clicking each item against the one shared host, acting as Game.HOST.player. The
 * helpers put a stack in the main hand and call the server game mode's useItem or useItemOn, then
 * return the console lines printed since a mark. Checks read those lines, the player's campaign
 * data, the stack's data components, the world or the player's attributes. World and player carry
 * over between tests, so most tests first reset or set the act with /ashes commands and teleport
 * to the overworld, and several undo what they changed at the end.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.block.UnlitLanternBlock;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.registry.ModDataComponents;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ItemUseTest {

    private static ServerPlayer player() {
        return Game.HOST.player;
    }

    /** Puts the item in the main hand, right-clicks with it in the air and runs a tick; returns what was printed. */
    private static List<String> use(ItemStack stack) {
        ServerPlayer p = player();
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The mark is taken after the stack goes into the hand, so output from equipping it is
        // left out; the tick's output is included because since(mark) reads to the end.
        int mark = Game.mark();
        p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
        Game.ticks(1);
        return Game.since(mark);
    }

    /**
     * Unlike use, no tick follows: only what is printed during the click itself is returned. The
     * hit is the block's centre on its top face.
     */
    private static List<String> useOn(ItemStack stack, BlockPos pos) {
        ServerPlayer p = player();
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        int mark = Game.mark();
        p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return Game.since(mark);
    }

    /**
     * Takes the last printed line as the status line; an empty output would make get(-1) throw.
     */
    private static String status() {
        List<String> out = Game.type("/ashes status");
        return out.get(out.size() - 1);
    }

    private static PlayerCampaignData data() {
        // Reads the server-side record directly rather than the client copy.
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(player().getUUID());
    }

    @Test
    void prologueTriggerEntersTheHearthMemory() {
        Game.type("/ashes reset", "/ashes tp overworld");
        // Emptying the inventory first means the spark check can only pass on a spark the trigger
        // handed out.
        player().getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        use(new ItemStack(ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, player().level().dimension());
        assertTrue(status().contains("prologue_started"));
        assertTrue(player().getInventory().items.stream().anyMatch(s -> s.is(ModItems.PROLOGUE_SPARK.get())));
    }

    @Test
    void prologueSparkLightsTheHearthLantern() {
        Game.type("/ashes reset", "/ashes tp overworld");
        use(new ItemStack(ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        BlockPos lantern = new BlockPos(4, 101, 3);
        // The test places an unlit lantern at this spot itself, so the check does not depend on
        // what the memory world holds there.
        player().serverLevel().setBlockAndUpdate(lantern, ModBlocks.UNLIT_LANTERN.get().defaultBlockState());
        assertTrue(useOn(new ItemStack(ModItems.PROLOGUE_SPARK.get()), lantern).contains("[chat] You repaired and lit the village lantern!"));
        assertTrue(player().level().getBlockState(lantern).getValue(UnlitLanternBlock.LIT));
        assertTrue(status().contains("hearth_lantern"));
    }

    @Test
    void awakenedFocusCastsItsPrimaryAbility() {
        Game.type("/ashes setact act1_fire", "/ashes tp overworld", "/ashes unlock fire", "/ashes resetcd");
        // Focus is read before the cast; the check needs it strictly lower afterwards.
        int focus = data().getFocus();
        use(new ItemStack(ModItems.AWAKENED_FOCUS.get()));
        assertTrue(data().getFocus() < focus);
    }

    @Test
    void sneakUsingTheFocusCyclesTheActiveElement() {
        Game.type("/ashes reset", "/ashes tp overworld");
        ItemStack focus = new ItemStack(ModItems.AWAKENED_FOCUS.get());
        // Sneaking is undone in finally so a failed assertion does not leave the shared player
        // crouched for later tests.
        player().setShiftKeyDown(true);
        try {
            // With nothing unlocked after the reset, the sneak-use prints this notice instead of
            // cycling.
            assertTrue(use(focus).contains("[actionbar] No element awakened yet."));
            Game.type("/ashes setact act2_water");
            List<String> out = use(focus);
            // After the act change, the element stored on the stack must match the campaign data's
            // active element.
            assertEquals(data().getActiveElement(), focus.get(ModDataComponents.ACTIVE_ELEMENT.get()));
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[actionbar] Active Element")), out.toString());
        } finally {
            player().setShiftKeyDown(false);
        }
    }

    @Test
    void theFocusInTheInventoryFollowsTheActiveElement() {
        Game.type("/ashes reset", "/ashes tp overworld");
        ItemStack focus = new ItemStack(ModItems.AWAKENED_FOCUS.get());
        // The focus is only held, never used: the 20 ticks give the holder's update time to copy
        // the newly unlocked EARTH onto the stack.
        player().setItemInHand(InteractionHand.MAIN_HAND, focus);
        Game.type("/ashes unlock earth");
        Game.ticks(20);
        assertEquals(ElementType.EARTH, focus.get(ModDataComponents.ACTIVE_ELEMENT.get()));
    }

    @Test
    void crackedLanternTestsRenDuringThePrologueOutsideTheIsles() {
        Game.type("/ashes reset", "/ashes tp overworld");
        use(new ItemStack(ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        // The trigger moved the player into the isles; returning to the overworld and clearing the
        // trigger's dialogue and the lantern's cooldown lets this use start from a clean state.
        Game.type("/ashes tp overworld");
        DialogueRegistry.clearPlayerDialogue(player().getUUID());
        player().getCooldowns().removeCooldown(ModItems.CRACKED_LANTERN.get());
        ItemStack lantern = new ItemStack(ModItems.CRACKED_LANTERN.get());
        use(lantern);
        assertTrue(DialogueRegistry.isPlayerInDialogue(player()));
        assertEquals("hearth_lantern", lantern.get(ModDataComponents.MEMORY_ID.get()));
    }

    @Test
    void crackedLanternReplaysTheBetrayalUntilItIsSeen() {
        Game.type("/ashes setact act3_air", "/ashes tp overworld");
        player().getCooldowns().removeCooldown(ModItems.CRACKED_LANTERN.get());
        ItemStack lantern = new ItemStack(ModItems.CRACKED_LANTERN.get());
        use(lantern);
        // Under act3_air the memory recorded is night_of_betrayal; after switching to act1_fire
        // the next use records act1_fire instead.
        assertEquals("night_of_betrayal", lantern.get(ModDataComponents.MEMORY_ID.get()));
        Game.type("/ashes setact act1_fire");
        use(lantern);
        assertEquals("act1_fire", lantern.get(ModDataComponents.MEMORY_ID.get()));
    }

    @Test
    void crackedLanternPulseWaitsForItsCooldown() {
        Game.type("/ashes setact act1_fire", "/ashes tp overworld");
        player().getCooldowns().removeCooldown(ModItems.CRACKED_LANTERN.get());
        ItemStack lantern = new ItemStack(ModItems.CRACKED_LANTERN.get());
        // The first use prints an action-bar pulse; the immediate second use prints none, because
        // the first use's cooldown is still running, yet the lantern stays lit.
        assertTrue(use(lantern).stream().anyMatch(l -> l.startsWith("[actionbar]")));
        assertTrue(use(lantern).stream().noneMatch(l -> l.startsWith("[actionbar]")));
        assertTrue(lantern.get(ModDataComponents.LANTERN_LIT.get()));
    }

    @Test
    void wayfarerLanternOpensTheWaystoneMenuAfterTwoSeconds() {
        Game.type("/ashes setact act1_fire", "/ashes tp overworld");
        ItemStack lantern = new ItemStack(ModItems.WAYFARER_LANTERN.get());
        use(lantern);
        // Two 20-tick windows: nothing opens in the first, and the Wayfarer screen appears in the
        // second, so it opens after the first 20 ticks and by 40 ticks after use.
        List<String> early = Game.ticks(20);
        assertTrue(early.stream().noneMatch(l -> l.startsWith("[screen]")), early.toString());
        List<String> out = Game.ticks(20);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[screen] Wayfarer")), out.toString());
        assertTrue(lantern.get(ModDataComponents.LANTERN_LIT.get()));
    }

    @Test
    void ashTrailCharmTogglesTheTrail() {
        Game.type("/ashes reset", "/ashes tp overworld");
        ItemStack charm = new ItemStack(ModItems.ASH_TRAIL_CHARM.get());
        use(charm);
        assertTrue(data().isAshTrailEnabled());
        assertTrue(charm.get(ModDataComponents.CHARM_ENABLED.get()));
        use(charm);
        assertFalse(data().isAshTrailEnabled());
        assertFalse(charm.get(ModDataComponents.CHARM_ENABLED.get()));
    }

    @Test
    void hearthBreadFeedsSixWhenEaten() {
        // Food starts at 10, so eating one bread must give 16; the stack of 2 drops to 1. The 32
        // ticks let the eating finish, and food is restored to full afterwards for later tests.
        player().getFoodData().setFoodLevel(10);
        ItemStack bread = new ItemStack(ModItems.HEARTH_BREAD.get(), 2);
        use(bread);
        Game.ticks(32);
        assertEquals(16, player().getFoodData().getFoodLevel());
        assertEquals(1, bread.getCount());
        player().getFoodData().setFoodLevel(20);
    }

    @Test
    void wornArmourAddsItsKnockbackResistance() {
        // All four armour slots are cleared so base is the value with no armour worn.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            player().setItemSlot(slot, ItemStack.EMPTY);
        }
        double base = player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        use(new ItemStack(ModItems.BASTION_CHESTPLATE.get()));
        assertEquals(base + 0.18, player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        // Using the second chestplate replaces the first in the chest slot, so the expected value
        // is base + 0.15, not the sum; clearing the slot brings it back to base.
        use(new ItemStack(ModItems.STONE_CHESTPLATE.get()));
        assertEquals(base + 0.15, player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        player().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        assertEquals(base, player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
    }

    @Test
    void tideWingsAreWornToGlide() {
        Game.type("/ashes tp overworld");
        player().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // High in the air with an empty chest slot, gliding must be refused; after the wings are
        // equipped it must start. Flight and slot are reset so later tests begin grounded and
        // unarmoured.
        player().moveTo(0.5, 200, 0.5, 0, 0);
        assertFalse(player().tryToStartFallFlying());
        use(new ItemStack(ModItems.TIDE_WINGS.get()));
        assertTrue(player().getItemBySlot(EquipmentSlot.CHEST).is(ModItems.TIDE_WINGS.get()));
        assertTrue(player().tryToStartFallFlying());
        player().stopFallFlying();
        player().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }

    @Test
    void cloudDashCharmLaunchesUpwardAndSoftensTheLanding() {
        Game.type("/ashes reset", "/ashes tp overworld");
        player().moveTo(0.5, 200, 0.5, 0, 0);
        // Motion is zeroed so any rise above 200.5 can only come from the charm.
        player().setDeltaMovement(0, 0, 0);
        use(new ItemStack(ModItems.CLOUD_DASH_CHARM.get()));
        assertTrue(player().getY() > 200.5, "y=" + player().getY());
        player().setHealth(player().getMaxHealth());
        // Clearing invulnerableTime keeps the fall damage from being skipped by the hurt cooldown;
        // a 20-block fall must then cost no health.
        player().invulnerableTime = 0;
        player().causeFallDamage(20, 1, player().damageSources().fall());
        assertEquals(player().getMaxHealth(), player().getHealth());
    }

    @Test
    void bossSigilSummonsItsBossForARematch() {
        Game.type("/ashes setact act2_water", "/ashes tp overworld");
        // The test runs far from the spots other tests use, so the only Emberwarden within 8
        // blocks is the one this sigil summons.
        player().moveTo(600.5, 64, 600.5, 0, 0);
        ItemStack sigil = new ItemStack(ModItems.EMBERWARDEN_SIGIL.get(), 2);
        List<String> out = use(sigil);
        List<EmberwardenEntity> bosses = player().serverLevel().getEntitiesOfClass(EmberwardenEntity.class,
                player().getBoundingBox().inflate(8));
        assertEquals(1, bosses.size());
        assertTrue(bosses.get(0).getPersistentData().getBoolean("BossRush"));
        // One of the two sigils is used up; the boss is discarded so it does not linger for later
        // tests.
        assertEquals(1, sigil.getCount());
        assertTrue(out.contains("[chat] Boss Rush rematch summoned!"), out.toString());
        bosses.get(0).discard();
    }

    @Test
    void crackedLanternOpensTheThroneIntroOnlyOnce() {
        Game.type("/ashes setact act4_sky", "/ashes tp overworld");
        player().getCooldowns().removeCooldown(ModItems.CRACKED_LANTERN.get());
        // At this spot the first use gives crown_throne and the second gives night_of_betrayal, so
        // the throne intro is given once only.
        player().moveTo(3000.5, 64, 0.5, 0, 0);
        ItemStack lantern = new ItemStack(ModItems.CRACKED_LANTERN.get());
        use(lantern);
        assertEquals("crown_throne", lantern.get(ModDataComponents.MEMORY_ID.get()));
        use(lantern);
        assertEquals("night_of_betrayal", lantern.get(ModDataComponents.MEMORY_ID.get()));
    }

    @Test
    void crackedLanternPointsAtTheNearestBoss() {
        Game.type("/ashes setact act1_fire", "/ashes tp overworld");
        player().getCooldowns().removeCooldown(ModItems.CRACKED_LANTERN.get());
        player().moveTo(800.5, 64, 800.5, 0, 0);
        EmberwardenEntity boss = ModEntities.EMBERWARDEN.get().create(player().serverLevel());
        // The boss stands 30 blocks east (830.5 − 800.5 = 30), which the expected line reports as
        // "E, 30m".
        boss.moveTo(830.5, 64, 800.5, 0, 0);
        player().serverLevel().addFreshEntity(boss);
        List<String> out = use(new ItemStack(ModItems.CRACKED_LANTERN.get()));
        // Discarded before asserting so a failed check does not leave the boss in the shared
        // world.
        boss.discard();
        assertTrue(out.contains("[actionbar] Embers pull softly toward Cinder Reach... [E, 30m]"), out.toString());
    }

    @Test
    void anUnlitLanternAsksForTheSparkWhenUsedWithAnythingElse() {
        BlockPos pos = new BlockPos(4, 70, 4);
        Game.type("/ashes reset", "/ashes tp overworld");
        player().serverLevel().setBlockAndUpdate(pos, ModBlocks.UNLIT_LANTERN.get().defaultBlockState());
        // Bread is used on the unlit lantern: it must print the hint and leave LIT false; the
        // block is set back to air afterwards.
        List<String> out = useOn(new ItemStack(ModItems.HEARTH_BREAD.get()), pos);
        assertTrue(out.contains("[actionbar] Use your Spark or Awakened Focus to light this lantern."), out.toString());
        assertFalse(player().serverLevel().getBlockState(pos).getValue(UnlitLanternBlock.LIT));
        player().serverLevel().setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
    }

    @Test
    void onlyTheIslesOwnSealIsSpentOnItsPedestal() {
        Game.type("/ashes setact act1_fire", "/ashes tp overworld");
        BlockPos pos = new BlockPos(700, 64, 700);
        player().moveTo(700.5, 65, 703.5, 0, 0);
        player().serverLevel().setBlockAndUpdate(pos, ModBlocks.BOSS_SEAL_PEDESTAL.get().defaultBlockState());
        // Both objectives are completed so that the pedestal accepts a seal at all.
        data().completeObjective("waystone_all");
        data().completeObjective("shrine_fire");
        ItemStack wrongSeal = new ItemStack(ModItems.TIDE_SEAL.get());
        useOn(wrongSeal, pos);
        // The tide seal is refused, keeping its count of 1; the ember seal of 2 spends one and
        // brings exactly one Emberwarden within 16 blocks.
        assertEquals(1, wrongSeal.getCount());
        ItemStack seal = new ItemStack(ModItems.EMBER_SEAL.get(), 2);
        useOn(seal, pos);
        List<EmberwardenEntity> bosses = player().serverLevel().getEntitiesOfClass(EmberwardenEntity.class,
                player().getBoundingBox().inflate(16));
        // Bosses are discarded before the checks so a failure cannot leave them behind.
        bosses.forEach(EmberwardenEntity::discard);
        assertEquals(1, seal.getCount());
        assertEquals(1, bosses.size());
    }
}
