/*
 * Pure client-side math for a fire-flight mode. It normalises speed against the current flight
 * speed and tracks thruster fuel and bar fill. It also produces wind sound settings, body, limb
 * and camera animation curves, look-based steering vectors and landing poses. Every method is a
 * stateless static function except CameraFeedback, which must be ticked once per game tick before
 * its shake and fov values are read. Most blend inputs are expected in 0..1, and the private clamp
 * keeps derived ratios there.
 */
package com.welrato.trusting.client;

import java.lang.reflect.Field;
import java.util.List;

public final class FireFlightMath {
    public static final float SUPERSONIC_SPEED_MULTIPLIER = 1.65F;
    public static final float SPRINT_BOOST_SPEED = 1.25F;
    public static final float CRUISE_SPEED = 0.58F;

    private FireFlightMath() {}

    /**
     * Exponential smoothing with no clamping: rate 0.25 moves 0 toward 1 to 0.25, then 0.4375 on
     * the next call. Rate 1 snaps to the target, rate 0 never moves, and rates above 1 overshoot.
     */
    public static float approach(float current, float target, float rate) {
        return current + (target - current) * rate;
    }

    /**
     * Uses a fixed 0.55 reference speed: a horizontal speed of 0.275 gives 0.5, and anything at or
     * above 0.55 clamps to 1. An inactive flight always gives 0.
     */
    public static float speedTarget(double horizontalSpeed, boolean active) {
        return active ? clamp((float) (horizontalSpeed / 0.55D), 0.0F, 1.0F) : 0.0F;
    }

    public static float flightSpeed(boolean boosting, boolean airUnlocked) {
        return flightSpeed(boosting, airUnlocked, false);
    }

    /**
     * The supersonic flag only matters while boosting. A boost that is both supersonic and
     * air-unlocked gives 1.25 × 1.65 × 1.22 ≈ 2.516, while an air-unlocked cruise gives 0.58 ×
     * 1.22 ≈ 0.708.
     */
    public static float flightSpeed(boolean boosting, boolean airUnlocked, boolean supersonic) {
        float base = boosting
                ? (supersonic ? SPRINT_BOOST_SPEED * SUPERSONIC_SPEED_MULTIPLIER : SPRINT_BOOST_SPEED)
                : CRUISE_SPEED;
        return base * (airUnlocked ? 1.22F : 1.0F);
    }

    public static float speedTarget(double horizontalSpeed, boolean active, boolean boosting, boolean airUnlocked) {
        return speedTarget(horizontalSpeed, active, boosting, airUnlocked, false);
    }

    /**
     * Normalises against the real flight speed rather than 0.55. For example, 0.35 horizontal at
     * an air-unlocked cruise is 0.35 / 0.708 ≈ 0.49.
     */
    public static float speedTarget(double horizontalSpeed, boolean active, boolean boosting, boolean airUnlocked, boolean supersonic) {
        return active ? clamp((float) (horizontalSpeed / flightSpeed(boosting, airUnlocked, supersonic)), 0.0F, 1.0F) : 0.0F;
    }

    /**
     * Boosting drains twice the cruise rate, and air unlock cuts both by 15%: 0.6375 or 0.31875
     * per tick. On the 0..100 scale used by thrusterFillRatio, a full tank lasts about 157
     * boosting ticks when unlocked.
     */
    public static float thrusterDrainPerTick(boolean boosting, boolean airUnlocked) {
        return (boosting ? 0.75F : 0.375F) * (airUnlocked ? 0.85F : 1.0F);
    }

    public static float thrusterRechargePerTick() { return 1.75F; }

    public static boolean shouldShowThrusterBar(boolean fireMastery, boolean fireFlying, float fuel, float maxFuel) {
        // The bar stays visible after landing until fuel is within half a unit of max, so recharge
        // remains visible.
        return fireMastery && (fireFlying || fuel < maxFuel - 0.5F);
    }

    public static float thrusterFillRatio(float thruster) {
        return clamp(thruster / 100.0F, 0.0F, 1.0F);
    }

    public static int thrusterFillPixels(int barWidth, float thruster) {
        // A negative barWidth is floored to 0 before scaling, and the result is clamped to the
        // bar. Width 80 at thruster 37 gives round(29.6) = 30 pixels.
        return Math.max(0, Math.min(barWidth, Math.round(Math.max(0, barWidth) * thrusterFillRatio(thruster))));
    }

    public static float windVolume(boolean forward, boolean boosting) {
        // Boosting takes priority over forward input for both volume and pitch.
        return boosting ? 0.95F : forward ? 0.40F : 0.12F;
    }

    public static float windPitch(boolean forward, boolean boosting) {
        return boosting ? 1.38F : forward ? 1.00F : 0.80F;
    }

    /**
     * Steps down 0.09 per call and floors at 0, so fading from boost volume 0.95 takes 11 calls.
     */
    public static float fadeWindVolume(float current) { return Math.max(0.0F, current - 0.09F); }

    public static boolean shouldPlayWind(boolean fireMastery, boolean flying) { return fireMastery && flying; }

