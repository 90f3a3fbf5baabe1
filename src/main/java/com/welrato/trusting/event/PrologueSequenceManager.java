/*
 * Runs one player's prologue campaign on the server, step by step. It hands out a trigger item,
 * then starts a flashback on the hearth isle and watches the chore objectives. It then stages a
 * night raid, finishes the prologue into the fire act and, after the fire tutorial, spawns a
 * scripted ambush. Progress is stored in CampaignSavedData and changed through mutateAndSync, and
 * objective strings gate each step, so each method checks the flags left by the step before it.
 * tickPlayerEffects reads those same flags on each call to draw guide particles, keyed to
 * player.tickCount, and counts down a night-effect timer kept in a static per-player map.
 */
package com.welrato.trusting.event;

import com.welrato.trusting.block.UnlitLanternBlock;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CPlayCutsceneOverlayPacket;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.world.IslandBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class PrologueSequenceManager {
    /**
     * Remaining calls of the night smoke-and-flame ring, keyed by player UUID.
     * triggerNightOfHearth sets it to 200, tickPlayerEffects decrements it, and
     * finishPrologueAndEnterCinderReach removes it. It is a plain in-memory map, so the countdown
     * does not survive a server restart.
     */
    private static final Map<UUID, Integer> NIGHT_EFFECT_TICKS = new HashMap<>();

    /**
     * Static helpers only, so no instances can be made.
     */
    private PrologueSequenceManager() {
    }

    /**
     * Gives the trigger item only while the prologue has neither started nor completed.
     * giveIfMissing makes repeat calls harmless while the player still holds one.
     * getOrCreatePlayerData may create a fresh record for a first-time player.
     */
    public static void handleFirstJoinPrompt(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        if (!data.isPrologueCompleted() && !data.isPrologueStarted()) {
            giveIfMissing(player, ModItems.PROLOGUE_LANTERN_TRIGGER.get(), 1);
        }
    }

    /**
     * Returns early once the prologue is started or completed, so a second call does nothing. The
     * mutation below records the "prologue_started" objective alongside the act change.
     */
    public static void startPrologueFlashback(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData existing = savedData.getOrCreatePlayerData(player.getUUID());
        if (existing.isPrologueCompleted() || existing.isPrologueStarted()) {
            return;
        }

        // All the flashback state changes happen in one mutateAndSync lambda: the act, the
        // completion flag, the objective, the element lock and full focus.
        savedData.mutateAndSync(player, data -> {
            data.setCurrentAct(CampaignAct.PROLOGUE);
            data.setPrologueCompleted(false);
            data.completeObjective("prologue_started");
            data.lockAllElements();
            data.setFocus(PlayerCampaignData.MAX_FOCUS);
        });

        // setDayTime changes time for the whole isles dimension, not just this player. 1000 is
        // early morning on the vanilla day clock.
        FloatingIslesDimension.teleportToIsle(player, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
        ServerLevel isles = player.getServer().getLevel(FloatingIslesDimension.DIMENSION_KEY);
        if (isles != null) {
            isles.setDayTime(1000L);
        }

        // giveIfMissing only checks that the item is present, not how many. A player already
        // holding one bread does not receive the second.
        giveIfMissing(player, ModItems.PROLOGUE_SPARK.get(), 1);
        giveIfMissing(player, ModItems.HEARTH_BREAD.get(), 2);
        giveIfMissing(player, ModItems.HEARTH_CRATE_ITEM.get(), 1);

        // This overlay packet carries three translation keys plus a duration and a flag. Both
        // values are forwarded to the client unchanged.
        ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                "cutscene.ashes.prologue.title",
                "cutscene.ashes.hearth.subtitle",
                "cutscene.ashes.hearth.line",
                140,
                true
        ));
    }

    /**
     * Fires once, after all three hearth chore objectives are done. It sends OrrinNpc toward the
     * cave and sets "hearth_chores_prompted" so later calls stop at the guard below.
     */
    public static void checkPrologueChoresComplete(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        // Only acts while the prologue is running and not finished.
        if (!data.isPrologueStarted() || data.getCurrentAct() != CampaignAct.PROLOGUE || data.isPrologueCompleted()) {
            return;
        }

        if (!data.hasObjective("hearth_crate") || !data.hasObjective("hearth_bread") || !data.hasObjective("hearth_lantern")) {
            return;
        }
        // One-shot flag: once set, the descent and message are never repeated.
        if (data.hasObjective("hearth_chores_prompted")) {
            return;
        }

        ServerLevel isles = player.getServer().getLevel(FloatingIslesDimension.DIMENSION_KEY);
        if (isles != null) {
            // Ensure Orrin can path to cave entrance in-world.
            IslandBuilder.ensureHearthCaveAccessible(isles);

            // Only OrrinNpc entities inside this fixed box around the village origin are told to
            // descend. If none is found, the prompt flag is still set below.
            List<OrrinNpc> orrins = isles.getEntitiesOfClass(OrrinNpc.class,
                    new net.minecraft.world.phys.AABB(-35, 70, -35, 42, 130, 35));
            for (OrrinNpc orrin : orrins) {
                orrin.startHearthStairDescent(100);
            }
        }

        // The flag is recorded even when the isles level is missing, so the prompt cannot repeat
        // later.
        savedData.mutateAndSync(player, d -> {
            d.completeObjective("hearth_chores_prompted");
        });
        player.sendSystemMessage(Component.translatable("message.ashes.orrin_follow_stairs"));
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8F, 1.15F);
    }

    /**
     * Has no campaign-state guard of its own, so each call re-stages the night. It sets midnight
     * (18000 on the vanilla clock), builds the warship and replaces the lantern at (4, 101, 3)
     * with a burnt one. That is the same spot tickPlayerEffects checks, so the lantern guide stops
     * once the block is no longer an unlit lantern.
     */
    public static void triggerNightOfHearth(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        ServerLevel isles = player.getServer().getLevel(FloatingIslesDimension.DIMENSION_KEY);
        if (isles != null) {
            isles.setDayTime(18000L);
            IslandBuilder.buildPrologueWarship(isles);
            isles.setBlockAndUpdate(new BlockPos(4, 101, 3), ModBlocks.BURNT_LANTERN.get().defaultBlockState());
            isles.setBlockAndUpdate(new BlockPos(-10, 100, 0), net.minecraft.world.level.block.Blocks.BLACK_BANNER.defaultBlockState());
            isles.setBlockAndUpdate(new BlockPos(10, 100, 0), net.minecraft.world.level.block.Blocks.BLACK_BANNER.defaultBlockState());
            // i takes only -1 and 1, giving two visual-only bolts at x = -18 and x = 18, z = 14.
            for (int i = -1; i <= 1; i += 2) {
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(isles);
                if (bolt != null) {
                    bolt.moveTo(i * 18.0, 100.0, 14.0);
                    bolt.setVisualOnly(true);
                    isles.addFreshEntity(bolt);
                }
            }
            isles.playSound(null, new BlockPos(0, 100, 0), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.0F, 0.8F);
        }

        FloatingIslesDimension.teleportToIsle(player, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
        // Writing 200 restarts the countdown even if an earlier night effect is still running.
        NIGHT_EFFECT_TICKS.put(player.getUUID(), 200);
        ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                "cutscene.ashes.night.title",
                "cutscene.ashes.night.subtitle",
                "cutscene.ashes.night.line",
                110,
                false
        ));
        // The dialogue opens after the teleport, so it starts with the player already at the
        // village.
        DialogueRegistry.openDialogue(player, "night_vargo_arrival");
    }

    /**
     * Unlike the other entry points, this one has no null check on player. First come the
     * village-radius effects, which need the isles dimension. The night countdown below runs in
     * any dimension and at any distance.
     */
    public static void tickPlayerEffects(ServerPlayer player) {
        if (player.getServer() != null && player.level() instanceof ServerLevel serverLevel) {
            boolean inIsles = serverLevel.dimension().equals(FloatingIslesDimension.DIMENSION_KEY);
            // 4096 is 64 squared, so this is a 64-block sphere around (0, 100, 0), vertical offset
            // included.
            if (inIsles && player.distanceToSqr(0.0, 100.0, 0.0) <= 4096.0) { // within 64 blocks of village
                CampaignSavedData data = CampaignSavedData.get(player.getServer());
                PlayerCampaignData playerData = data.getOrCreatePlayerData(player.getUUID());
                // True only while the prologue is running; it gates the lantern guide.
                boolean prologue = playerData.isPrologueStarted()
                        && playerData.getCurrentAct() == CampaignAct.PROLOGUE
                        && !playerData.isPrologueCompleted();

                // Prologue guide spark toward the unlit lantern.
                if (prologue && !playerData.hasObjective("hearth_lantern")
                        && !player.isSpectator()) {
                    // Same fixed lantern position that triggerNightOfHearth overwrites.
                    BlockPos lanternPos = new BlockPos(4, 101, 3);
                    BlockState lanternState = serverLevel.getBlockState(lanternPos);
                    // The guide shows only while the block is still the unlit lantern and its LIT
                    // property is false.
                    if (lanternState.is(ModBlocks.UNLIT_LANTERN.get())
                            && !lanternState.getValue(UnlitLanternBlock.LIT)) {
                        // Persistent wax-on marker above unlit lantern.
                        if (player.tickCount % 18 == 0) {
                            // Every 18th tick, one marker particle sits 1.75 blocks above the
                            // lantern's base block.
                            serverLevel.sendParticles(ParticleTypes.WAX_ON,
                                    lanternPos.getX() + 0.5,
                                    lanternPos.getY() + 1.0 + 0.75,
                                    lanternPos.getZ() + 0.5,
                                    1, 0.0, 0.0, 0.0, 0.01);
                        }
                        Vec3 lanternCenter = new Vec3(lanternPos.getX() + 0.5, lanternPos.getY() + 0.5, lanternPos.getZ() + 0.5);
                        Vec3 playerPos = player.position();
                        double distToLantern = playerPos.distanceTo(lanternCenter);
                        // Within 3 blocks of the lantern's center, only the marker above is drawn.
                        if (distToLantern > 3.0) {
                            Vec3 dirToLantern = lanternCenter.subtract(playerPos).normalize();
                            // stopPos lies 2.2 blocks short of the lantern on the line from the
                            // player. Example: 10 blocks away at equal height, the start is 1.5
                            // blocks ahead of the player, so the wisp travels 10 − 1.5 − 2.2 = 6.3
                            // blocks.
                            Vec3 stopPos = lanternCenter.subtract(dirToLantern.scale(2.2));

                            // Guide loop starts just ahead of the player and glides toward lantern.
                            Vec3 start = playerPos.add(dirToLantern.scale(1.5));
                            start = new Vec3(start.x, playerPos.y + 0.45, start.z);
                            // t repeats over 40 ticks from 0 up to 0.975. Example: tickCount 50
                            // gives 10/40 = 0.25, a quarter of the way from start to stop.
                            double t = (player.tickCount % 40) / 40.0;
                            Vec3 wisp = start.lerp(stopPos, t);
                            // Locked height keeps the wisp level with the player's lower body.
                            wisp = new Vec3(wisp.x, playerPos.y + 0.45, wisp.z);

                            // Strong guide signature in world-space.
                            serverLevel.sendParticles(
                                    new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.35F), 0.55F),
                                    wisp.x, wisp.y, wisp.z, 1, 0.0, 0.0, 0.0, 0.0);
                            // An extra END_ROD is drawn every 5th tick on top of the dust drawn
                            // each call.
                            if (player.tickCount % 5 == 0) {
                                serverLevel.sendParticles(ParticleTypes.END_ROD, wisp.x, wisp.y, wisp.z, 1, 0.02, 0.02, 0.02, 0.0);
                            }
                        }
                    }
                }

                // Guided path to hearth cave (world-space rails, no UI dependency).
                if (playerData.isPrologueStarted()
                        && playerData.getCurrentAct() == CampaignAct.PROLOGUE
                        && !playerData.isPrologueCompleted()
                        && playerData.hasObjective("hearth_crate")
                        && playerData.hasObjective("hearth_bread")
                        && playerData.hasObjective("hearth_lantern")
                        && !playerData.hasObjective("hearth_cave_secret")) {

                    // Keep cave route physically reachable every 2s.
                    if (player.tickCount % 40 == 0) {
                        // Runs every 40 ticks while the chores are done and "hearth_cave_secret"
                        // is not yet set. This re-applies the cave access the builder provides.
                        IslandBuilder.ensureHearthCaveAccessible(serverLevel);
                    }

                    // Route pulse along the cave waypoints.
                    if (player.tickCount % 5 == 0) {
                        // The trail is drawn every 5th tick, which emitCaveGuideTrail relies on to
                        // step its pulse by one waypoint per call.
                        emitCaveGuideTrail(serverLevel, player.tickCount);
                    }
                }
            }
        }
        // The countdown applies whatever dimension or distance the player is at.
        Integer remaining = NIGHT_EFFECT_TICKS.get(player.getUUID());
        if (remaining == null) {
            return;
        }
        // The entry is removed when it reaches 1. From 200, the ring fires at remaining 200, 195,
        // …, 5, which is 40 bursts.
        if (remaining <= 1) {
            NIGHT_EFFECT_TICKS.remove(player.getUUID());
            return;
        }
        NIGHT_EFFECT_TICKS.put(player.getUUID(), remaining - 1);
        // The multiple-of-5 test uses the value before the decrement. Coordinates are absolute,
        // around (0, 101.5, 0), in the player's current level.
        if (remaining % 5 == 0 && player.level() instanceof ServerLevel level) {
            for (int i = 0; i < 6; i++) {
                // Six points 60° apart on a radius-14 circle. Example: i = 1 gives x ≈ 7.0, z ≈
                // 12.1.
                double angle = (Math.PI * 2 * i) / 6.0;
                double x = Math.cos(angle) * 14.0;
                double z = Math.sin(angle) * 14.0;
                level.sendParticles(ParticleTypes.LARGE_SMOKE, x, 101.5, z, 3, 0.8, 0.6, 0.8, 0.02);
                level.sendParticles(ParticleTypes.FLAME, x, 100.8, z, 2, 0.6, 0.4, 0.6, 0.02);
            }
        }
    }

    /**
     * Draws one END_ROD at each of seven fixed waypoints, plus a brighter pulse at one of them.
     */
    private static void emitCaveGuideTrail(ServerLevel level, int tickCount) {
        // Keep waypoints tight to cave route so path is visibly obvious.
        double[][] waypoints = {
                {0.5, 100.5, -2.5},
                {0.5, 100.5, -8.5},
                {0.5, 100.5, -15.5},
                {4.5, 100.7, -15.5},
                {4.5, 98.0, -11.5},
                {4.5, 94.0, -7.5},
                {4.5, 90.5, -3.5}
        };
        // Called only when tickCount is a multiple of 5, so consecutive calls move the pulse one
        // waypoint along. Example: tickCount 35 gives 7 % 7 = 0, and 40 gives 1.
        int pulseIdx = (tickCount / 5) % waypoints.length;
        for (int i = 0; i < waypoints.length; i++) {
            double[] pt = waypoints[i];
            level.sendParticles(ParticleTypes.END_ROD, pt[0], pt[1], pt[2],
                    i == pulseIdx ? 3 : 1, 0.14, 0.14, 0.14, 0.01);
            if (i == pulseIdx) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pt[0], pt[1] + 0.15, pt[2],
                        4, 0.18, 0.18, 0.18, 0.02);
            }
        }
    }

    /**
     * Has no prologue-state guard, so calling it again repeats the act change, rewards and
     * teleport. It clears the night timer first so the ring does not follow the player into the
     * new act.
     */
    public static void finishPrologueAndEnterCinderReach(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        NIGHT_EFFECT_TICKS.remove(player.getUUID());
        // removeItem empties every slot holding the item, whole stacks included.
        removeItem(player, ModItems.PROLOGUE_SPARK.get());
        removeItem(player, ModItems.PROLOGUE_LANTERN_TRIGGER.get());
        removeItem(player, ModItems.HEARTH_CRATE_ITEM.get());

        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> {
            data.setCurrentAct(CampaignAct.ACT1_FIRE);
            data.setPrologueCompleted(true);
            data.unlockElement(ElementType.FIRE);
            data.setActiveElement(ElementType.FIRE);
            data.setFocus(PlayerCampaignData.MAX_FOCUS);
        });

        giveIfMissing(player, ModItems.AWAKENED_FOCUS.get(), 1);
        giveIfMissing(player, ModItems.CRACKED_LANTERN.get(), 1);
        giveIfMissing(player, ModItems.WAYFARER_LANTERN.get(), 1);
        // Grants every recipe whose id namespace is "ashes", whatever the player already knows.
        player.awardRecipes(player.getServer().getRecipeManager().getRecipes().stream()
                .filter(recipe -> "ashes".equals(recipe.id().getNamespace()))
                .toList());
        ModAdvancements.award(player, "root");

        // The dimension clock is set before the teleport. The hearth timeline is synced after it,
        // against the new act.
        ServerLevel isles = player.getServer().getLevel(FloatingIslesDimension.DIMENSION_KEY);
        if (isles != null) {
            isles.setDayTime(2000L);
        }

        FloatingIslesDimension.teleportToIsle(player, FloatingIslesDimension.IsleId.CINDER_REACH);
        if (isles != null) {
            IslandBuilder.syncHearthTimeline(isles, CampaignAct.ACT1_FIRE, true);
        }

        // Two overlays are sent back to back with the same duration. How they are shown in order
        // depends on the client handler.
        ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                "cutscene.ashes.act1.title",
                "cutscene.ashes.act1.subtitle",
                "cutscene.ashes.act1.line",
                70,
                true
        ));
        ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                "cutscene.ashes.years_later.title",
                "cutscene.ashes.years_later.subtitle",
                "cutscene.ashes.years_later.line",
                70,
                true
        ));

        if (isles != null) {
            // 24 points, 15° apart. The radius cycles 0.6, 0.85, 1.1 and the height cycles 0.9 to
            // 1.5 above the player's feet, giving a layered spiral.
            for (int i = 0; i < 24; i++) {
                double angle = (Math.PI * 2 * i) / 24.0;
                double radius = 0.6 + (i % 3) * 0.25;
                isles.sendParticles(ParticleTypes.ENCHANT,
                        player.getX() + Math.cos(angle) * radius,
                        player.getY() + 0.9 + (i % 4) * 0.2,
                        player.getZ() + Math.sin(angle) * radius,
                        2, 0.08, 0.12, 0.08, 0.02);
            }
        }

        // Marks the wake-up dialogue as shown in a separate sync just before opening it.
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, d -> d.setSeraCinderWakeupShown(true));
        DialogueRegistry.openDialogue(player, "sera_cinder_wakeup");
    }

    /**
     * Sets the three objectives that spawnCinderReachEscapePatrol requires, so finishing the
     * tutorial unlocks the ambush.
     */
    public static void onFireTutorialCompleted(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, d -> {
            d.completeObjective("fire_tutorial_done");
            d.completeObjective("tutorial_fire_dummies");
            d.completeObjective("sera_intro_done");
        });
        player.sendSystemMessage(Component.translatable("message.ashes.fire_training_complete"));
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.9F, 1.25F);
    }

    /**
     * Requires the three tutorial objectives, no story reading in progress and no cleared ambush.
     * "cinder_ambush_triggered" is recorded before the duplicate check, so it is set even when no
     * new scouts spawn.
     */
    public static void spawnCinderReachEscapePatrol(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        if (data.isReadingStory()
                || !data.hasObjective("sera_intro_done")
                || !data.hasObjective("tutorial_fire_dummies")
                || !data.hasObjective("fire_tutorial_done")
                || data.hasObjective("cinder_ambush_cleared")) {
            return;
        }

        savedData.mutateAndSync(player, d -> {
            d.setReadingStory(false);
            d.completeObjective("cinder_ambush_triggered");
        });

        ServerLevel level = player.serverLevel();
        // Guard against relog/retry duplicates: any living scripted ambush scout suppresses re-spawn.
        List<AshboundSoldierEntity> existingAmbush = level.getEntitiesOfClass(
                AshboundSoldierEntity.class,
                player.getBoundingBox().inflate(48.0),
                scout -> scout.isAlive() && scout.isScriptedAmbush()
        );
        // Any live scripted scout within 48 blocks of the player's box blocks a new wave, sound
        // and overlay.
        if (!existingAmbush.isEmpty()) {
            return;
        }
        level.playSound(null, player.blockPosition(), SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 1.0F, 1.0F);
        ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                "cutscene.ashes.ambush.title",
                "cutscene.ashes.ambush.subtitle",
                "cutscene.ashes.ambush.line",
                70,
                false
        ));

        // Spawn three scouts in scattered ring around the player with large spread.
        List<BlockPos> chosenSpots = new ArrayList<>(3);
        // Each chosen spot is added to the list before the next search, so later scouts avoid
        // earlier ones. The spot is kept even if that scout fails to spawn.
        for (int i = 0; i < 3; i++) {
            BlockPos spawnPos = findAmbushGroundPos(level, player.blockPosition(), i, chosenSpots);
            chosenSpots.add(spawnPos);
            spawnAmbushScout(level, player, spawnPos);
        }
        player.sendSystemMessage(Component.translatable("message.ashes.defeat_ambush"));
    }

        /**
         * Three phases: a ring around the player, then a ring around a fixed anchor, then a forced
         * fallback pad. baseAngle gives about -0.16 rad for index 0, π/2 for index 1 and about
         * 3.30 rad for index 2. Attempts swing alternately either side of the base: +0, -0.42,
         * +0.84, -1.26 and so on. The radius for index 1 is 11.3 at attempt 0 and 13.4 at attempt
         * 3. At attempt 4 the sum reaches 4.1, which wraps to 0.1, giving a radius of 10.1.
         */
        private static BlockPos findAmbushGroundPos(ServerLevel level, BlockPos playerPos, int index, List<BlockPos> taken) {
            // Build far-spread ring positions around player, then physically embed a stand pad so
            // scouts never hang in mid-air.
            // Stagger each unit so they do not all line up on the same exit vector.
            double baseAngle = (Math.PI / 2.0) + (index - 1) * 1.7278759594743864; // ~99° apart
            for (int attempt = 0; attempt < 24; attempt++) {
                double angle = baseAngle + attempt * 0.42 * (attempt % 2 == 0 ? 1.0 : -1.0);
                double radius = 10.0 + ((index * 1.3 + attempt * 0.7) % 4.0); // 10..14 range with deliberate spread
                int sx = playerPos.getX() + (int) Math.round(Math.cos(angle) * radius);
                int sz = playerPos.getZ() + (int) Math.round(Math.sin(angle) * radius);
                // Candidates more than 42 blocks horizontally from x = 1000, z = 0 are skipped
                // without any ground search.
                if (Math.hypot(sx - 1000.0, sz) > 42.0) {
                    continue;
                }
                BlockPos ground = findSolidStandPos(level, sx, playerPos.getY(), sz);
                if (ground != null && isFarEnoughFromTaken(ground, taken)) {
                    return ground;
                }
            }
            // Second phase: 16 angles around the anchor at radii 4 to 8, since 4 + attempt % 5
            // cycles through those values. Each spot is searched near y = 100.
            BlockPos yardAnchor = new BlockPos(1000, 100, 12);
            for (int attempt = 0; attempt < 16; attempt++) {
                double angle = attempt * 0.39269908169872414;
                int sx = yardAnchor.getX() + (int) Math.round(Math.cos(angle) * (4 + (attempt % 5)));
                int sz = yardAnchor.getZ() + (int) Math.round(Math.sin(angle) * (4 + (attempt % 5)));
                BlockPos ground = findSolidStandPos(level, sx, yardAnchor.getY(), sz);
                if (ground != null && isFarEnoughFromTaken(ground, taken)) {
                    return ground;
                }
            }
            // Fallback x is 997, 1000 or 1003 by index. These are 3 apart, a squared distance of
            // exactly 9, which passes the spacing test.
            BlockPos fallback = new BlockPos(997 + index * 3, 100, 13);
            // Force a minimal safe pad if all candidate searches failed.
            BlockPos below = fallback.below();
            // The pad is replaced with polished basalt only when the block below has no collision,
            // is magma or holds fluid.
            if (level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                    || level.getBlockState(below).is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK)
                    || !level.getFluidState(below).isEmpty()) {
                level.setBlockAndUpdate(below, net.minecraft.world.level.block.Blocks.POLISHED_BASALT.defaultBlockState());
            }
            // The feet and head blocks are cleared to air so the scout has a two-block-tall space.
            if (!level.getBlockState(fallback).isAir()) {
                level.setBlockAndUpdate(fallback, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
            }
            if (!level.getBlockState(fallback.above()).isAir()) {
                level.setBlockAndUpdate(fallback.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
            }
            return fallback;
        }

        /**
         * getChunk loads the column first so the block reads below are valid. Offsets are tried
         * nearest first, alternating up and down to ±8 around referenceY. The first spot with a
         * sturdy, fluid-free, non-hazard floor and two empty, dry blocks above is returned;
         * otherwise the result is null.
         */
        private static BlockPos findSolidStandPos(ServerLevel level, int sx, int referenceY, int sz) {
            level.getChunk(sx >> 4, sz >> 4);
            int[] yOffsets = {0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5, 6, -6, 7, -7, 8, -8};
            for (int dy : yOffsets) {
                int y = referenceY + dy;
                // Keeps y far enough from the world limits that the block below and the block
                // above stay inside the build range.
                if (y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 3) {
                    continue;
                }
                BlockPos pos = new BlockPos(sx, y, sz);
                BlockPos below = pos.below();
                BlockState belowState = level.getBlockState(below);
                // The floor's top face must be sturdy, which excludes slabs set low, carpets and
                // similar partial tops.
                if (!belowState.isFaceSturdy(level, below, Direction.UP)) {
                    continue;
                }
                // Floors with fluid, magma, fire, soul fire or ASH_BARRIER are rejected even when
                // sturdy.
                if (!level.getFluidState(below).isEmpty() || belowState.is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK)
                        || belowState.is(net.minecraft.world.level.block.Blocks.FIRE)
                        || belowState.is(net.minecraft.world.level.block.Blocks.SOUL_FIRE)
                        || belowState.is(ModBlocks.ASH_BARRIER.get())) {
                    continue;
                }
                if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                    continue;
                }
                if (!level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                    continue;
                }
                if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
                    continue;
                }
                return pos;
            }
            return null;
        }

        /**
         * Rejects a candidate closer than 3 blocks to any already-chosen spot. An empty list
         * always passes.
         */
        private static boolean isFarEnoughFromTaken(BlockPos candidate, List<BlockPos> taken) {
            // Keep scout spread generous so they enter combat vectors from different sides.
            for (BlockPos existing : taken) {
                // Example: (0,100,0) against (2,100,2) gives 8, which is rejected. (3,100,0) gives
                // 9, which is accepted.
                if (candidate.distSqr(existing) < 9.0) { // < 3 blocks apart
                    return false;
                }
            }
            return true;
        }

        /**
         * If entity creation returns null, nothing spawns and no particles are sent.
         */
        private static void spawnAmbushScout(ServerLevel level, ServerPlayer player, BlockPos pos) {
            AshboundSoldierEntity scout = ModEntities.ASHBOUND_SOLDIER.get().create(level);
            if (scout == null) {
                return;
            }
            // Face the scout immediately toward the player to avoid odd side-aiming during first frames.
            double dx = player.getX() - (pos.getX() + 0.5);
            double dz = player.getZ() - (pos.getZ() + 0.5);
            // Minecraft yaw 0 faces +Z, while atan2 measures from +X, hence the 90° subtraction.
            // Example: the player directly +Z gives dx = 0, dz = 5, atan2 = 90° and yaw 0.
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            // The scripted-ambush flag is what the duplicate check in spawnCinderReachEscapePatrol
            // filters on. Persistence keeps the scout from despawning like ordinary hostiles.
            scout.setScriptedAmbush(true);
            scout.setPrologueRaider();
            scout.setPersistenceRequired();
            scout.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
            scout.setTarget(player);
            level.addFreshEntity(scout);
            level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 14, 0.35, 0.45, 0.35, 0.04);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 10, 0.3, 0.4, 0.3, 0.02);
        }

    /**
     * Ten points from the player's chest height (0.9) to 0.6 above the lantern block. A sine arc
     * lifts the middle by up to 0.35 at f = 0.5. FLAME appears at even steps and WAX_ON at steps
     * 3, 6 and 9.
     */
    private static void emitLanternGuideTrail(ServerLevel level, ServerPlayer player, BlockPos lanternPos) {
        double sx = player.getX();
        double sy = player.getY() + 0.9;
        double sz = player.getZ();
        double tx = lanternPos.getX() + 0.5;
        double ty = lanternPos.getY() + 0.6;
        double tz = lanternPos.getZ() + 0.5;
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            double f = i / (double) steps;
            double x = sx + (tx - sx) * f;
            double y = sy + (ty - sy) * f + Math.sin(f * Math.PI) * 0.35;
            double z = sz + (tz - sz) * f;
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.05, 0.05, 0.05, 0.01);
            if (i % 2 == 0) {
                level.sendParticles(ParticleTypes.FLAME, x, y - 0.15, z, 1, 0.06, 0.04, 0.06, 0.01);
            }
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.WAX_ON, x, y + 0.1, z, 1, 0.08, 0.06, 0.08, 0.01);
            }
        }
    }

    /**
     * Eight END_ROD points on a ring whose radius swings between 0.40 and 0.50 with wall-clock
     * time. Points alternate between two heights, with WAX_ON above the center.
     */
    private static void emitLanternBeacon(ServerLevel level, BlockPos lanternPos) {
        double x = lanternPos.getX() + 0.5;
        double y = lanternPos.getY() + 0.7;
        double z = lanternPos.getZ() + 0.5;
        for (int i = 0; i < 8; i++) {
            double ang = (Math.PI * 2.0 * i) / 8.0;
            double r = 0.45 + 0.05 * Math.sin(System.currentTimeMillis() / 200.0);
            level.sendParticles(ParticleTypes.END_ROD,
                    x + Math.cos(ang) * r, y + ((i % 2 == 0) ? 0.35 : 0.15), z + Math.sin(ang) * r,
                    1, 0.02, 0.04, 0.02, 0.0);
        }
        level.sendParticles(ParticleTypes.WAX_ON, x, y + 0.5, z, 2, 0.15, 0.18, 0.15, 0.01);
    }

    /**
     * Scans every slot the inventory reports and adds the stack only if none matches, whatever the
     * count found. Inventory.add's result is not checked here.
     */
    private static void giveIfMissing(ServerPlayer player, Item item, int count) {
        boolean has = false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                has = true;
                break;
            }
        }
        if (!has) {
            player.getInventory().add(new ItemStack(item, count));
        }
    }

    /**
     * Empties each matching slot entirely, whatever its stack size.
     */
    private static void removeItem(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
    }
}
