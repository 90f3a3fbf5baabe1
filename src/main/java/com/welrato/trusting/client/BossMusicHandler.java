/*
 * Replaces vanilla music with a looping boss track while an eligible elemental boss is within 72
 * blocks of the local player. Each client tick, onClientTick collects the eligible bosses. It
 * picks the shared Orrin track when there are two or more, or the nearest boss's own track
 * otherwise, and passes it to playOrMaintainTrack. That method keeps the current instance if the
 * sound is unchanged, or stops it and starts a new one. currentTrack and currentSound change
 * together, and both are cleared only after a fading track has stopped.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.entity.boss.GalewraithEntity;
import com.welrato.trusting.entity.boss.OrrinBossEntity;
import com.welrato.trusting.entity.boss.StonebreakerEntity;
import com.welrato.trusting.entity.boss.TidecallerEntity;
import com.welrato.trusting.event.FinaleRules;
import com.welrato.trusting.registry.ModSounds;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public final class BossMusicHandler {

    private static final double DETECTION_RANGE = 72.0;

    @Nullable private static BossMusicInstance currentTrack = null;
    @Nullable private static SoundEvent currentSound = null;

    private BossMusicHandler() {}

    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // The current track fades rather than cutting off; its own tick() also stops it as
            // soon as player or level is null.
            fadeOutCurrent();
            return;
        }
        // While paused, nothing changes, so the track keeps its current fade state.
        if (mc.isPaused()) {
            return;
        }

        // The inflated box reaches corners farther than 72 blocks away; isCombatMusicEligible
        // trims those with a true distance check.
        AABB search = mc.player.getBoundingBox().inflate(DETECTION_RANGE);
        List<AbstractElementalBoss> activeBosses = mc.level.getEntitiesOfClass(
                AbstractElementalBoss.class,
                search,
                boss -> isCombatMusicEligible(boss, mc)
        );

        // Several bosses fighting at once share the Orrin track
        if (activeBosses.size() >= 2) {
            playOrMaintainTrack(mc, ModSounds.BOSS_MUSIC_ORRIN.get());
            return;
        }

        AbstractElementalBoss nearestBoss = activeBosses.stream()
                .min(Comparator.comparingDouble(b -> b.distanceToSqr(mc.player)))
                .orElse(null);

        if (nearestBoss == null) {
            fadeOutCurrent();
        } else {
            playOrMaintainTrack(mc, resolveBossMusic(nearestBoss));
        }
    }

    private static void playOrMaintainTrack(Minecraft mc, SoundEvent desiredSound) {
        // Vanilla music is stopped on every call so it cannot start up underneath the boss track.
        mc.getMusicManager().stopPlaying();

        // For the same sound still running, any fade is cancelled, and the instance is resubmitted
        // only if the sound manager reports it inactive.
        if (currentTrack != null && !currentTrack.isStopped() && currentSound == desiredSound) {
            currentTrack.setFadingOut(false);
            if (!mc.getSoundManager().isActive(currentTrack)) {
                mc.getSoundManager().play(currentTrack);
            }
            return;
        }

        if (currentTrack != null && !currentTrack.isStopped()) {
            // A different track stops the old one at once instead of fading it, so switching
            // bosses is an abrupt cut.
            currentTrack.stopNow();
        }

        currentSound = desiredSound;
        currentTrack = new BossMusicInstance(desiredSound);
        mc.getSoundManager().play(currentTrack);
    }

    private static boolean isCombatMusicEligible(AbstractElementalBoss boss, Minecraft mc) {
        if (boss == null || !boss.isAlive() || boss.isRemoved()) {
            return false;
        }
        // This compares squared distances, so the limit is 72 * 72 = 5184.
        if (boss.distanceToSqr(mc.player) > DETECTION_RANGE * DETECTION_RANGE) {
            return false;
        }
        // Cinder and Orrin count only when FinaleRules allows hostile music for their alliance,
        // battle and intro state; Orrin always passes true for battle. Any other boss qualifies
        // once it is alive and in range.
        if (boss instanceof CinderBossEntity cinder) {
            return FinaleRules.shouldPlayHostileBossMusic(
                    cinder.isAllied(),
                    cinder.isBattleActive(),
                    cinder.getIntroTicks()
            );
        }
        if (boss instanceof OrrinBossEntity orrin) {
            return FinaleRules.shouldPlayHostileBossMusic(orrin.isAllied(), true, orrin.getIntroTicks());
        }
        return true;
    }

    private static SoundEvent resolveBossMusic(AbstractElementalBoss boss) {
        if (boss instanceof EmberwardenEntity) {
            return ModSounds.BOSS_MUSIC_EMBERWARDEN.get();
        } else if (boss instanceof TidecallerEntity) {
            return ModSounds.BOSS_MUSIC_TIDECALLER.get();
        } else if (boss instanceof StonebreakerEntity) {
            return ModSounds.BOSS_MUSIC_STONEBREAKER.get();
        } else if (boss instanceof GalewraithEntity) {
            return ModSounds.BOSS_MUSIC_GALEWRAITH.get();
        } else if (boss instanceof CinderBossEntity) {
            return ModSounds.BOSS_MUSIC_CINDER.get();
        } else if (boss instanceof OrrinBossEntity) {
            return ModSounds.BOSS_MUSIC_ORRIN.get();
        }
        // A boss of any other subtype falls back to the Cinder track.
        return ModSounds.BOSS_MUSIC_CINDER.get();
    }

    private static void fadeOutCurrent() {
        if (currentTrack != null) {
            // The reference survives while the track fades, so a boss that reappears lets
            // playOrMaintainTrack cancel the fade and keep the same instance.
            if (currentTrack.isStopped()) {
                currentTrack = null;
                currentSound = null;
            } else {
                currentTrack.setFadingOut(true);
            }
        }
    }

    private static final class BossMusicInstance extends AbstractTickableSoundInstance {
        private boolean fadingOut = false;

        private BossMusicInstance(SoundEvent sound) {
            super(sound, SoundSource.RECORDS, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            // The track starts quiet and ramps up in tick(). With no attenuation and relative
            // placement at the origin, it sounds the same wherever the player stands.
            this.volume = 0.08F;
            this.pitch = 1.0F;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.relative = true;
            this.x = 0;
            this.y = 0;
            this.z = 0;
        }

        private void setFadingOut(boolean fadingOut) {
            this.fadingOut = fadingOut;
        }

        private void stopNow() {
            this.stop();
        }

        @Override
        public boolean canPlaySound() {
            return true;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) {
                this.stop();
                return;
            }
            if (fadingOut) {
                // Fading takes 0.035 per tick, so from the 0.78 cap it falls to 0.01 and stops
                // after 22 ticks.
                volume = Math.max(0.0F, volume - 0.035F);
                if (volume <= 0.015F) {
                    this.stop();
                }
            } else {
                // The track suppresses vanilla music on every active tick, including ticks when
                // onClientTick returned early.
                mc.getMusicManager().stopPlaying();
                if (volume < 0.78F) {
                    // From the starting 0.08 it gains 0.04 per tick and reaches the 0.78 cap after
                    // 18 ticks.
                    volume = Math.min(0.78F, volume + 0.04F);
                }
            }
        }
    }
}
