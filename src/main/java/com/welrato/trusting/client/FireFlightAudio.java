/*
 * Plays a looping elytra-flight wind sound that follows the local player while they fly with fire
 * mastery outside creative and spectator mode. Each call to clientTick decides whether the player
 * is flying, eases the shared windVolume and windPitch toward targets from FireFlightMath, and
 * starts a WindSound when none is live. WindSound.tick reads those static fields every tick, so
 * the outer class and the sound instance share this state. When flight ends, the sound fades out
 * instead of cutting off, and stop() resets all shared state. windOwner ties the sound to the
 * player instance that started it, so a replaced player ends the old sound.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.data.ElementType;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class FireFlightAudio {

    private static WindSound activeWindSound;
    private static WeakReference<LocalPlayer> windOwner;
    /**
     * Starting loudness and pitch; stop() and the WindSound constructor use the same 0.12 and 0.8,
     * so easing begins from these.
     */
    private static float windVolume = 0.12f;
    private static float windPitch = 0.8f;

    private FireFlightAudio() {
    }

    public static void clientTick() {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        if (player == null || !player.isAlive() || player.isRemoved() || mc.level == null) {
            stop();
            return;
        }

        final boolean hasFireMastery = ClientCampaignState.get().hasMastery(ElementType.FIRE);
        final boolean fireFlying = isActuallyFireFlying(player, hasFireMastery);

        // A live sound that is fading is revived by cancelFade if flight resumes, so the same
        // instance keeps playing instead of restarting.
        if (activeWindSound != null && !activeWindSound.isFinished()) {
            if (fireFlying) {
                activeWindSound.cancelFade();
            } else {
                activeWindSound.beginFade();
            }
        }

        // While not flying, the fading sound is kept at the player's position, and no new sound is
        // started.
        if (!fireFlying) {
            if (activeWindSound != null) {
                activeWindSound.follow(player);
            }
            return;
        }

        final boolean forward = player.zza > 0.01f;
        final boolean boosting = mc.options.keySprint.isDown() && forward;
        final float volume = FireFlightMath.windVolume(forward, boosting);
        final float pitch = FireFlightMath.windPitch(forward, boosting);
        // Moves 18% of the remaining gap per call, e.g. volume 0.12 toward a target of 0.5 becomes
        // 0.12 + 0.38 × 0.18 = 0.1884.
        windVolume += (volume - windVolume) * 0.18f;
        windPitch += (pitch - windPitch) * 0.18f;

        if (activeWindSound == null || activeWindSound.isFinished()) {
            // stop() clears any finished instance and also resets the eased values, so a fresh
            // sound starts from 0.12 and 0.8.
            stop();
            activeWindSound = new WindSound();
            // Records the starting player so WindSound.tick can end the sound if mc.player becomes
            // a different instance.
            windOwner = new WeakReference<>(player);
            mc.getSoundManager().play(activeWindSound);
        }
        activeWindSound.follow(player);
    }

    public static boolean isActuallyFireFlying(final LocalPlayer player, final boolean hasFireMastery) {
        return player != null
                && hasFireMastery
                && player.getAbilities().flying
                && !player.onGround()
                && !player.isCreative()
                && !player.isSpectator();
    }

    /**
     * Setting finished makes isStopped report true, and the sound manager is also told to stop the
     * instance directly.
     */
    public static void stop() {
        final Minecraft mc = Minecraft.getInstance();
        if (activeWindSound != null) {
            activeWindSound.finish();
            mc.getSoundManager().stop(activeWindSound);
            activeWindSound = null;
        }
        windOwner = null;
        windVolume = 0.12f;
        windPitch = 0.8f;
    }

    /**
     * Clears shared state only if the given sound is still the active one, so an old instance
     * cannot wipe a newer one.
     */
    private static void clearIfActive(final WindSound sound) {
        if (activeWindSound == sound) {
            activeWindSound = null;
            windOwner = null;
        }
    }

    public static boolean isWindActive() {
        return activeWindSound != null && !activeWindSound.isFinished();
    }

    private static final class WindSound extends AbstractTickableSoundInstance {

        private boolean finished;
        private boolean fading;
        private int fadeTicks;

        private WindSound() {
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.relative = false;
            this.volume = 0.12f;
            this.pitch = 0.8f;
        }

        private void follow(final LocalPlayer player) {
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
        }

        private void finish() {
            this.finished = true;
        }

        private boolean isFinished() {
            return this.finished;
        }

        /**
         * Calling it again while already fading does not restart the fade.
         */
        void beginFade() {
            if (!this.fading) {
                this.fading = true;
                this.fadeTicks = 0;
            }
        }

        void cancelFade() {
            this.fading = false;
            this.fadeTicks = 0;
        }

        @Override
        public boolean isStopped() {
            return this.finished;
        }

        @Override
        public void tick() {
            final Minecraft mc = Minecraft.getInstance();
            final LocalPlayer player = mc.player;
            // Ends itself when the player is gone, dead or removed, or when the player is no
            // longer the instance that started it.
            if (player == null || !player.isAlive() || player.isRemoved() || mc.level == null
                    || windOwner == null || windOwner.get() != player) {
                this.volume = 0.0f;
                this.finished = true;
                stop();
                clearIfActive(this);
                return;
            }

            this.follow(player);

            // While fading, volume shrinks through FireFlightMath.fadeWindVolume and pitch drops
            // 0.03 per tick, never below 0.5; at 0.01 or less the sound is silenced and stopped.
            if (this.fading) {
                this.fadeTicks++;
                this.volume = FireFlightMath.fadeWindVolume(this.volume);
                this.pitch = Math.max(0.5f, this.pitch - 0.03f);
                if (this.volume <= 0.01f) {
                    this.volume = 0.0f;
                    this.finished = true;
                    stop();
                    clearIfActive(this);
                }
                return;
            }

            // Outside a fade, the instance just mirrors the eased values computed in clientTick.
            this.volume = windVolume;
            this.pitch = windPitch;
        }
    }
}