    public static boolean shouldKeepWindSound(boolean fireMastery, boolean fireFlying, boolean alive,
                                              boolean removed, boolean levelPresent) {
        // The sound is kept only while a level exists and the entity is alive and not removed, on
        // top of the mastery and flying checks.
        return levelPresent && alive && !removed && shouldPlayWind(fireMastery, fireFlying);
    }

    public static float landingFlightRate(boolean grounded) { return grounded ? 0.72F : 0.28F; }

    public static float bob(float tick, float speedBlend, float flightBlend) {
        // A sine with a period of about 78.5 ticks. Its amplitude shrinks from 0.24 at hover to
        // 0.09 at full speed and is scaled to zero as flightBlend falls.
        return (float) Math.sin(tick * 0.08F) * lerp(speedBlend, 0.24F, 0.09F) * flightBlend;
    }

    public static float pitch(float speedBlend, float flightBlend) {
        // Body tilt runs from 12 degrees at hover to 74 at full speed, so half speed gives 43, all
        // scaled by flightBlend.
        return lerp(speedBlend, 12.0F, 74.0F) * flightBlend;
    }

    public static float firstPersonBob(float tick, float speedBlend, float flightBlend) {
        return (float) Math.sin(tick * 0.08F) * 0.045F * (1.0F - 0.55F * speedBlend) * flightBlend;
    }

    /**
     * Cosine at the same 0.08 frequency as the bobs, so the camera sways a quarter cycle out of
     * phase with them. The shake is added without flightBlend scaling.
     */
    public static float cameraPitch(float tick, float flightBlend, float shake) {
        return (float) Math.cos(tick * 0.08F) * 0.65F * flightBlend + shake;
    }

    public static float sonicCameraShake(float tick, int remainingTicks) {
        // Full strength holds while 9 or more ticks remain and fades linearly below that. At 0 or
        // negative ticks the shake is exactly 0.
        float progress = clamp(remainingTicks / 9.0F, 0.0F, 1.0F);
        return progress <= 0.0F
                ? 0.0F
                : (float) Math.sin(tick * 1.55F) * 3.8F * progress
                + (float) Math.sin(tick * 3.1F) * 0.22F * progress;
    }

    public static float sonicCameraFov(int remainingTicks) {
        // 11.5 at 9 or more ticks; for example, 4 ticks gives about 5.11.
        return 11.5F * clamp(remainingTicks / 9.0F, 0.0F, 1.0F);
    }

    public static float sonicRumble(float tick, int remainingTicks) {
        // Fades over a longer 26-tick window than the shake and FOV pulses.
        float decay = clamp(remainingTicks / 26.0F, 0.0F, 1.0F);
        return decay <= 0.0F ? 0.0F : (float) Math.sin(tick * 2.7F) * 0.85F * decay;
    }

    /**
     * Holds the previous tick's activity and speed to detect edges. Call tick once per tick, then
     * read shake and fov, which use the flags stored by that tick.
     */
    public static final class CameraFeedback {
        private int ignitionTicks;
        private int boostTicks;
        private float previousSpeed;
        private boolean previousActive;
        private boolean boosting;
        private boolean airUnlocked;

        public void tick(boolean active, float speed, boolean boosting, boolean airUnlocked) {
            // Ignition fires only on the tick flight turns on while boosting. Because the counters
            // decrement in the same call, the first read already sees 6 of 7.
            if (active && !previousActive && boosting) ignitionTicks = 7;
            // Fires when speed crosses 0.65 upward during a boost; staying above 0.65 does not
            // retrigger it.
            if (boosting && previousSpeed < 0.65F && speed > 0.65F) boostTicks = 6;
            if (ignitionTicks > 0) ignitionTicks--;
            if (boostTicks > 0) boostTicks--;
            previousActive = active;
            previousSpeed = speed;
            this.boosting = boosting;
            this.airUnlocked = airUnlocked;
        }

        public float shake(float tick, float speed, float bank) {
            if (!boosting) return 0.0F;
            float ignition = ignitionTicks / 7.0F * 2.0F;
            float boost = boostTicks / 6.0F * 1.35F;
            float hum = speed > 0.60F ? (float) Math.sin(tick * 0.9F) * 0.25F * speed : 0.0F;
            // Ignition adds up to 2 and the boost kick up to 1.35, both oscillating with one sine.
            // A separate hum appears above speed 0.6, and the sum is scaled by 1.22 when air is
            // unlocked.
            return ((ignition + boost) * (float) Math.sin(tick * 0.55F) + hum) * (airUnlocked ? 1.22F : 1.0F);
        }

        public float fov(float speed) {
            // Returns 0 unless the last tick was boosting. Otherwise it combines an ignition punch
            // of up to 4 with a sustained 7 × speed.
            return boosting ? ignitionTicks / 7.0F * 4.0F + speed * 7.0F : 0.0F;
        }
    }

    public static float limb(float hover, float jet, float speedBlend) { return lerp(speedBlend, hover, jet); }

