/*
 * Schedules surprise ambushes for players in the overworld once the prologue is done.
 * tickOverworldAmbush counts down a per-player cooldown on each call. At zero, it checks that the
 * player is free, away from spawn and not already fighting, then rolls a chance. On success,
 * triggerTeleportAmbush places scouts, and possibly a dreadknight, on open ground 10 to 15 blocks
 * away behind rift particles. Both maps are in-memory and keyed by player UUID; clearPlayer resets
 * them, so the player starts over with a fresh initial delay.
 */
package com.welrato.trusting.event;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.enemy.AshboundDreadknightEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class OverworldAmbushManager {
    /**
     * Ticks left before the next ambush check; every outcome of a check writes a new value here.
     */
    private static final Map<UUID, Integer> AMBUSH_COOLDOWNS = new HashMap();
    private static final Map<UUID, Integer> ACTIVE_PLAY_TICKS = new HashMap();

    private OverworldAmbushManager() {
    }

    public static void clearPlayer(UUID uuid) {
        AMBUSH_COOLDOWNS.remove(uuid);
        ACTIVE_PLAY_TICKS.remove(uuid);
    }

    public static void tickOverworldAmbush(ServerPlayer player, PlayerCampaignData data) {
        if (player != null && data != null && data.isPrologueCompleted()) {
            if (!player.level().dimension().equals(Level.OVERWORLD)) {
                return;
            }

            if (!(player.level() instanceof ServerLevel sl)) {
                return;
            }

            UUID id = player.getUUID();
            // Play time is counted before the cooldown test, so it grows on every qualifying
            // overworld tick, not only on check ticks.
            ACTIVE_PLAY_TICKS.merge(id, 1, Integer::sum);

            // A player's first tick draws a starting delay of 7200 to 9599 ticks.
            int cooldown = AMBUSH_COOLDOWNS.computeIfAbsent(id, k -> 7200 + sl.random.nextInt(2400));
            if (cooldown > 0) {
                AMBUSH_COOLDOWNS.put(id, cooldown - 1);
                return;
            }

            // A 40-tick retry is set first, so each early return below retries two seconds later.
            AMBUSH_COOLDOWNS.put(id, 40);
            if (player.isSpectator() || data.isReadingStory() || DialogueRegistry.isPlayerInDialogue(player)) {
                return;
            }

            if (isNearSafeRespawn(sl, player)) {
                return;
            }

            AABB activeCheck = player.getBoundingBox().inflate(42.0D);
            // Any living soldier or dreadknight within 42 blocks postpones the check by 600 ticks.
            boolean activeEnemies = !sl.getEntitiesOfClass(AshboundSoldierEntity.class, activeCheck, LivingEntity::isAlive).isEmpty() || !sl.getEntitiesOfClass(AshboundDreadknightEntity.class, activeCheck, LivingEntity::isAlive).isEmpty();
            if (activeEnemies) {
                AMBUSH_COOLDOWNS.put(id, 600);
                return;
            }

            int bossesCleared = (data.hasObjective("boss_emberwarden") ? 1 : 0) + (data.hasObjective("boss_tidecaller") ? 1 : 0) + (data.hasObjective("boss_stonebreaker") ? 1 : 0) + (data.hasObjective("boss_galewraith") ? 1 : 0);
            int playTicks = ACTIVE_PLAY_TICKS.getOrDefault(id, 0);
            // && binds tighter than ||, so progression is fast from Act 3 on, or when bosses were
            // cleared at under 24000 play ticks each; for example, 2 bosses after 40000 ticks
            // gives 20000, which counts as fast.
            boolean fastProgression = bossesCleared > 0 && playTicks / Math.max(1, bossesCleared) < 24000 || data.getCurrentAct().ordinal() >= CampaignAct.ACT3_AIR.ordinal();
            float ambushChance = fastProgression ? 0.50F : 0.35F;
            // nextFloat lies in [0, 1), so the ambush proceeds with probability ambushChance; a
            // miss waits 3600 to 4799 ticks.
            if (sl.random.nextFloat() >= ambushChance) {
                AMBUSH_COOLDOWNS.put(id, 3600 + sl.random.nextInt(1200));
                return;
            }

            int scoutCount = fastProgression ? 3 : 2;
            boolean spawnDreadknight = AshboundDreadknightEntity.isProgressionUnlocked(data) && sl.random.nextFloat() < (fastProgression ? 0.35F : 0.20F);
            if (triggerTeleportAmbush(sl, player, scoutCount, spawnDreadknight)) {
                // After a spawn, the next delay is 7200 to 10199 ticks when fast, else 9600 to
                // 13199; if nothing could spawn, the check retries after 400.
                int nextInterval = fastProgression ? 7200 + sl.random.nextInt(3000) : 9600 + sl.random.nextInt(3600);
                AMBUSH_COOLDOWNS.put(id, nextInterval);
            } else {
                AMBUSH_COOLDOWNS.put(id, 400);
            }
        }
    }

    /**
     * Returns true only when at least one mob spawned, and only then shows the action-bar warning
     * and plays the sounds.
     */
    public static boolean triggerTeleportAmbush(ServerLevel sl, ServerPlayer player, int scoutCount, boolean includeDreadknight) {
        int spawnedCount = 0;

        for (int i = 0; i < scoutCount; ++i) {
            // Scouts start evenly spread around the player, e.g. three at 0, 2π/3 and 4π/3
            // radians, and each search may rotate further from there.
            BlockPos spot = findRiftSpawnPos(sl, player, (Math.PI * 2.0D) * i / Math.max(1, scoutCount));
            if (spot != null) {
                spawnRiftVfx(sl, spot);
                AshboundSoldierEntity scout = ModEntities.ASHBOUND_SOLDIER.get().create(sl);
                if (scout != null) {
                    scout.setScriptedAmbush(true);
                    scout.getPersistentData().putBoolean("AshesOverworldAmbush", true);
                    scout.moveTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, player.getYRot() + 180.0F, 0.0F);
                    scout.setTarget(player);
                    sl.addFreshEntity(scout);
                    ++spawnedCount;
                }
            }
        }

        if (includeDreadknight) {
            // The dreadknight's search starts at a random angle, independent of the scouts'
            // spread.
            BlockPos knightSpot = findRiftSpawnPos(sl, player, sl.random.nextDouble() * 3.141592653589793D * 2.0D);
            if (knightSpot != null) {
                spawnRiftVfx(sl, knightSpot);
                AshboundDreadknightEntity knight = ModEntities.ASHBOUND_DREADKNIGHT.get().create(sl);
                if (knight != null) {
                    knight.getPersistentData().putBoolean("AshesOverworldAmbush", true);
                    knight.moveTo(knightSpot.getX() + 0.5D, knightSpot.getY(), knightSpot.getZ() + 0.5D, player.getYRot() + 180.0F, 0.0F);
                    knight.setTarget(player);
                    sl.addFreshEntity(knight);
                    ++spawnedCount;
                }
            }
        }

        if (spawnedCount <= 0) {
            return false;
        } else {
            player.displayClientMessage(Component.translatable("message.ashes.overworld_ambush").withStyle(ChatFormatting.RED), true);
            sl.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.9F, 0.75F);
            sl.playSound(null, player.blockPosition(), SoundEvents.PORTAL_TRAVEL, SoundSource.HOSTILE, 0.35F, 1.15F);
            return true;
        }
    }

    /**
     * 576 is 24 squared, so this is true within 24 blocks of an overworld respawn point or of the
     * world spawn.
     */
    private static boolean isNearSafeRespawn(ServerLevel sl, ServerPlayer player) {
        BlockPos pPos = player.blockPosition();
        if (Level.OVERWORLD.equals(player.getRespawnDimension())) {
            BlockPos bed = player.getRespawnPosition();
            if (bed != null && pPos.distSqr(bed) <= 576.0D) {
                return true;
            }
        }

        return pPos.distSqr(sl.getSharedSpawnPos()) <= 576.0D;
    }

    /**
     * Tries up to 10 angles 0.45 radians apart, each at a random 10 to 15 blocks, scanning from 6
     * above to 6 below the player's level. The first fit wins, which is the highest fit in the
     * first column that has one. A fit needs two air blocks, a solid-rendering floor and no fluid;
     * null means all 130 positions failed.
     */
    private static BlockPos findRiftSpawnPos(ServerLevel sl, ServerPlayer player, double baseAngle) {
        BlockPos p = player.blockPosition();

        for (int attempt = 0; attempt < 10; ++attempt) {
            double ang = baseAngle + attempt * 0.45D;
            double dist = 10.0D + sl.random.nextDouble() * 5.0D;
            int sx = p.getX() + (int) Math.round(Math.cos(ang) * dist);
            int sz = p.getZ() + (int) Math.round(Math.sin(ang) * dist);

            for (int dy = 6; dy >= -6; --dy) {
                BlockPos cand = new BlockPos(sx, p.getY() + dy, sz);
                if (sl.getBlockState(cand).isAir() && sl.getBlockState(cand.above()).isAir() && sl.getBlockState(cand.below()).isSolidRender(sl, cand.below()) && sl.getFluidState(cand.below()).isEmpty() && sl.getFluidState(cand).isEmpty()) {
                    return cand;
                }
            }
        }

        return null;
    }

    /**
     * Builds a column of nine particle layers, at heights 0 to 2.8 in steps of 0.35.
     */
    private static void spawnRiftVfx(ServerLevel sl, BlockPos pos) {
        double cx = pos.getX() + 0.5D;
        double cz = pos.getZ() + 0.5D;

        for (double dy = 0.0D; dy <= 3.0D; dy += 0.35D) {
            sl.sendParticles(ParticleTypes.SMOKE, cx, pos.getY() + dy, cz, 4, 0.3D, 0.15D, 0.3D, 0.02D);
            sl.sendParticles(ParticleTypes.FLAME, cx, pos.getY() + dy, cz, 2, 0.22D, 0.12D, 0.22D, 0.02D);
            sl.sendParticles(ParticleTypes.PORTAL, cx, pos.getY() + dy, cz, 5, 0.35D, 0.2D, 0.35D, 0.25D);
        }

    }
}
