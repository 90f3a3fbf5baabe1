/*
 * Runs the server side of the campaign finale. It spawns, removes and re-roles the throne-area
 * bosses and NPCs, plays lightning, particle and sound effects, and writes ending choices,
 * objectives and advancements into campaign saved data. The choice methods decide who fights whom,
 * and the ending triggers A, B and C run once the matching finale boss is beaten. Per-player
 * countdowns live in three static maps keyed by UUID. tickPlayerEffects must be called every
 * server tick for each player to advance them, and it also runs the floating-isles zone checks.
 * The maps are plain in-memory HashMaps, so pending epilogues and post-credits timers do not
 * survive a restart.
 */
package com.welrato.trusting.event;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.OrrinBossEntity;
import com.welrato.trusting.entity.enemy.AshboundDreadknightEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.entity.projectile.EarthBoulderProjectile;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CAbilityVisualPacket;
import com.welrato.trusting.network.S2CCameraShakePacket;
import com.welrato.trusting.network.S2CPlayCutsceneOverlayPacket;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members. All mutable state is in the three maps below, which have no
 * synchronization.
 */
public final class EndingSequenceManager {
    /**
     * Ticks left before playPostCreditsScene fires for a player. schedulePostCredits sets it to 60
     * and tickPlayerEffects counts it down.
     */
    private static final Map<UUID, Integer> POST_CREDITS_TIMERS = new HashMap<>();
    /**
     * Players whose post-credits scene has played but not yet been completed.
     * completePostCreditsScene acts only on members and removes them, so a second call does
     * nothing.
     */
    private static final Set<UUID> POST_CREDITS_PENDING = new HashSet<>();
    /** Delays ending epilogue dialogue until cinematic text lingers on screen. */
    private static final Map<UUID, PendingEnding> PENDING_ENDINGS = new HashMap<>();
    /**
     * Immutable, so tickPlayerEffects replaces the map entry with a new record on each tick
     * instead of changing it.
     */
    private record PendingEnding(String node, int ticksRemaining) {}

    /** Queue an ending epilogue after cutscene titles and reward banners have faded. */
    public static void scheduleEndingDialogue(ServerPlayer player, String node) {
        // Null players and null or blank nodes are ignored, so an empty dialogue is never queued.
        if (player == null || node == null || node.isBlank()) return;
        // A repeat call for the same player overwrites the earlier node and restarts the full
        // delay.
        PENDING_ENDINGS.put(player.getUUID(), new PendingEnding(node, FinaleRules.ENDING_BANNER_DELAY_TICKS));
    }

    /**
     * Removing an id that has no entry does nothing.
     */
    public static void cancelPendingEnding(java.util.UUID playerId) {
        PENDING_ENDINGS.remove(playerId);
    }

    private EndingSequenceManager() { }

    /**
     * Tears down the finale: removes story entities and leftover projectiles, drops this player's
     * queued epilogue, and clears post-credits timers and pending flags for every player, not only
     * this one. A null player skips only the epilogue step.
     */
    public static void cleanupAct4Encounter(ServerLevel level, ServerPlayer player) {
        if (level == null) return;
        // A fixed world-coordinate box in the given level, spanning x 2850 to 3150, y 80 to 260
        // and z -150 to 150, whoever the player is.
        AABB box = new AABB(2850, 80, -150, 3150, 260, 150);
        // A null exclusion entity means no entity in the box is skipped.
        for (Entity e : level.getEntities(null, box)) {
            if (e instanceof CinderBossEntity || e instanceof OrrinBossEntity
                    || e instanceof LanternGuardNpc || e instanceof DaxNpc
                    || e instanceof OrrinNpc || e instanceof SeraNpc
                    || e instanceof AshboundSoldierEntity || e instanceof AshboundDreadknightEntity) {
                e.discard();
            } else if (e instanceof ElementProjectileEntity || e instanceof EarthBoulderProjectile) {
                e.discard();
            }
        }
        if (player != null) cancelPendingEnding(player.getUUID());
        // The keys are copied before removal, because removing from the map while iterating its
        // live key set would throw ConcurrentModificationException.
        for (java.util.UUID id : new java.util.ArrayList<>(POST_CREDITS_TIMERS.keySet())) {
            POST_CREDITS_TIMERS.remove(id);
            POST_CREDITS_PENDING.remove(id);
        }
    }

