/*
 * Exercises the mod's server event handlers, such as login, respawn, death, damage, spawn refusal,
 * per-tick effects and armour sets. Most tests type /ashes commands and then make the vanilla call
 * that raises the event. Extra players come from `login()`, which places a new `ServerPlayer`
 * through the player list as a real join would. They have no client, so each test removes them,
 * usually in `finally`, to leave later tests with only the host. `as()` runs a command with a
 * given player as the source, and `data()` reads that player's campaign record. Blocks and mobs
 * placed far from the origin are removed afterwards, since the world persists between tests.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.FireFlightPhase;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.client.FireFlightAnimationState;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.element.ElementalSynergyHandler;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.event.EssenceSiphonManager;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.world.IslandBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class EventsTest {
    /**
     * Captured once from the shared host, which lives for the whole test run.
     */
    private static final MinecraftServer SERVER = Game.HOST.server;

    private static ServerPlayer host() {
        return Game.HOST.player;
    }

    /**
     * Looks up the floating isles level by its dimension key on the shared server.
     */
    private static ServerLevel isles() {
        return SERVER.getLevel(FloatingIslesDimension.DIMENSION_KEY);
    }

    /** A second player joins the server, as a friend logging in would. */
    private static ServerPlayer login(String name) {
        // `nameUUIDFromBytes` gives the same UUID for the same name every time, so logging "Alex"
        // in again after removal reaches the same saved campaign data.
        ServerPlayer p = new ServerPlayer(SERVER, SERVER.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        SERVER.getPlayerList().placeNewPlayer(p);
        return p;
    }

    private static void as(ServerPlayer p, String line) {
        // `withEntity(p)` makes the command run as that player, so /ashes commands change p's
        // campaign rather than the host's.
        SERVER.getCommands().performPrefixedCommand(SERVER.createCommandSourceStack().withEntity(p), line);
    }

    private static PlayerCampaignData data(ServerPlayer p) {
        return CampaignSavedData.get(SERVER).getOrCreatePlayerData(p.getUUID());
    }

    private static boolean holds(ServerPlayer p, Item item) {
        // `getContainerSize()` covers the main slots plus armour and offhand, so an item held
        // anywhere counts.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) return true;
        }
        return false;
    }

    private static <T extends Mob> T mob(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T mob = type.create(level);
        mob.moveTo(x, y, z, 0, 0);
        // Tagged before `addFreshEntity`, the step where other tests see joins refused.
        mob.getPersistentData().putBoolean("AshesBypassSpawnGate", true);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void loginAfterThePrologueGivesTheWayfarerLanternInsteadOfTheTrigger() {
        ServerPlayer alex = login("Alex");
        as(alex, "/ashes reset");
        // Logging out and back in makes the login handler run again against the data just reset.
        SERVER.getPlayerList().remove(alex);
        alex = login("Alex");
        // Right after a reset the login gives the prologue trigger; once act1_fire is set, the
        // next login gives the Wayfarer lantern and no trigger.
        assertTrue(holds(alex, ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        as(alex, "/ashes setact act1_fire");
        SERVER.getPlayerList().remove(alex);
        alex = login("Alex");
        try {
            assertTrue(holds(alex, ModItems.WAYFARER_LANTERN.get()));
            assertFalse(holds(alex, ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        } finally {
            SERVER.getPlayerList().remove(alex);
        }
    }

    @Test
    void enteringTheIslesNearTheHearthReopensTheCave() {
        Game.type("/ashes setact act1_fire", "/ashes tp overworld");
        // Blocking the entry first makes the air check below prove that entering the isles carved
        // it open again.
        isles().setBlockAndUpdate(IslandBuilder.HEARTH_CAVE_ENTRY, Blocks.STONE.defaultBlockState());
        host().teleportTo(isles(), 0.5, 101, 0.5, 0, 0);
        assertTrue(isles().getBlockState(IslandBuilder.HEARTH_CAVE_ENTRY).isAir());
        // Back to the overworld so later tests do not start inside the isles.
        Game.type("/ashes tp overworld");
    }

    @Test
    void respawnReturnsToTheIsleCheckpointOnlyWithProgress() {
        ServerPlayer alex = login("Alex");
        as(alex, "/ashes setact act1_fire");
        // 1000 out-of-world damage is enough to kill outright.
        alex.hurt(alex.damageSources().fellOutOfWorld(), 1000);
        // `respawn` returns a new `ServerPlayer`, so the variable is reassigned; false means not a
        // return from the End.
        alex = SERVER.getPlayerList().respawn(alex, false);
        assertEquals(FloatingIslesDimension.DIMENSION_KEY, alex.level().dimension());
        as(alex, "/ashes reset");
        as(alex, "/ashes tp overworld");
        // Clearing the last isle id leaves the second respawn with no checkpoint, so it is
        // expected in the overworld.
        data(alex).setLastIsleId("");
        alex.hurt(alex.damageSources().fellOutOfWorld(), 1000);
        alex = SERVER.getPlayerList().respawn(alex, false);
        try {
            assertEquals(SERVER.overworld(), alex.level());
        } finally {
            SERVER.getPlayerList().remove(alex);
        }
    }

    @Test
    void aNewTrackerLearnsTheTrackedPlayersFlightPhase() {
        Game.type("/ashes tp hearth_village");
        ServerPlayer alex = login("Alex");
        try {
            // The phase is stored as its enum ordinal in the player's persistent data.
            alex.getPersistentData().putInt("AshesFireFlightPhase", FireFlightPhase.SUPERHERO_LANDING.ordinal());
            // Moving the host back beside Alex makes the host start tracking Alex, which sends the
            // phase to the client.
            host().teleportTo(SERVER.overworld(), 0.5, 64, 0.5, 0, 0);
            // Read on the client as the tracking sync lands, before a later tick moves Alex's phase on.
            FireFlightPhase[] seen = new FireFlightPhase[1];
            // The read is queued on the client thread, and the one-element array lets the lambda
            // hand its result back.
            Game.HOST.client.execute(() -> seen[0] = FireFlightAnimationState.phase(
                    new LocalPlayer(Game.HOST.client.level, alex.getGameProfile())));
            // This tick delivers the tracking sync and runs the queued read before anything moves
            // Alex's phase on.
            Game.HOST.tick();
            assertEquals(FireFlightPhase.SUPERHERO_LANDING, seen[0]);
        } finally {
            SERVER.getPlayerList().remove(alex);
        }
    }

    @Test
    void deathInTheIslesIsCancelledAndKeepsEverything() {
        ServerPlayer alex = login("Alex");
        try {
            as(alex, "/ashes setact act1_fire");
            as(alex, "/ashes tp cinder_reach");
            // The cobblestone checks that nothing is dropped when the death is cancelled.
            alex.getInventory().add(new ItemStack(Items.COBBLESTONE));
            alex.hurt(alex.damageSources().fellOutOfWorld(), 1000);
            // Alive at full health, with the cobblestone still held.
            assertTrue(alex.isAlive());
            assertEquals(alex.getMaxHealth(), alex.getHealth());
            assertTrue(holds(alex, Items.COBBLESTONE));
        } finally {
            SERVER.getPlayerList().remove(alex);
        }
    }

    @Test
    void anOverworldDeathKeepsOnlySoulboundItems() {
        ServerPlayer alex = login("Alex");
        as(alex, "/ashes reset");
        // Clearing the checkpoint keeps this respawn in the overworld, where items drop.
        data(alex).setLastIsleId("");
        alex.getInventory().add(new ItemStack(ModItems.AWAKENED_FOCUS.get()));
        alex.getInventory().add(new ItemStack(Items.COBBLESTONE));
        alex.hurt(alex.damageSources().fellOutOfWorld(), 1000);
        alex = SERVER.getPlayerList().respawn(alex, false);
        try {
            assertTrue(holds(alex, ModItems.AWAKENED_FOCUS.get()));
            assertFalse(holds(alex, Items.COBBLESTONE));
            // The cobblestone is expected on the ground within 8 blocks of where Alex respawned,
            // not gone.
            assertTrue(alex.serverLevel().getEntitiesOfClass(ItemEntity.class, alex.getBoundingBox().inflate(8),
                    e -> e.getItem().is(Items.COBBLESTONE)).size() > 0);
        } finally {
            SERVER.getPlayerList().remove(alex);
        }
    }

    @Test
    void aQteLeftUnansweredGivesWayToTheNextBoss() {
        ServerPlayer alex = login("Alex");
        try {
            as(alex, "/ashes reset");
            // Alex has no client here, so the Earth QTE sent to it is never answered.
            EssenceSiphonManager.triggerBossDefeatQte(alex.serverLevel(), null, ElementType.EARTH, alex.position(), List.of(alex), null);
            // A second QTE starts while the earth one is still unanswered.
            EssenceSiphonManager.triggerBossDefeatQte(alex.serverLevel(), null, ElementType.AIR, alex.position(), List.of(alex), null);
            // Answering only the air QTE is expected to grant air mastery, even though the earth
            // QTE was never completed.
            EssenceSiphonManager.completeQteFromClient(alex, -100 - ElementType.AIR.ordinal(), ElementType.AIR, false);
            assertTrue(data(alex).hasMastery(ElementType.AIR));
        } finally {
            SERVER.getPlayerList().remove(alex);
        }
    }

    @Test
    void loggingOutClosesTheOpenDialogue() {
        ServerPlayer alex = login("Alex");
        as(alex, "/ashes dialogue hearth_elder_talk");
        assertTrue(DialogueRegistry.isPlayerInDialogue(alex));
        // Removal from the player list is the logout; the dialogue must end with it.
        SERVER.getPlayerList().remove(alex);
        assertFalse(DialogueRegistry.isPlayerInDialogue(alex));
    }

    @Test
    void theServerTickRunsTheDelayedHearthCarve() {
        Game.type("/ashes tp overworld");
        // Blocks the entry so only the scheduled carve can reopen it.
        isles().setBlockAndUpdate(IslandBuilder.HEARTH_CAVE_ENTRY, Blocks.STONE.defaultBlockState());
        IslandBuilder.scheduleDelayedHearthCarve();
        // 60 ticks give the delayed carve time to run from the server tick.
        Game.ticks(60);
        assertTrue(isles().getBlockState(IslandBuilder.HEARTH_CAVE_ENTRY).isAir());
    }

    @Test
    void memoryStasisFreezesAMobThenRestoresItsAi() {
        AshboundSoldierEntity soldier = mob(ModEntities.ASHBOUND_SOLDIER.get(), SERVER.overworld(), 400, 64, 400);
        // Three ticks of stasis: after one tick the AI is off, and after two more it is back and
        // the tag is gone.
        soldier.getPersistentData().putInt("AshesMemoryStasisTicks", 3);
        Game.ticks(1);
        assertTrue(soldier.isNoAi());
        Game.ticks(2);
        assertFalse(soldier.isNoAi());
        assertFalse(soldier.getPersistentData().contains("AshesMemoryStasisTicks"));
        soldier.discard();
    }

    @Test
    void soldiersCannotJoinNearAPlayerDuringThePrologue() {
        Game.type("/ashes reset", "/ashes tp overworld");
        host().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        // Using the prologue trigger starts the prologue; the soldier is then placed in the isles
        // five blocks from the host.
        host().gameMode.useItem(host(), host().level(), host().getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND);
        AshboundSoldierEntity soldier = ModEntities.ASHBOUND_SOLDIER.get().create(isles());
        soldier.moveTo(host().getX() + 5, host().getY(), host().getZ(), 0, 0);
        // `addFreshEntity` returning false means the join was refused.
        assertFalse(isles().addFreshEntity(soldier));
        // The garrison tag lets the same soldier join despite the prologue.
        soldier.getPersistentData().putBoolean("AshesWatchtowerGarrison", true);
        assertTrue(isles().addFreshEntity(soldier));
        soldier.discard();
    }

    @Test
    void orrinCannotReturnOnceDefeated() {
        CampaignSavedData saved = CampaignSavedData.get(SERVER);
        // Stored in the server's saved data, so the `finally` block clears it for later tests.
        saved.setOrrinDefeated(true);
        try {
            OrrinNpc orrin = ModEntities.ORRIN_NPC.get().create(SERVER.overworld());
            orrin.moveTo(450, 64, 450, 0, 0);
            // Once defeated, a new Orrin is refused on joining the world.
            assertFalse(SERVER.overworld().addFreshEntity(orrin));
        } finally {
            saved.setOrrinDefeated(false);
        }
    }

    @Test
    void sovereignLightningSparesThePlayerButStrikesMobs() {
        Game.type("/ashes reset", "/ashes tp overworld");
        host().moveTo(300.5, 64, 300.5, 0, 0);
        AshboundSoldierEntity soldier = mob(ModEntities.ASHBOUND_SOLDIER.get(), SERVER.overworld(), 301, 64, 300.5);
        // With AI off the soldier stays beside the bolt.
        soldier.setNoAi(true);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(SERVER.overworld());
        bolt.moveTo(300.5, 64, 300.5, 0, 0);
        // Only bolts with this tag are expected to spare the player.
        bolt.getPersistentData().putBoolean("AshesSovereignBolt", true);
        SERVER.overworld().addFreshEntity(bolt);
        float before = host().getHealth();
        // Two ticks let the bolt strike.
        Game.ticks(2);
        assertEquals(before, host().getHealth());
        assertTrue(soldier.getHealth() < soldier.getMaxHealth());
        soldier.discard();
    }

    @Test
    void attacksNearTheHearthAreRefusedDuringThePrologue() {
        Game.type("/ashes reset", "/ashes tp overworld");
        host().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROLOGUE_LANTERN_TRIGGER.get()));
        // Starting the prologue, as in the spawn test, puts the host near the hearth in the isles.
        host().gameMode.useItem(host(), host().level(), host().getMainHandItem(), InteractionHand.MAIN_HAND);
        AshboundSoldierEntity soldier = mob(ModEntities.ASHBOUND_SOLDIER.get(), isles(), host().getX() + 1, host().getY(), host().getZ());
        int mark = Game.mark();
        // The attack must deal no damage and print the actionbar refusal.
        host().attack(soldier);
        assertEquals(soldier.getMaxHealth(), soldier.getHealth());
        assertTrue(Game.since(mark).contains("[actionbar] There is no need to fight in Hearth Village."), Game.since(mark).toString());
        soldier.discard();
    }

    @Test
    void playersTakeNoFireDamage() {
        Game.type("/ashes reset", "/ashes tp overworld");
        host().setHealth(host().getMaxHealth());
        // Fire damage of 4 is expected to leave the player at full health.
        host().hurt(host().damageSources().onFire(), 4);
        assertEquals(host().getMaxHealth(), host().getHealth());
    }

    @Test
    void onlyTheMatchingActiveElementGivesItsImmunity() {
        Game.type("/ashes reset", "/ashes tp overworld", "/ashes unlock earth");
        host().setHealth(host().getMaxHealth());
        // Clearing vanilla's hurt cooldown makes each `hurt` call land instead of being skipped.
        host().invulnerableTime = 0;
        host().hurt(host().damageSources().fall(), 4);
        assertEquals(host().getMaxHealth(), host().getHealth());
        // Unlocking water makes it active in place of earth, so the same fall now costs 4.
        Game.type("/ashes unlock water");
        host().invulnerableTime = 0;
        host().hurt(host().damageSources().fall(), 4);
        assertEquals(host().getMaxHealth() - 4, host().getHealth());
        // Sky is active now, yet lightning still costs 4.
        Game.type("/ashes unlock sky");
        host().invulnerableTime = 0;
        host().hurt(host().damageSources().lightningBolt(), 4);
        assertEquals(host().getMaxHealth() - 4, host().getHealth());
        // Restores health for later tests on the shared host.
        host().setHealth(host().getMaxHealth());
    }

    @Test
    void vulnerableTargetsTakeOneFifthMoreDamage() {
        AshboundSoldierEntity soldier = mob(ModEntities.ASHBOUND_SOLDIER.get(), SERVER.overworld(), 500, 64, 500);
        // Vulnerable for the next 60 game ticks, so the hit below falls inside the window.
        soldier.getPersistentData().putLong(ElementalSynergyHandler.TAG_VULNERABLE_UNTIL, SERVER.overworld().getGameTime() + 60);
        soldier.hurt(soldier.damageSources().generic(), 10);
        // 10 damage times 1.2 gives the expected loss of 12.
        assertEquals(soldier.getMaxHealth() - 12, soldier.getHealth(), 0.001);
        soldier.discard();
    }

    @Test
    void skyElementLandsWithoutFallDamage() {
        Game.type("/ashes reset", "/ashes tp overworld", "/ashes unlock sky");
        host().setHealth(host().getMaxHealth());
        host().invulnerableTime = 0;
        // A 12-block fall would hurt by vanilla rules, so full health shows the sky element
        // removed it.
        host().causeFallDamage(12, 1, host().damageSources().fall());
        assertEquals(host().getMaxHealth(), host().getHealth());
    }

    @Test
    void stoneArmourOnlyAddsLandingDust() {
        Game.type("/ashes reset", "/ashes tp overworld");
        host().setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.STONE_BOOTS.get()));
        host().setHealth(host().getMaxHealth());
        host().invulnerableTime = 0;
        // `particleCalls` counts particle sends on the level, so the difference shows exactly one
        // landing-dust burst.
        int particles = SERVER.overworld().particleCalls;
        host().causeFallDamage(6, 1, host().damageSources().fall());
        // The boots come off before the assertions so a failure cannot leave them on the shared
        // host.
        host().setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        assertEquals(particles + 1, SERVER.overworld().particleCalls);
        // Vanilla fall damage is the distance less 3 safe blocks, so a 6-block fall costs 3 and
        // the boots must not reduce it.
        assertEquals(host().getMaxHealth() - 3, host().getHealth());
        host().setHealth(host().getMaxHealth());
    }

    @Test
    void aFastFallStopsOnAOneBlockFloor() {
        Game.type("/ashes reset", "/ashes tp overworld");
        BlockPos floor = new BlockPos(700, 200, 700);
        SERVER.overworld().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        host().moveTo(700.5, 203.5, 700.5, 0, 0);
        // Falling 3.5 blocks per tick from y 203.5 would carry the player past the one-block floor
        // in a single tick.
        host().setDeltaMovement(0, -3.5, 0);
        Game.ticks(1);
        // The floor block at y 200 has its top at 201, where the player is expected to stop.
        assertEquals(201, host().getY(), 1e-6);
        assertTrue(host().onGround());
        SERVER.overworld().removeBlock(floor, false);
    }

    @Test
    void fallingBelowTheIslesReturnsToTheCheckpoint() {
        Game.type("/ashes setact act1_fire", "/ashes tp cinder_reach");
        // Dropped well below the isles in a single move.
        host().moveTo(host().getX(), 30, host().getZ(), 0, 0);
        Game.ticks(1);
        // After one tick the player is expected back up above y 45.
        assertTrue(host().getY() > 45, "y=" + host().getY());
        Game.type("/ashes tp overworld");
    }

    @Test
    void burningIsPutOutEachTick() {
        Game.type("/ashes reset", "/ashes tp overworld");
        // 100 fire ticks, all expected to be cleared on the next tick.
        host().setRemainingFireTicks(100);
        Game.ticks(1);
        assertFalse(host().isOnFire());
    }

    @Test
    void holdingTheCrackedLanternAfterEndingARegenerates() {
        Game.type("/ashes setact ended_lantern_relit", "/ashes tp overworld");
        // Regeneration is removed first, so any found later came from holding the lantern.
        host().removeEffect(MobEffects.REGENERATION);
        host().setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.CRACKED_LANTERN.get()));
        Game.ticks(40);
        // The offhand is cleared before asserting so the lantern never stays on the host.
        host().setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        assertTrue(host().hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void armourSetBonusesNeedTwoOrFourPieces() {
        Game.type("/ashes reset", "/ashes tp overworld");
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            host().setItemSlot(slot, ItemStack.EMPTY);
        }
        // Start with no effects, so each check reflects only the armour worn.
        host().removeAllEffects();
        host().setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.CINDERFORGED_HELMET.get()));
        Game.ticks(20);
        // One Cinderforged piece gives no fire resistance; a second piece is needed.
        assertFalse(host().hasEffect(MobEffects.FIRE_RESISTANCE));
        host().setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.CINDERFORGED_CHESTPLATE.get()));
        Game.ticks(20);
        assertTrue(host().hasEffect(MobEffects.FIRE_RESISTANCE));
        // Replacing the Cinderforged head and chest with Galecloth makes four Galecloth pieces.
        host().setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.GALECLOTH_HELMET.get()));
        host().setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.GALECLOTH_CHESTPLATE.get()));
        host().setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.GALECLOTH_LEGGINGS.get()));
        host().setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.GALECLOTH_BOOTS.get()));
        Game.ticks(20);
        // The armour comes off before asserting, while the effects from the last ticks remain.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            host().setItemSlot(slot, ItemStack.EMPTY);
        }
        // The full set gives Speed at amplifier 1 and Jump Boost.
        assertEquals(1, host().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertTrue(host().hasEffect(MobEffects.JUMP));
        host().removeAllEffects();
    }

    @Test
    void theCommandAndTheDialogueDataAreRegisteredAtBoot() {
        Game.type("/ashes reset", "/ashes tp overworld");
        // Clearing any leftover dialogue first means the assertion reflects only the command typed
        // next.
        DialogueRegistry.clearPlayerDialogue(host().getUUID());
        Game.type("/ashes dialogue hearth_elder_talk");
        assertTrue(DialogueRegistry.isPlayerInDialogue(host()));
    }
}