    public static float forwardVerticalSpeed(float pitchDegrees, float forwardInput, float flightSpeed) {
        // Negated sine, so positive pitch (looking down) yields a negative vertical speed. Pitch
        // 30, input 1 and speed 1 give -0.5.
        return (float) (-Math.sin(Math.toRadians(pitchDegrees)) * forwardInput * flightSpeed);
    }

    public static double[] lookSteer(double lookX, double lookY, double lookZ, double forwardInput,
                                     double strafeInput, double verticalInput, double flightSpeed) {
        // Any vertical input overrides look steering entirely and moves straight up or down.
        if (Math.abs(verticalInput) > 0.01D) {
            return new double[] {0.0D, verticalInput * flightSpeed, 0.0D};
        }
        double len = Math.sqrt(lookX * lookX + lookY * lookY + lookZ * lookZ);
        // A near-zero look vector cannot be normalised, so it returns a zero vector.
        if (len < 1.0E-6D) return new double[3];
        lookX /= len; lookY /= len; lookZ /= len;
        // Backward input flies at 68% speed.
        double forwardSpeed = forwardInput < 0.0D ? flightSpeed * 0.68D : flightSpeed;
        // The strafe axis is (lookZ, 0, -lookX), perpendicular to the look in the horizontal
        // plane, at 72% speed.
        double x = lookX * forwardSpeed * forwardInput + lookZ * flightSpeed * 0.72D * strafeInput;
        double y = lookY * forwardSpeed * forwardInput;
        double z = lookZ * forwardSpeed * forwardInput - lookX * flightSpeed * 0.72D * strafeInput;
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        // Combined inputs are scaled back to flightSpeed. Looking along +X with forward and strafe
        // both 1 at speed 1 gives (1, 0, -0.72), magnitude ≈ 1.232, rescaled to length 1.
        if (magnitude > flightSpeed) {
            x *= flightSpeed / magnitude; y *= flightSpeed / magnitude; z *= flightSpeed / magnitude;
        }
        return new double[] {x, y, z};
    }

    public static float brakeTrigger(float previousSpeed, float currentSpeed) {
        // Needs prior speed above 0.55 and a drop of more than 0.18 in one step: 0.8 to 0.6
        // triggers, 0.5 to 0.2 does not.
        return previousSpeed > 0.55F && previousSpeed - currentSpeed > 0.18F ? 1.0F : 0.0F;
    }

    public static float launchPushArmX(float launchProgress) {
        return 1.20F * clamp(launchProgress, 0.0F, 1.0F);
    }

    public static float timerProgress(int ticksRemaining, float partialTick, int duration) {
        // Subtracting partialTick smooths the countdown between ticks. Ten ticks remaining at
        // partial 0.5 of a 20-tick duration gives 0.475.
        return clamp((ticksRemaining - partialTick) / duration, 0.0F, 1.0F);
    }

    public static float brakeArmX(float brakeBlend, float normalX) {
        return lerp(brakeBlend, normalX, -1.42F);
    }

    public static float brakeLegX(float brakeBlend, float normalX, boolean left) {
        return lerp(brakeBlend, normalX, left ? -0.62F : -0.45F);
    }

    public static boolean shouldStartDescent(double groundDistance, boolean creative, boolean spectator, boolean inFluid, boolean passenger) {
        // Descent only starts in normal play, outside fluids and vehicles, with at least 10 blocks
        // to the ground.
        return !creative && !spectator && !inFluid && !passenger && groundDistance >= 10.0D;
    }

    public static float landingHeadPitch(float remainingBlend) {
        float remaining = clamp(remainingBlend, 0.0F, 1.0F);
        // Holds 0.45 until the blend drops below 0.55, then ramps linearly to 0; a blend of 0.275
        // gives 0.225.
        return remaining >= 0.55F ? 0.45F : 0.45F * remaining / 0.55F;
    }

    public static float impactShake(float tickProgress) {
        float decay = clamp(tickProgress, 0.0F, 1.0F);
        // Two and a half oscillations over the progress range, with amplitude decaying from 2.9.
        // The sine is zero at both ends, so the shake starts and ends at rest.
        return (float) Math.sin((1.0F - decay) * Math.PI * 5.0D) * 2.90F * (1.0F - decay);
    }

    public static float landingCameraDip(float blend) {
        return -0.12F * clamp(blend, 0.0F, 1.0F);
    }

    public static float landingRightArmX() { return -1.15F; }
    public static float landingLeftArmX() { return 0.95F; }
    public static float landingLeftLegX() { return -1.05F; }
    public static float landingRightLegX() { return 0.85F; }

    /**
     * Returns the first field declared directly on the type (not inherited) whose type is List or
     * a subtype, made accessible. The JVM gives no fixed field order, and it returns null if none
     * matches or reflection throws a runtime exception.
     */
    public static Field findListField(Class<?> type) {
        try {
            for (Field field : type.getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    public static boolean shouldCancelVanillaRender(float flightBlend) {
        return flightBlend > 0.001F;
    }

    /**
     * Unclamped, so t outside 0..1 extrapolates past a or b.
     */
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }

    private static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }
}
