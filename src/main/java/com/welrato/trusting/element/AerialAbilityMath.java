/*
 * Holds static, stateless formulas. Drop height is bucketed into whole 5-block steps, which drive
 * capped exponential multipliers for the fire and earth landings. Thruster fuel drains while
 * fire-flying and refills only at zero cooldown. The sonic boost uses a sustain counter that
 * saturates at 36 and a 100-tick cooldown; callers step both each tick through the next* methods.
 */
package com.welrato.trusting.element;

/** Fall-scaled Fire/Earth values, thruster fuel and sonic boost timing. */
public final class AerialAbilityMath {
    public static final int SONIC_BOOST_TICKS = 36;
    public static final int SONIC_COOLDOWN_TICKS = 100;

    private AerialAbilityMath() {
    }

    /**
     * Negative heights count as 0; for example, 12.4 blocks gives 2 steps.
     */
    public static int fiveBlockSteps(double dropHeight) {
        return Math.max(0, (int) Math.floor(Math.max(0.0, dropHeight) / 5.0));
    }

    /**
     * Computes 1.2^steps capped at 3.5: 2 steps give 1.44, and 7 steps would give about 3.58,
     * which is clamped.
     */
    public static float fireDamageMultiplier(double dropHeight) {
        return (float) Math.min(3.5, Math.pow(1.2, fiveBlockSteps(dropHeight)));
    }

    /**
     * A multiplier of 1.44 gives a 5.04 radius; the 12 cap binds from a multiplier of about 3.43.
     */
    public static float fireBlastRadius(double dropHeight) {
        return Math.min(12.0F, 3.5F * fireDamageMultiplier(dropHeight));
    }

    public static float fireRingScale(double dropHeight) {
        return Math.min(1.9F, fireDamageMultiplier(dropHeight));
    }

    /**
     * Each call drains 0.375, or 0.75 while boosting, times 0.85 if air is unlocked, with a floor
     * of 0. When not flying, fuel refills 1.75 up to 100, but only at zero cooldown.
     */
    public static float nextThruster(float current, boolean fireFlying, boolean boosting, boolean airUnlocked,
            int cooldownTicks) {
        if (fireFlying) {
            float drain = (boosting ? 0.75F : 0.375F) * (airUnlocked ? 0.85F : 1.0F);
            return Math.max(0.0F, current - drain);
        }
        return cooldownTicks == 0 ? Math.min(100.0F, current + 1.75F) : current;
    }

    /**
     * Computes 1.5^steps: 3 steps give 3.375 for damage, while the radius multiplier below caps at
     * 2.5, giving a crater radius of 10.
     */
    public static float earthDamageMultiplier(double dropHeight) {
        return (float) Math.min(4.0, Math.pow(1.5, fiveBlockSteps(dropHeight)));
    }

    public static float earthRadiusMultiplier(double dropHeight) {
        return (float) Math.min(2.5, Math.pow(1.5, fiveBlockSteps(dropHeight)));
    }

    public static float earthCraterRadius(double dropHeight) {
        return 4.0F * earthRadiusMultiplier(dropHeight);
    }

    /**
     * Depth is 2 plus one block per step, capped at 8.
     */
    public static int earthCraterDepth(double dropHeight) {
        return Math.min(8, 2 + fiveBlockSteps(dropHeight));
    }

    public static boolean shouldTriggerSonicBoom(int boostTicks, int cooldownTicks, double speed, boolean fireMastery,
            boolean flying, boolean boosting) {
        return fireMastery && flying && boosting && speed >= 0.6 && boostTicks >= SONIC_BOOST_TICKS
                && cooldownTicks <= 0;
    }

    /**
     * Any tick that does not qualify resets the sustain count to 0.
     */
    public static int nextSonicBoostTicks(int current, boolean qualifying) {
        return qualifying ? Math.min(SONIC_BOOST_TICKS, current + 1) : 0;
    }

    public static boolean clientSonicBoomReady(int sustainedBoostTicks, int cooldownTicks) {
        return sustainedBoostTicks >= SONIC_BOOST_TICKS && cooldownTicks <= 0;
    }

    public static boolean qualifiesSonicBoost(boolean fireFlying, boolean sprintKeyDown,
            boolean forwardOrFast, boolean fireMastery) {
        return fireMastery && fireFlying && sprintKeyDown && forwardOrFast;
    }

    /**
     * A trigger restarts the full 100-tick cooldown; otherwise the cooldown counts down to 0.
     */
    public static int nextSonicCooldownTicks(int current, boolean triggered) {
        return triggered ? SONIC_COOLDOWN_TICKS : Math.max(0, current - 1);
    }
}
