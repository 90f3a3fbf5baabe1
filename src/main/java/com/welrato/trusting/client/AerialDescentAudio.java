/*
 * Plays a client-side looping wind sound during an elemental descent, layers element-specific
 * crackles over it, and fades it out once the player lands. One static DescentSound is reused
 * while it is still playing. start() creates and submits a new one only when none exists or the
 * old one has stopped, then resets it for the new element and duration. clientTick() drops the
 * reference once the sound ends and starts the fade on ground contact. The sound's own tick()
 * follows the player's position and ramps its volume and pitch.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.data.ElementType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class AerialDescentAudio {

    private static DescentSound sound;

    private AerialDescentAudio() {}

    public static void start(ElementType element, int durationTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        // Reusing a live instance keeps a restarted descent from stacking a second loop; begin()
        // resets its counters instead.
        if (sound == null || sound.isStopped()) {
            sound = new DescentSound();
            minecraft.getSoundManager().play(sound);
        }
        // A duration of zero or below becomes one tick, so the sound marks itself done on its
        // first tick.
        sound.begin(element, Math.max(1, durationTicks));
        if (element == ElementType.FIRE) {
            minecraft.level.playLocalSound(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.85F, false);
        }
    }

    public static void stop() {
        if (sound != null) {
            sound.finish();
            // Clearing the reference after finish() makes the next start() build and submit a
            // fresh instance rather than reuse a stopped one.
            sound = null;
        }
    }

    public static void clientTick() {
        if (sound == null) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || sound.isStopped()) {
            stop();
            return;
        }
        // Landing only starts the fade; the sound's tick() lowers the volume and marks itself
        // stopped, and a later clientTick() then clears it.
        if (player.onGround()) {
            sound.beginFade();
        }
    }

    public static boolean isActive() {
        return sound != null && !sound.isStopped();
    }

    private static final class DescentSound extends AbstractTickableSoundInstance {
        private boolean done;
        private boolean fading;
        private ElementType element = ElementType.FIRE;
        private int elapsed;
        private int total = 200;

        private DescentSound() {
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.relative = false;
            this.volume = 0.55F;
            this.pitch = 0.85F;
        }

        private void begin(ElementType element, int durationTicks) {
            this.element = element;
            this.elapsed = 0;
            this.total = durationTicks;
            this.done = false;
            this.fading = false;
        }

        void beginFade() {
            if (!this.fading) {
                this.fading = true;
            }
        }

        private void finish() {
            this.done = true;
        }

        @Override
        public boolean isStopped() {
            return this.done;
        }

        @Override
        public void tick() {
            Minecraft minecraft = Minecraft.getInstance();
            LocalPlayer player = minecraft.player;
            if (player == null || minecraft.level == null) {
                done = true;
                return;
            }
            x = player.getX();
            y = player.getY();
            z = player.getZ();
            if (fading) {
                // Fading lowers volume by 0.09 and pitch by 0.03 (down to 0.5) per tick, so from
                // full volume 1.0 it ends after about 11 or 12 ticks. The early return also stops
                // elapsed from advancing during the fade.
                volume = Math.max(0.0F, volume - 0.09F);
                pitch = Math.max(0.5F, pitch - 0.03F);
                if (volume <= 0.01F) {
                    done = true;
                }
                return;
            }
            elapsed++;
            // Progress rises from 0 to 1 over the first 32 ticks. At elapsed 16, progress 0.5
            // gives volume 0.775 and pitch 1.225, and from tick 32 on they stay at 1.0 and 1.6.
            float progress = Math.min(1.0F, elapsed / 32.0F);
            volume = 0.55F + progress * 0.45F;
            pitch = 0.85F + progress * 0.75F;
            // Earth plays a deepslate break every 5 ticks and a basalt break every 9. Any other
            // element uses the blaze and fire pair every 6 and 10 ticks, and both sounds of a pair
            // coincide on multiples of 45 or 30.
            if (element == ElementType.EARTH) {
                if (elapsed % 5 == 0) {
                    minecraft.level.playLocalSound(x, y, z, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 0.9F, 0.45F + progress * 0.2F, false);
                }
                if (elapsed % 9 == 0) {
                    minecraft.level.playLocalSound(x, y, z, SoundEvents.BASALT_BREAK, SoundSource.PLAYERS, 0.8F, 0.5F + progress * 0.25F, false);
                }
            } else {
                if (elapsed % 6 == 0) {
                    minecraft.level.playLocalSound(x, y, z, SoundEvents.BLAZE_BURN, SoundSource.PLAYERS, 0.8F, 0.7F + progress * 0.5F, false);
                }
                if (elapsed % 10 == 0) {
                    minecraft.level.playLocalSound(x, y, z, SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.85F, 0.6F + progress * 0.45F, false);
                }
            }
            // Without a landing, the sound ends by itself after the requested number of non-fading
            // ticks.
            if (elapsed >= total) {
                done = true;
            }
        }
    }
}