    /**
     * Unmasks every Cinder boss within 64 blocks of the player's bounding box, then strikes at a
     * fixed block above the throne, not at the player.
     */
    public static void triggerAct4ThunderStrike(ServerPlayer player) {
        if (player == null) return;
        ServerLevel level = player.serverLevel();
        for (CinderBossEntity cinder : level.getEntitiesOfClass(CinderBossEntity.class, player.getBoundingBox().inflate(64))) {
            cinder.setMasked(false);
        }
        BlockPos strikePos = new BlockPos(3006, 151, 44);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            // A visual-only bolt shows and sounds like lightning but sets no fires and deals no
            // damage.
            bolt.setVisualOnly(true);
            // Adding 0.5 on X and Z centres the bolt on the block instead of its corner.
            bolt.moveTo(strikePos.getX() + 0.5, strikePos.getY(), strikePos.getZ() + 0.5);
            level.addFreshEntity(bolt);
        }
        level.playSound(null, strikePos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 2.0f, 0.85f);
        level.playSound(null, strikePos, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.WEATHER, 1.3f, 1.0f);
        // Compares squared distances, which avoids a square root. 72 * 72 = 5184 means a 72-block
        // radius around the strike.
        for (ServerPlayer nearby : level.getPlayers(p -> p.distanceToSqr(strikePos.getX(), strikePos.getY(), strikePos.getZ()) <= 72 * 72)) {
            // The packet carries ElementType.NONE with the ULTIMATE slot and an upward direction
            // of (0, 1, 0) at the strike point.
            ModNetwork.sendToPlayer(nearby, new S2CAbilityVisualPacket(ElementType.NONE, ElementType.AbilitySlot.ULTIMATE,
                    strikePos.getX() + 0.5, strikePos.getY(), strikePos.getZ() + 0.5, 0, 1, 0, true));
        }
    }

    /**
     * The player at the centre is also shaken, since their own distance is zero. Both sounds play
     * at the player's block.
     */
    public static void triggerAct4ThroneShake(ServerPlayer player) {
        if (player == null) return;
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        for (ServerPlayer nearby : level.getPlayers(p -> p.distanceToSqr(player) <= 48 * 48)) {
            ModNetwork.sendToPlayer(nearby, new S2CCameraShakePacket(4.5f, 20));
        }
        level.playSound(null, center, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.6f, 0.7f);
        level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4f, 0.6f);
    }

    /** Finds an open standing spot in front of the player, clamped to the throne room bounds. */
    private static Vec3 computeOrrinForwardArrivalSpot(ServerLevel level, ServerPlayer player) {
        // Only the horizontal part of the look direction is kept, so looking up or down does not
        // shorten the forward distance.
        Vec3 look = player.getLookAngle();
        Vec3 forwardXZ = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves an almost zero horizontal vector with no usable
        // direction, so +Z is used instead.
        if (forwardXZ.lengthSqr() < 0.0001) forwardXZ = new Vec3(0.0, 0.0, 1.0);
        else forwardXZ = forwardXZ.normalize();
        // Rotates forward 90 degrees in the XZ plane. For example, forward (0, 0, 1) gives side
        // (-1, 0, 0).
        Vec3 sideXZ = new Vec3(-forwardXZ.z, 0.0, forwardXZ.x);

        // Distances are tried nearest to 11 blocks first, alternating shorter and longer. Side
        // offsets start at the centre and then alternate left and right. That gives at most 25
        // candidates times 5 heights, or 125 block checks.
        double[] forwardDists = {11.0, 10.5, 11.5, 10.0, 12.0};
        double[] sideOffsets = {0.0, -1.5, 1.5, -3.0, 3.0};
        for (double dist : forwardDists) {
            for (double lat : sideOffsets) {
                Vec3 cand = player.position().add(forwardXZ.scale(dist)).add(sideXZ.scale(lat));
                // Clamps to x 2984..3016 and z 12..52, so candidates past a wall are pulled back
                // into the room. For example, a player at x 3010 facing +X gives cand.x 3021,
                // which becomes bx 3016. Several candidates can clamp to the same block.
                int bx = Math.max(2984, Math.min(3016, (int) Math.floor(cand.x)));
                int bz = Math.max(12, Math.min(52, (int) Math.floor(cand.z)));
                // Heights are absolute, y 152 down to 148, whatever the player's own Y is, so the
                // highest free spot wins.
                for (int dy = 2; dy >= -2; dy--) {
                    BlockPos feet = new BlockPos(bx, 150 + dy, bz);
                    // Both the feet block and the head block must be air.
                    if (!level.getBlockState(feet).isAir() || !level.getBlockState(feet.above()).isAir()) continue;
                    // The floor below must be solid, neither air nor fluid.
                    if (level.getBlockState(feet.below()).isAir() || !level.getFluidState(feet.below()).isEmpty()) continue;
                    return new Vec3(bx + 0.5, feet.getY(), bz + 0.5);
                }
            }
        }
        // Used only when none of the 125 checks succeed. It goes 11 blocks ahead, clamps to a
        // slightly narrower range and uses y 150 without testing any blocks.
        Vec3 raw = player.position().add(forwardXZ.scale(11.0));
        double cx = Math.max(2985.5, Math.min(3014.5, raw.x));
        double cz = Math.max(14.5, Math.min(50.5, raw.z));
        return new Vec3(cx, 150.0, cz);
    }

    /** Storm-lit summon effect: visual-only lightning, a particle column and rings. */
    private static void triggerStormLightSummon(ServerLevel level, double x, double y, double z) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.setVisualOnly(true);
            bolt.moveTo(x, y, z);
            level.addFreshEntity(bolt);
        }
        // Fifteen layers from y to y + 14. The flame column climbs at half the rate, so it only
        // reaches y + 7.
        for (int dy = 0; dy <= 14; dy++) {
            level.sendParticles(ParticleTypes.END_ROD, x, y + dy, z, 4, 0.25, 0.2, 0.25, 0.02);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y + dy, z, 4, 0.3, 0.2, 0.3, 0.05);
            level.sendParticles(ParticleTypes.FLAME, x, y + dy * 0.5, z, 2, 0.2, 0.2, 0.2, 0.015);
        }
        // Two rings of 24 points each, 15 degrees apart, at radii 1.8 and 3.4.
        for (double radius : new double[]{1.8, 3.4}) {
            int pts = 24;
            for (int i = 0; i < pts; i++) {
                double ang = Math.PI * 2.0 * i / pts;
                double rx = x + Math.cos(ang) * radius;
                double rz = z + Math.sin(ang) * radius;
                level.sendParticles(ParticleTypes.END_ROD, rx, y + 0.3, rz, 1, 0.04, 0.06, 0.04, 0.02);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, rx, y + 0.35, rz, 1, 0.06, 0.08, 0.06, 0.04);
            }
        }
        // containing floors the coordinates to the block holding the point.
        BlockPos pos = BlockPos.containing(x, y, z);
        level.playSound(null, pos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.8f, 0.9f);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.3f, 1.1f);
        // Uses the same 72-block squared-distance radius as the throne strike.
        for (ServerPlayer nearby : level.getPlayers(p -> p.distanceToSqr(x, y, z) <= 72 * 72)) {
            ModNetwork.sendToPlayer(nearby, new S2CAbilityVisualPacket(ElementType.NONE, ElementType.AbilitySlot.ULTIMATE,
                    x, y, z, 0, 1, 0, true));
        }
    }

    /**
     * Throne reunion — Orrin, Dax and two lantern guards summon in front of the player, facing them.
     * Existing Orrin and Dax NPCs near the arrival spot are removed first.
     */
    public static void spawnThroneReunionParty(ServerPlayer player) {
        if (player == null) return;
        ServerLevel level = player.serverLevel();
        Vec3 arrival = computeOrrinForwardArrivalSpot(level, player);
        triggerStormLightSummon(level, arrival.x, arrival.y, arrival.z);

        // Uses the same forward and side vectors as the spot search, so Dax and the guards are
        // placed relative to the player's view and not relative to the arena.
        Vec3 look = player.getLookAngle();
        Vec3 forwardXZ = new Vec3(look.x, 0.0, look.z);
        if (forwardXZ.lengthSqr() < 0.0001) forwardXZ = new Vec3(0.0, 0.0, 1.0);
        else forwardXZ = forwardXZ.normalize();
        Vec3 sideXZ = new Vec3(-forwardXZ.z, 0.0, forwardXZ.x);

        // A single-block box grown by 42 on every side, about 85 blocks wide. Any earlier Orrin or
        // Dax in it is removed, so repeated calls do not stack copies.
        AABB arenaBox = new AABB(BlockPos.containing(arrival)).inflate(42.0);
        for (OrrinNpc existing : level.getEntitiesOfClass(OrrinNpc.class, arenaBox)) {
            existing.discard();
        }
        for (DaxNpc existing : level.getEntitiesOfClass(DaxNpc.class, arenaBox)) {
            existing.discard();
        }

        // Minecraft yaw 0 faces +Z and 90 faces -X, so atan2(-dx, dz) in degrees points toward the
        // player. A player 10 blocks at +Z gives atan2(0, 10) = 0. A player 10 blocks at -X gives
        // atan2(10, 0) = 90.
        float facePlayerYaw = (float) (Math.atan2(-(player.getX() - arrival.x), player.getZ() - arrival.z)
                * (180.0 / Math.PI));

        OrrinNpc orrin = ModEntities.ORRIN_NPC.get().create(level);
        if (orrin != null) {
            orrin.moveTo(arrival.x, arrival.y, arrival.z, facePlayerYaw, 0);
            // Body and head yaw are set directly, so Orrin faces the player on the first tick
            // instead of turning toward them.
            orrin.yBodyRot = facePlayerYaw;
            orrin.yHeadRot = facePlayerYaw;
            level.addFreshEntity(orrin);
        }
        DaxNpc dax = ModEntities.DAX_NPC.get().create(level);
        if (dax != null) {
            // Dax stands 2.8 blocks to the side and 0.8 blocks back toward the player. With
            // forward (0, 0, 1) that is arrival + (-2.8, 0, -0.8).
            Vec3 daxPos = arrival.add(sideXZ.scale(2.8)).subtract(forwardXZ.scale(0.8));
            dax.moveTo(daxPos.x, arrival.y, daxPos.z, facePlayerYaw, 0);
            level.addFreshEntity(dax);
        }
        // Two guards flank Orrin, 3.2 blocks to each side and 1.6 blocks closer to the player, at
        // the arrival height without a floor check.
        for (double lat : new double[]{-3.2, 3.2}) {
            LanternGuardNpc guard = ModEntities.LANTERN_GUARD.get().create(level);
            if (guard != null) {
                Vec3 gPos = arrival.add(sideXZ.scale(lat)).subtract(forwardXZ.scale(1.6));
                guard.moveTo(gPos.x, arrival.y, gPos.z, facePlayerYaw, 0);
                level.addFreshEntity(guard);
            }
        }
        level.playSound(null, BlockPos.containing(arrival), SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 1.0f, 0.95f);
    }

    /** Choice 1: OrrinBossEntity fight starts in front of the player where Orrin stood. */
    public static void startChoice1FightOrrin(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Continues only in the floating isles within 100 blocks of the throne centre. See
        // isCrownFinaleContext.
        if (!isCrownFinaleContext(player)) return;

        Vec3 look = player.getLookAngle();
        Vec3 forwardXZ = new Vec3(look.x, 0.0, look.z);
        if (forwardXZ.lengthSqr() < 0.0001) forwardXZ = new Vec3(0.0, 0.0, 1.0);
        else forwardXZ = forwardXZ.normalize();

        // The first Orrin NPC that is 7 to 15 blocks away horizontally and ahead of the player's
        // view gives the boss spot. Every Orrin NPC within 64 blocks is discarded, whether chosen
        // or not.
        Vec3 chosenSpawn = null;
        for (OrrinNpc orrin : level.getEntitiesOfClass(OrrinNpc.class,
                player.getBoundingBox().inflate(64.0))) {
            Vec3 toNpc = new Vec3(orrin.getX() - player.getX(), 0.0, orrin.getZ() - player.getZ());
            double dist = toNpc.length();
            // A dot product above 0.35 means within about 69.5 degrees of the look direction. The
            // distance test runs first, so normalize never receives a zero vector.
            if (chosenSpawn == null && dist >= 7.0 && dist <= 15.0 && toNpc.normalize().dot(forwardXZ) > 0.35) {
                chosenSpawn = new Vec3(orrin.getX(), orrin.getY(), orrin.getZ());
            }
            orrin.discard();
        }
        if (chosenSpawn == null) {
            chosenSpawn = computeOrrinForwardArrivalSpot(level, player);
        }

        // Clears the flag that triggerEndingB reads to pick the alone dialogue. This keeps a true
        // value from an earlier attempt from carrying into this fight.
        for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(player) <= 64 * 64)) {
            if (sp.getServer() == null) continue;
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp,
                    d -> d.setCinderDiedInEndingB(false));
        }
        // Every Cinder in range becomes an unmasked allied story boss, drops its hostile aggro and
        // joins the fight.
        for (CinderBossEntity cinder : level.getEntitiesOfClass(CinderBossEntity.class,
                player.getBoundingBox().inflate(64.0))) {
            cinder.setFinaleStoryBoss(true);
            cinder.setMasked(false);
            cinder.setAllied(true);
            cinder.setStoryAlly(true);
            cinder.clearHostileAggroImmediate();
            cinder.engageBattle();
        }
        // Ashbound mobs within 96 blocks are not removed. They lose their target and their last
        // attackers and stop pathing.
        for (Mob ashbound : level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(96.0),
                m -> m instanceof AshboundSoldierEntity || m instanceof AshboundDreadknightEntity)) {
            ashbound.setTarget(null);
            ashbound.setLastHurtByMob(null);
            ashbound.setLastHurtByPlayer(null);
            ashbound.getNavigation().stop();
        }

        triggerStormLightSummon(level, chosenSpawn.x, chosenSpawn.y, chosenSpawn.z);

        // Uses the same yaw formula as the reunion, so the boss faces the player.
        float facePlayerYaw = (float) (Math.atan2(-(player.getX() - chosenSpawn.x), player.getZ() - chosenSpawn.z)
                * (180.0 / Math.PI));
        OrrinBossEntity orrinBoss = ModEntities.ORRIN_BOSS.get().create(level);
        if (orrinBoss != null) {
            orrinBoss.setFinaleStoryBoss(true);
            // The arena anchor is set before the boss is added, and the intro starts only after it
            // is in the level.
            orrinBoss.setArenaAnchorPos(BlockPos.containing(chosenSpawn.x, chosenSpawn.y, chosenSpawn.z));
            orrinBoss.moveTo(chosenSpawn.x, chosenSpawn.y, chosenSpawn.z, facePlayerYaw, 0);
            orrinBoss.yBodyRot = facePlayerYaw;
            orrinBoss.yHeadRot = facePlayerYaw;
            level.addFreshEntity(orrinBoss);
            orrinBoss.beginDramaticIntro(level);
        }

        Vec3 sideXZ = new Vec3(-forwardXZ.z, 0.0, forwardXZ.x);
        int gIdx = 0;
        for (LanternGuardNpc guard : level.getEntitiesOfClass(LanternGuardNpc.class,
                player.getBoundingBox().inflate(64.0))) {
            // Guards alternate left and right by the order getEntitiesOfClass returns them. With
            // more than two guards, several share each spot.
            double lat = (gIdx % 2 == 0) ? -3.0 : 3.0;
            Vec3 gSpot = chosenSpawn.add(sideXZ.scale(lat)).subtract(forwardXZ.scale(1.2));
            // 36 is 6 squared. A guard is moved only if it is within 6 blocks of the player or
            // behind the player along the look direction. A positive dot means the player is
            // further forward than the guard. Every guard still turns hostile.
            if (guard.distanceToSqr(player) < 36.0 || player.position().subtract(guard.position()).dot(forwardXZ) > 0.0) {
                guard.moveTo(gSpot.x, chosenSpawn.y, gSpot.z, facePlayerYaw, 0);
            }
            guard.setHostileMode(true);
            gIdx++;
        }
    }

    /** Allied finale Cinder falls — nearby players are healed, buffed and shown a dramatic callout. */
    public static void handleAlliedCinderFallen(ServerLevel level, CinderBossEntity cinder) {
        // Acts only for the finale Cinder while it is flagged as a story ally, which
        // startChoice1FightOrrin sets.
        if (level == null || cinder == null || !cinder.isFinaleStoryBoss() || !cinder.isStoryAlly()) return;
        cinder.hideBossBar();
        BlockPos deathPos = cinder.blockPosition();
        level.playSound(null, deathPos, SoundEvents.BELL_BLOCK, SoundSource.HOSTILE, 2.0f, 0.55f);
        level.playSound(null, deathPos, SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 1.1f, 0.55f);
        level.playSound(null, deathPos, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.3f, 0.85f);
        // A rising spiral of 64 steps, 0.45 radians apart, about 4.6 turns. Its radius grows from
        // 0.6 to about 3.4 and its height from 0.25 to about 3.7 above Cinder. Flames trail on the
        // opposite side at 70 percent of the radius.
        for (int i = 0; i < 64; i++) {
            double ang = i * 0.45;
            double r = 0.6 + (i / 64.0) * 2.8;
            double py = cinder.getY() + 0.25 + (i / 64.0) * 3.5;
            level.sendParticles(ParticleTypes.END_ROD, cinder.getX() + Math.cos(ang) * r, py, cinder.getZ() + Math.sin(ang) * r, 1, 0.05, 0.05, 0.05, 0.03);
            level.sendParticles(ParticleTypes.FLAME, cinder.getX() - Math.cos(ang) * r * 0.7, py, cinder.getZ() - Math.sin(ang) * r * 0.7, 1, 0.05, 0.05, 0.05, 0.025);
            level.sendParticles(ParticleTypes.WHITE_ASH, cinder.getX(), py, cinder.getZ(), 2, 1.4, 0.4, 1.4, 0.02);
        }
        Component subtitle = Component.translatable("message.ashes.ren_fallen_subtitle");
        Component title = Component.translatable("message.ashes.ren_fallen_title");
        Component taunt = Component.translatable("boss.ashes.broadcast",
                Component.translatable("boss.ashes.speaker.orrin"),
                Component.translatable("boss.ashes.orrin.ren_fallen_taunt"));
        for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(cinder) <= 72 * 72)) {
            if (sp.getServer() != null) {
                // Sets the flag that makes triggerEndingB pick the alone dialogue, and fills focus
                // to the maximum.
                CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, d -> {
                    d.setCinderDiedInEndingB(true);
                    d.setFocus(PlayerCampaignData.MAX_FOCUS);
                });
            }
            sp.setHealth(sp.getMaxHealth());
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 900, 1));
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 900, 0));
            // Title timing in ticks: 10 fade in, 80 stay, 20 fade out. It is sent before the texts
            // so they use it.
            sp.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
            sp.connection.send(new ClientboundSetTitleTextPacket(title));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
            // The subtitle is also put in chat, where it stays after the title fades.
            sp.sendSystemMessage(subtitle);
            sp.sendSystemMessage(taunt);
        }
    }

    /** CinderBossEntity stops being an ally and attacks; Orrin spawns as an ally. */
    public static void startChoiceFightCinder(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!isCrownFinaleContext(player)) return;

        // Turns every Cinder in range into a hostile story boss, the reverse of the allied setup
        // in choice 1.
        for (CinderBossEntity cinder : level.getEntitiesOfClass(CinderBossEntity.class,
                player.getBoundingBox().inflate(64.0))) {
            cinder.setFinaleStoryBoss(true);
            cinder.setStoryAlly(false);
            cinder.setMasked(false);
            cinder.setAllyMode(false);
            cinder.clearHostileAggroImmediate();
            cinder.engageBattle();
        }

        spawnAlliedOrrin(level, player);
    }

    /**
     * Takes the position of the first Orrin NPC within 64 blocks, with no distance or direction
     * filter, and discards all of them. If none exist, the forward arrival spot is used.
     */
    private static void spawnAlliedOrrin(ServerLevel level, ServerPlayer player) {
        Vec3 spawn = null;
        for (OrrinNpc orrin : level.getEntitiesOfClass(OrrinNpc.class,
                player.getBoundingBox().inflate(64.0))) {
            if (spawn == null) spawn = orrin.position();
            orrin.discard();
        }
        Vec3 forwardXZ = player.getLookAngle();
        forwardXZ = new Vec3(forwardXZ.x, 0.0, forwardXZ.z);
        forwardXZ = forwardXZ.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : forwardXZ.normalize();
        if (spawn == null) spawn = computeOrrinForwardArrivalSpot(level, player);
        triggerStormLightSummon(level, spawn.x, spawn.y, spawn.z);

        float yaw = (float) (Math.atan2(-(player.getX() - spawn.x), player.getZ() - spawn.z) * (180.0 / Math.PI));
        OrrinBossEntity orrin = ModEntities.ORRIN_BOSS.get().create(level);
        if (orrin != null) {
            orrin.setFinaleStoryBoss(true);
            // The allied flag is set before the entity joins the level, so it never spends a tick
            // as an enemy.
            orrin.setAllied(true);
            orrin.setArenaAnchorPos(BlockPos.containing(spawn));
            orrin.moveTo(spawn.x, spawn.y, spawn.z, yaw, 0);
            orrin.yBodyRot = yaw;
            orrin.yHeadRot = yaw;
            level.addFreshEntity(orrin);
            orrin.beginDramaticIntro(level);
        }

        // Guards within 64 blocks of the player stop being hostile and drop their current target.
        for (LanternGuardNpc guard : level.getEntitiesOfClass(LanternGuardNpc.class,
                player.getBoundingBox().inflate(64.0))) {
            guard.setHostileMode(false);
            guard.setTarget(null);
        }
    }

    public static void triggerEndingA(ServerLevel level, CinderBossEntity cinder) {
        // Requires the finale story Cinder. The calls below make it non-allied, unmasked and free
        // of hostile aggro.
        if (level == null || cinder == null || !cinder.isFinaleStoryBoss()) return;
        cinder.setAllyMode(false);
        cinder.setMasked(false);
        cinder.clearHostileAggroImmediate();
        for (DaxNpc dax : level.getEntitiesOfClass(DaxNpc.class, cinder.getBoundingBox().inflate(64.0))) {
            // Dax NPCs near Cinder have their main hand emptied.
            dax.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        for (LanternGuardNpc guard : level.getEntitiesOfClass(LanternGuardNpc.class, cinder.getBoundingBox().inflate(64.0))) {
            guard.setHostileMode(false);
        }

        // About 34 layers, from 0.2 up to at most 22 blocks in steps of 0.65. The flame column
        // reaches only 70 percent of that height.
        for (double dy = 0.2; dy <= 22.0; dy += 0.65) {
            level.sendParticles(ParticleTypes.END_ROD, cinder.getX(), cinder.getY() + dy, cinder.getZ(), 4, 0.35, 0.2, 0.35, 0.02);
            level.sendParticles(ParticleTypes.FLAME, cinder.getX(), cinder.getY() + dy * 0.7, cinder.getZ(), 2, 0.25, 0.2, 0.25, 0.015);
        }
        level.sendParticles(ParticleTypes.FLASH, cinder.getX(), cinder.getY() + 2.0, cinder.getZ(), 2, 0.2, 0.2, 0.2, 0.0);
        // Sixty bursts at random points in a 24-by-24 square centred on Cinder, 1.5 blocks up.
        for (int i = 0; i < 60; i++) {
            double rx = cinder.getX() + (level.random.nextDouble() - 0.5) * 24.0;
            double rz = cinder.getZ() + (level.random.nextDouble() - 0.5) * 24.0;
            level.sendParticles(ParticleTypes.END_ROD, rx, cinder.getY() + 1.5, rz, 2, 0.2, 0.5, 0.2, 0.04);
        }
        level.playSound(null, cinder.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.25f);

        // The list is kept so the same players who get the rewards are also handed to the QTE.
        List<ServerPlayer> finalePlayers = level.getPlayers(p -> p.distanceToSqr(cinder) <= 64 * 64);
        for (ServerPlayer sp : finalePlayers) {
            if (sp.getServer() == null) continue;
            // Route, act, Sky unlock, objective and advancements all go through mutateAndSync, so
            // the client receives the changed data.
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                data.setStoryChoice("ending_route", "ending_a");
                data.setCurrentAct(CampaignAct.EPILOGUE);
                data.unlockElement(ElementType.SKY);
                data.completeObjective("ending_reached");
                ModAdvancements.checkMasteryAdvancements(sp, data);
                ModAdvancements.award(sp, "ending_lantern_relit");
            });
            // Scans every inventory slot, so a lantern anywhere prevents a second one from being
            // given.
            boolean hasLantern = false;
            for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
                if (sp.getInventory().getItem(i).is(ModItems.CRACKED_LANTERN.get())) {
                    hasLantern = true;
                    break;
                }
            }
            if (!hasLantern) sp.getInventory().add(new ItemStack(ModItems.CRACKED_LANTERN.get()));
        }
        // The essence siphon QTE starts 1.5 blocks above Cinder and carries the dialogue node to
        // open next.
        EssenceSiphonManager.triggerBossDefeatQte(level, cinder, ElementType.SKY,
                cinder.position().add(0, 1.5, 0), finalePlayers, "ending_a_dialogue");
    }

    public static void triggerEndingB(ServerLevel level, BlockPos center) {
        triggerEndingB(level, center, null);
    }

    public static void triggerEndingB(ServerLevel level, BlockPos center, @Nullable AbstractElementalBoss boss) {
        // Only a finale OrrinBossEntity passes. Orrin is marked defeated server-wide before
        // anything else.
        if (level == null || center == null || !(boss instanceof OrrinBossEntity orrin) || !orrin.isFinaleStoryBoss()) return;
        markOrrinDefeated(level.getServer());
        level.playSound(null, center, SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 0.9f, 0.7f);
        // Every Cinder within 64 blocks of the centre loses hostile aggro and its boss bar. Only
        // the first allied one is used below.
        List<CinderBossEntity> cinders = level.getEntitiesOfClass(CinderBossEntity.class, new AABB(center).inflate(64));
        for (CinderBossEntity cinder : cinders) {
            cinder.clearHostileAggroImmediate();
            cinder.hideBossBar();
        }
        // findFirst follows the list order, so with several allied Cinders the first one returned
        // is the beam origin.
        CinderBossEntity cinder = cinders.stream()
                .filter(CinderBossEntity::isAllied)
                .findFirst()
                .orElse(null);

        List<ServerPlayer> players = level.getPlayers(p -> p.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 64 * 64);
        boolean anyAlone = false;
        for (ServerPlayer sp : players) {
            if (sp.getServer() == null) continue;
            // A one-element array lets the lambda pass a value out, since captured locals must be
            // effectively final.
            boolean[] cinderDiedAlone = {false};
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                // Read before anything else in the mutation, so it reflects what
                // handleAlliedCinderFallen stored.
                cinderDiedAlone[0] = data.hasCinderDiedInEndingB();
                data.setStoryChoice("ending_route", "ending_b");
                data.setCurrentAct(CampaignAct.EPILOGUE);
                data.completeObjective("ending_reached");
                data.masterElement(ElementType.SKY);
                ModAdvancements.award(sp, "ending_ash_throne");
                ModAdvancements.checkMasteryAdvancements(sp, data);
            });
            // The mastery beam starts at the allied Cinder when one exists, otherwise at the boss.
            showSkyMasteryGift(level, sp, cinder == null ? (boss == null ? Vec3.atCenterOf(center) : boss.position()) : cinder.position());
            // anyAlone is never reset inside the loop. Once a player with the flag is reached,
            // that player and every later player get the alone node, while earlier players keep
            // the normal one.
            if (cinderDiedAlone[0]) anyAlone = true;
            // Queued instead of opened, so the mastery banner stays visible until the delay ends.
            scheduleEndingDialogue(sp, anyAlone ? "ending_b_alone_dialogue" : "ending_b_dialogue");
        }
        Vec3 origin = boss != null ? boss.position().add(0, 1.5, 0) : Vec3.atCenterOf(center).add(0, 1.5, 0);
        level.playSound(null, BlockPos.containing(origin), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.1f, 1.2f);
    }

    /**
     * The beam has 25 points from origin to 1.15 blocks above the player's feet. Every third point
     * (0, 3, ..., 24, nine in all) adds sparks and portal particles.
     */
    private static void showSkyMasteryGift(ServerLevel level, ServerPlayer player, Vec3 origin) {
        Vec3 destination = player.position().add(0, 1.15, 0);
        for (int i = 0; i <= 24; i++) {
            Vec3 point = origin.lerp(destination, i / 24.0);
            level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 2, 0.08, 0.08, 0.08, 0.015);
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 1, 0.12, 0.1, 0.12, 0.02);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, point.x, point.y, point.z, 1, 0.08, 0.08, 0.08, 0.02);
            }
        }
        player.sendSystemMessage(Component.literal("Cinder: The sky's power is yours now, Ren. Take it."));
        Component sky = Component.translatable(ElementType.SKY.getTranslationKey());
        // The element name is uppercased with Locale.ROOT so the result does not depend on the
        // server's default locale.
        Component title = Component.translatable("mastery.ashes.banner.title",
                sky.getString().toUpperCase(java.util.Locale.ROOT))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        Component subtitle = Component.translatable("mastery.ashes.banner.subtitle",
                        Component.translatable(ElementType.SKY.getAbilityTranslationKey(ElementType.AbilitySlot.MASTERY)))
                .withStyle(ChatFormatting.YELLOW);
        // Timing is 5 in, 70 stay and 20 out. The subtitle is set before the title, so it is
        // already in place when the title starts showing.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 70, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    /**
     * Sets the defeated flag, removes every OrrinNpc from every loaded level, then pushes the new
     * world state to clients.
     */
    public static void markOrrinDefeated(MinecraftServer server) {
        if (server == null) return;
        CampaignSavedData savedData = CampaignSavedData.get(server);
        savedData.setOrrinDefeated(true);
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof OrrinNpc) {
                    entity.discard();
                }
            }
        }
        com.welrato.trusting.network.ModNetwork.broadcastWorldState(server);
    }

    /** Finishes a pending post-credits scene and switches the world to the dark sky. */
    public static void completePostCreditsScene(ServerPlayer player) {
        if (player == null || player.getServer() == null) return;
        // remove returns true only when the player was pending, so the dark sky is switched on at
        // most once per scene.
        if (POST_CREDITS_PENDING.remove(player.getUUID())) {
            CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
            savedData.setSeason2DarkSky(true);
            com.welrato.trusting.network.ModNetwork.broadcastWorldState(player.getServer());
        }
    }

    /**
     * Clears both the countdown and the pending flag, whichever stage the player has reached.
     */
    public static void cancelPostCreditsScene(java.util.UUID playerId) {
        POST_CREDITS_PENDING.remove(playerId);
        POST_CREDITS_TIMERS.remove(playerId);
    }

    public static void triggerEndingC(ServerLevel level, BlockPos center) {
        triggerEndingC(level, center, null);
    }

    public static void triggerEndingC(ServerLevel level, BlockPos center, @Nullable AbstractElementalBoss boss) {
        // Only a finale CinderBossEntity passes. Players are collected before the statue is built.
        if (level == null || center == null || !(boss instanceof CinderBossEntity cinder) || !cinder.isFinaleStoryBoss()) return;
        List<ServerPlayer> players = level.getPlayers(p -> p.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 64 * 64);
        // The statue is built in the level passed in, at fixed coordinates around 0, 100, 4,
        // regardless of where the players are.
        buildGoldenStatueInHearth(level);
        for (ServerPlayer sp : players) {
            if (sp.getServer() == null) continue;
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                data.setStoryChoice("ending_route", "ending_c");
                data.setCurrentAct(CampaignAct.EPILOGUE);
                data.completeObjective("ending_reached");
                ModAdvancements.award(sp, "ending_golden_lie");
            });
        }
        // The QTE and its dialogue node start 1.5 blocks above the boss.
        Vec3 origin = boss != null ? boss.position().add(0, 1.5, 0) : Vec3.atCenterOf(center).add(0, 1.5, 0);
        EssenceSiphonManager.triggerBossDefeatQte(level, boss, ElementType.SKY, origin, players,
                "ending_c_dialogue");
    }

    /**
     * A sphere of radius 100 around (3000, 150, 28) in the floating isles. A player at (3050, 150,
     * 28) is 2500 squared away, which is within 10000.
     */
    private static boolean isCrownFinaleContext(ServerPlayer player) {
        return player != null
                && player.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)
                && player.distanceToSqr(3000.0, 150.0, 28.0) <= 100.0 * 100.0;
    }

    public static void buildGoldenStatueInHearth(ServerLevel level) {
        // A gold column at y 100..103 with arms at y 102 and a carved pumpkin head at y 104. It
        // stands at z 4, just past the 7x7 landing pad around the Hearth spawn that a teleport clears.
        for (int dy = 0; dy <= 3; dy++) {
            level.setBlockAndUpdate(new BlockPos(0, 100 + dy, 4), Blocks.GOLD_BLOCK.defaultBlockState());
        }
        level.setBlockAndUpdate(new BlockPos(-1, 102, 4), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(1, 102, 4), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 104, 4), Blocks.CARVED_PUMPKIN.defaultBlockState());
        // A lit lantern at (2, 100, 6). setValue needs the block to have the LIT property, or it
        // throws IllegalArgumentException.
        level.setBlockAndUpdate(new BlockPos(2, 100, 6), ModBlocks.UNLIT_LANTERN.get().defaultBlockState().setValue(BlockStateProperties.LIT, true));
        SeraNpc sera = ModEntities.SERA_NPC.get().create(level);
        if (sera != null) {
            // Sera is placed at the centre of block (3, 100, 6) with yaw 45.
            sera.moveTo(3.5, 100.0, 6.5, 45.0f, 0.0f);
            level.addFreshEntity(sera);
        }
    }

    public static void schedulePostCredits(ServerPlayer player) {
        // 60 ticks is three seconds at 20 ticks per second. A repeat call restarts the countdown.
        POST_CREDITS_TIMERS.put(player.getUUID(), 60);
    }

    /**
     * Runs in a fixed order each tick: the epilogue countdown, the zone checks while in the
     * floating isles, then the post-credits countdown.
     */
    public static void tickPlayerEffects(ServerPlayer player) {
        PendingEnding pending = PENDING_ENDINGS.get(player.getUUID());
        if (pending != null) {
            // With a delay of 3, calls see 2, 1 and then 0, so the dialogue opens on the third
            // tick after scheduling.
            int remaining = pending.ticksRemaining() - 1;
            if (remaining <= 0) {
                PENDING_ENDINGS.remove(player.getUUID());
                // Clears and resets the titles before the dialogue opens, so the ending banner
                // does not overlap it.
                player.connection.send(new ClientboundClearTitlesPacket(true));
                DialogueRegistry.openDialogue(player, pending.node());
            } else {
                PENDING_ENDINGS.put(player.getUUID(), new PendingEnding(pending.node(), remaining));
            }
        }

        if (player.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            checkWindlessUpdrafts(player);
            checkCrownOfSkySafety(player);
            checkThroneRoomHallTrigger(player);
        }

        Integer postTimer = POST_CREDITS_TIMERS.get(player.getUUID());
        if (postTimer != null) {
            // Fires at 1 instead of 0. Starting from 60, the scene plays on the 60th call.
            if (postTimer <= 1) {
                POST_CREDITS_TIMERS.remove(player.getUUID());
                playPostCreditsScene(player);
            } else {
                POST_CREDITS_TIMERS.put(player.getUUID(), postTimer - 1);
            }
        }
    }

    private static void checkWindlessUpdrafts(ServerPlayer player) {
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        // Only inside x 2450..2550 and y 122..165. Outside this box there is no launch and no
        // particles.
        if (px < 2450 || px > 2550 || py < 122 || py > 165) return;
        // Four columns, each 33 blocks from (2500.5, 0.5) along one axis.
        double[][] columns = {{2500.5, -33.5}, {2500.5, 33.5}, {2467.5, 0.5}, {2533.5, 0.5}};
        for (double[] col : columns) {
            // A player within 2.6 horizontal blocks of a column is launched up and pushed toward
            // the centre. At (2467.5, 0.5) the push is (33, 0) / 33, giving velocity (0.42, 1.15,
            // 0).
            if (Math.hypot(px - col[0], pz - col[1]) <= 2.6) {
                double toCenterX = 2500.5 - px;
                double toCenterZ = 0.5 - pz;
                // Keeping the length at 1 or more stops the push growing past 0.42 per axis when
                // the player is very near the centre.
                double len = Math.max(1.0, Math.hypot(toCenterX, toCenterZ));
                player.setDeltaMovement(toCenterX / len * 0.42, 1.15, toCenterZ / len * 0.42);
                // Resetting fall distance prevents fall damage on landing. hurtMarked makes the
                // server send the new velocity to the client.
                player.fallDistance = 0.0f;
                player.hurtMarked = true;
                player.level().playSound(null, player.blockPosition(), SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.75f, 1.25f);
                // Only one column applies per tick.
                break;
            }
        }
        // Every 6 ticks each column shows cloud particles spread vertically around y 133.2.
        if (player.tickCount % 6 == 0 && player.level() instanceof ServerLevel sl) {
            for (double[] col : columns) {
                sl.sendParticles(ParticleTypes.CLOUD, col[0], 133.2, col[1], 4, 0.55, 2.5, 0.55, 0.06);
            }
        }
    }

    private static void checkCrownOfSkySafety(ServerPlayer player) {
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        // The box is x 2960..3040 and z -20..65 at any height. Ash falls near the player every 8
        // ticks.
        if (px < 2960 || px > 3040 || pz < -20 || pz > 65) return;
        if (player.tickCount % 8 == 0 && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.WHITE_ASH, px, py + 4.0, pz, 8, 8.0, 2.0, 8.0, 0.01);
        }
        // Below y 141 the player is thrown upward again on every tick, with horizontal motion kept
        // and fall damage cleared.
        if (py < 141.0) {
            player.setDeltaMovement(player.getDeltaMovement().x, 1.15, player.getDeltaMovement().z);
            player.fallDistance = 0.0f;
            player.hurtMarked = true;
            player.level().playSound(null, player.blockPosition(), SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.7f, 1.3f);
        }
    }

    private static void checkThroneRoomHallTrigger(ServerPlayer player) {
        if (player.getServer() == null) return;
        double px = player.getX(), pz = player.getZ();
        // The hall box is x 2986..3014 and z 20..36 at any height.
        if (px < 2986.0 || px > 3014.0 || pz < 20.0 || pz > 36.0) return;
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        // Reads the player's data without syncing. Every change below goes through mutateAndSync.
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        // Sky is granted once the four boss objectives are complete. Because of the hasElement
        // test it runs at most once.
        if (!data.hasElement(ElementType.SKY)
                && data.hasObjective("boss_emberwarden") && data.hasObjective("boss_tidecaller")
                && data.hasObjective("boss_stonebreaker") && data.hasObjective("boss_galewraith")) {
            savedData.mutateAndSync(player, d -> {
                d.completeObjective("shrine_sky");
                d.unlockElement(ElementType.SKY);
                d.setActiveElement(ElementType.SKY);
                d.setFocus(PlayerCampaignData.MAX_FOCUS);
                // The act is only ever raised to ACT4_SKY here, never lowered from a later act.
                if (d.getCurrentAct().ordinal() < CampaignAct.ACT4_SKY.ordinal()) {
                    d.setCurrentAct(CampaignAct.ACT4_SKY);
                }
                ModAdvancements.checkMasteryAdvancements(player, d);
            });
            ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                    "cutscene.ashes.sky_awakened.title", "cutscene.ashes.sky_awakened.subtitle",
                    "cutscene.ashes.sky_awakened.line", 95, false));
        }
        // The objective is marked before the dialogue opens, so standing in the hall does not
        // reopen it each tick.
        if (data.getCurrentAct() == CampaignAct.ACT4_SKY && !data.hasObjective("crown_throne_dialogue")) {
            savedData.mutateAndSync(player, d -> d.completeObjective("crown_throne_dialogue"));
            DialogueRegistry.openDialogue(player, "throne_cinder_intro");
        }
    }

    /** Plays the post-credits beat and marks the player as pending its completion. */
    private static void playPostCreditsScene(ServerPlayer player) {
        // The player is marked pending first, so completePostCreditsScene can act once this scene
        // has been shown.
        POST_CREDITS_PENDING.add(player.getUUID());
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.AMBIENT, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.AMBIENT, 0.7f, 0.55f);
        // The overlay duration is 180, compared with 95 for the Sky awakening overlay.
        ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                "cutscene.ashes.post_credits.title", "cutscene.ashes.post_credits.subtitle", "cutscene.ashes.post_credits.line", 180, false));
        player.sendSystemMessage(Component.translatable("message.ashes.thank_you"));
    }
}
