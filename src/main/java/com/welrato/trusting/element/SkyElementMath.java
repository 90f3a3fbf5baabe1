/*
 * Pure numeric rules for Sky-element abilities, with no world access. Most members are tuning
 * constants read through small getters, clamps and interpolations. zenithLanceAnchors builds an
 * orthonormal frame from a look vector to place three muzzle points. horizonBlinkSafeLanding steps
 * along a ray and asks a caller-supplied ClearTester whether each sample point is free. Several
 * methods are plain aliases that forward to one primary method, so changing the primary changes
 * every alias.
 */
package com.welrato.trusting.element;

/**
 * Headless math for the Sky element: Zenith Lances, Fulmination snaps, Horizon Blink,
 * Firmament Cocoon, Crown convergence, and Sovereign's Halo cores.
 */
public final class SkyElementMath {
    public static final int ZENITH_LANCE_COUNT = 3;
    public static final int ZENITH_LANCE_FIRE_INTERVAL_TICKS = 3;
    public static final int ZENITH_LANCE_FLIGHT_TICKS = 8;
    public static final double ZENITH_LANCE_SUBSTEP_SPACING = 0.28;
    public static final double ZENITH_LANCE_RANGE = 34.0;
    public static final double ZENITH_LANCE_HIT_RADIUS = 0.95;

    public static final int FULMINATION_SNAP_DELAY_TICKS = 8;
    public static final int FULMINATION_CHAIN_MAX_BOUNCES = 2;
    public static final double FULMINATION_CHAIN_RANGE = 6.5;

    public static final double HORIZON_BLINK_RANGE_MIN = 8.0;
    public static final double HORIZON_BLINK_RANGE_MAX = 10.0;
    public static final int HORIZON_BLINK_IFRAME_TICKS = 8;
    /** Mirror Afterimage lifespan in ticks. */
    public static final int HORIZON_AFTERIMAGE_TICKS = 30;
    public static final double HORIZON_AFTERIMAGE_COUNTER_RADIUS = 2.2;
    public static final double HORIZON_AFTERIMAGE_IMPLODE_RADIUS = 4.5;
    /** Fraction refunded when the Afterimage detonates — 40 %. */
    public static final double HORIZON_AFTERIMAGE_REFUND_FRACTION = 0.40;

    public static final double FIRMAMENT_RADIUS = 6.5;
    public static final int FIRMAMENT_STAGE1_LIFT_TICKS = 15;
    public static final int FIRMAMENT_SUSPENSION_TICKS = 15;
    public static final int FIRMAMENT_STAGE2_CLOUD_TICKS = 35;
    public static final int FIRMAMENT_STAGE3_RELEASE_TICKS = 5;
    public static final int FIRMAMENT_CONTRACTION_TICKS = 3;
    /** One dose lands every 7 ticks during the cloud choke phase. */
    public static final int FIRMAMENT_CLOUD_CHOKE_PULSE_INTERVAL = 7;
    public static final int FIRMAMENT_CLOUD_CHOKE_PULSE_COUNT = 5;
    public static final float FIRMAMENT_CLOUD_CHOKE_DAMAGE_PER_PULSE = 2.2F;
    public static final float FIRMAMENT_TOTAL_CHOKE_DAMAGE = 11.0F;
    public static final float FIRMAMENT_FINAL_SLAM_DAMAGE = 5.5F;
    public static final double FIRMAMENT_NORMAL_HOVER_HEIGHT = 3.5;
    public static final double FIRMAMENT_BOSS_HOVER_HEIGHT = 2.25;
    /** Downward velocity applied when the slam releases. */
    public static final double FIRMAMENT_SLAM_VELOCITY_Y = -1.65;
    public static final double FIRMAMENT_TARGET_RANGE = 18.0;

    public static final int CROWN_CONVERGENCE_COOLDOWN_TICKS = 15;
    public static final int CROWN_CONVERGENCE_ENERGY_REFUND_MIN = 8;
    public static final int CROWN_CONVERGENCE_ENERGY_REFUND_MAX = 12;
    public static final double CROWN_CONVERGENCE_SPLASH_RADIUS = 3.0;

    public static final int WEIGHTLESS_STRIDE_HALO_MOTES = 4;
    public static final double WEIGHTLESS_STRIDE_HALO_RADIUS = 0.6;

    public static final int SOVEREIGN_HALO_ORBIT_TICKS = 50;
    public static final int SOVEREIGN_HALO_LAUNCH_MAX_TICKS = 14;
    public static final double SOVEREIGN_HALO_PARRY_RADIUS = 3.2;
    public static final double SOVEREIGN_HALO_SHRED_RADIUS = 2.8;
    public static final int SOVEREIGN_HALO_SHRED_INTERVAL_TICKS = 6;
    /** Owner must wait this long before the same halo may be re-cast. */
    public static final int SOVEREIGN_HALO_RECAST_MIN_AGE_TICKS = 6;
    public static final float SOVEREIGN_HALO_SHRED_DAMAGE_BASE = 3.0F;
    public static final float SOVEREIGN_HALO_SHRED_DAMAGE_SUPER = 4.2F;
    public static final double SOVEREIGN_HALO_CLEAVE_RADIUS_BASE = 2.4;
    public static final double SOVEREIGN_HALO_CLEAVE_RADIUS_SUPER = 3.2;
    public static final float SOVEREIGN_HALO_CLEAVE_DAMAGE_BASE = 9.5F;
    public static final float SOVEREIGN_HALO_CLEAVE_DAMAGE_SUPER = 13.5F;

    private SkyElementMath() {
    }

    /**
     * Snap fires on the third hit and every later one: 2 gives false, 3 or 4 give true.
     */
    public static boolean fulminationSnapTriggered(int hitsOnTarget) {
        return hitsOnTarget >= 3;
    }

    /**
     * Clamps into [0, 2]; for example -3 gives 0 and 5 gives 2.
     */
    public static int clampChainBounces(int requested) {
        return Math.max(0, Math.min(FULMINATION_CHAIN_MAX_BOUNCES, requested));
    }

    /**
     * Maps a volley tick to a lance index.
     * Volleys fire every {@value #ZENITH_LANCE_FIRE_INTERVAL_TICKS} ticks.
     */
    public static int zenithLanceIndexTick(int volleyTick) {
        // Integer division buckets ticks by the interval: ticks 0–2 map to index 0 and tick 7 maps
        // to index 2.
        return volleyTick / ZENITH_LANCE_FIRE_INTERVAL_TICKS;
    }

    /**
     * Launch ticks are 3, 9 and 15 for indices 0, 1 and 2, fixed by the literals rather than
     * derived from the interval constant.
     */
    public static int zenithLanceLaunchTick(int lanceIndex) {
        return 3 + 6 * lanceIndex;
    }

    /**
     * Muzzle anchors for the three-bolt Zenith Lance barrage, clustered around the eye.
     * Layout: {@code [left-forward, above-center, right-forward]}.
     */
    public static double[][] zenithLanceAnchors(double eyeX, double eyeY, double eyeZ,
            double fx, double fy, double fz) {
        // A near-zero look vector is left unscaled instead of dividing by zero.
        double flen = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (flen < 1.0e-9) {
            flen = 1.0;
        }
        fx /= flen;
        fy /= flen;
        fz /= flen;

        double ux;
        double uy;
        double uz;
        // When forward is almost vertical, world X replaces world up as the helper axis, because
        // the cross product with a parallel up vector would collapse to zero.
        if (Math.abs(fy) > 0.95) {
            ux = 1.0;
            uy = 0.0;
            uz = 0.0;
        } else {
            ux = 0.0;
            uy = 1.0;
            uz = 0.0;
        }
        // right = forward × helper, then up = right × forward, giving three perpendicular unit
        // axes. Example forward (0,0,1): right (-1,0,0) and up (0,1,0), so anchor 0 sits at eye +
        // (1.35, 0.15, 1.7).
        double rx = fy * uz - fz * uy;
        double ry = fz * ux - fx * uz;
        double rz = fx * uy - fy * ux;
        double rlen = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (rlen < 1.0e-9) {
            rlen = 1.0;
        }
        rx /= rlen;
        ry /= rlen;
        rz /= rlen;

        double upx = ry * fz - rz * fy;
        double upy = rz * fx - rx * fz;
        double upz = rx * fy - ry * fx;

        double[][] anchors = new double[ZENITH_LANCE_COUNT][3];
        anchors[0][0] = eyeX + fx * 1.7 + rx * -1.35 + upx * 0.15;
        anchors[0][1] = eyeY + fy * 1.7 + ry * -1.35 + upy * 0.15;
        anchors[0][2] = eyeZ + fz * 1.7 + rz * -1.35 + upz * 0.15;

        anchors[1][0] = eyeX + fx * 1.8 + upx * 0.95;
        anchors[1][1] = eyeY + fy * 1.8 + upy * 0.95;
        anchors[1][2] = eyeZ + fz * 1.8 + upz * 0.95;

        anchors[2][0] = eyeX + fx * 1.7 + rx * 1.35 + upx * 0.15;
        anchors[2][1] = eyeY + fy * 1.7 + ry * 1.35 + upy * 0.15;
        anchors[2][2] = eyeZ + fz * 1.7 + rz * 1.35 + upz * 0.15;

        return anchors;
    }

    /**
     * Callback answering whether a point is free for the blink path; the caller decides what clear
     * means.
     */
    @FunctionalInterface
    public interface ClearTester {
        boolean isClear(double x, double y, double z);
    }

    /**
     * Walks from {@code (ox,oy,oz)} along direction {@code (dx,dy,dz)} up to {@code maxDistance}
     * and returns the last clear position along the way plus the distance travelled. Returns the
     * origin if the origin or the first step is blocked, or if {@code (dx,dy,dz)} is the zero vector.
     */
    public static double[] horizonBlinkSafeLanding(double ox, double oy, double oz,
            double dx, double dy, double dz, double maxDistance, double step, ClearTester tester) {
        // Returns {x, y, z, distanceTravelled}. step must be positive, otherwise the loop never
        // advances.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0e-9) {
            return new double[] {ox, oy, oz, 0.0};
        }
        double ndx = dx / len;
        double ndy = dy / len;
        double ndz = dz / len;

        double travelled = 0.0;
        double cx = ox;
        double cy = oy;
        double cz = oz;
        if (!tester.isClear(cx, cy, cz)) {
            return new double[] {ox, oy, oz, 0.0};
        }
        // The small epsilon lets the exact last step count despite rounding. Example: step 1, max
        // 10, first blocked sample at distance 4 returns the point at distance 3.
        while (travelled + step <= maxDistance + 1.0e-9) {
            double nx = ox + ndx * (travelled + step);
            double ny = oy + ndy * (travelled + step);
            double nz = oz + ndz * (travelled + step);
            if (!tester.isClear(nx, ny, nz)) {
                break;
            }
            travelled += step;
            cx = nx;
            cy = ny;
            cz = nz;
        }
        return new double[] {cx, cy, cz, travelled};
    }

    /**
     * Ticks 0 through 7 count as dodged; negative values, meaning before the blink, do not.
     */
    public static boolean horizonBlinkDodgedDuringIframes(int ticksSinceBlink) {
        return ticksSinceBlink >= 0 && ticksSinceBlink < HORIZON_BLINK_IFRAME_TICKS;
    }

    /** Refund slice of the remaining cooldown — 60 %. */
    public static double horizonBlinkRefundCooldown(double remainingCooldownTicks) {
        // Example: 50 remaining ticks refund 30.
        return remainingCooldownTicks * 0.6;
    }

    /**
     * A positive clearance below base + 0.5 lowers the hover to clearance − 0.5, floored at 0.5.
     * Example normal target with 3.0 clearance hovers at 2.5; 0.8 clearance gives 0.5. Zero or
     * negative clearance is treated as no ceiling.
     */
    public static double firmamentHoverHeight(boolean largeBoss, double ceilingClearance) {
        double base = largeBoss ? FIRMAMENT_BOSS_HOVER_HEIGHT : FIRMAMENT_NORMAL_HOVER_HEIGHT;
        if (ceilingClearance > 0.0 && ceilingClearance - 0.5 < base) {
            return Math.max(0.5, ceilingClearance - 0.5);
        }
        return base;
    }

    /**
     * Moves a fraction damping of the gap toward the target each call: current 0, target 0.4,
     * damping 0.25 gives 0.1; damping 1 jumps straight to the target.
     */
    public static double firmamentVerticalVelocityStep(double currentVy, double targetHoverVy, double damping) {
        return currentVy + (targetHoverVy - currentVy) * damping;
    }

    public static boolean firmamentUsesVelocitySuspension() {
        return true;
    }

    public static double firmamentSlamVelocityY() {
        return FIRMAMENT_SLAM_VELOCITY_Y;
    }

    public static double firmamentChokeProgress(int ageTicks) {
        // Progress starts at the end of the lift (tick 15) and saturates after 34 ticks: tick 32
        // gives 0.5 and tick 49 or later gives 1.
        double progress = (ageTicks - FIRMAMENT_STAGE1_LIFT_TICKS) / 34.0;
        return Math.max(0.0, Math.min(1.0, progress));
    }

    public static double firmamentCocoonRadius(double progress) {
        // Linear shrink from 1.45 at progress 0 to 0.58 at progress 1; values outside [0,1] are
        // not clamped here.
        return 1.45 - 0.87 * progress;
    }

    /** Alias of {@link #firmamentCocoonRadius(double)}. */
    public static double cocoonRadius(double progress) {
        return firmamentCocoonRadius(progress);
    }

    public static double cloudCocoonRadius(double progress) {
        return firmamentCocoonRadius(progress);
    }

    public static double firmamentCloudCocoonRadius(double progress) {
        return firmamentCocoonRadius(progress);
    }

    /** Alias of {@link #firmamentCocoonRadius(double)}. */
    public static double firmamentCloudRadius(double progress) {
        return firmamentCocoonRadius(progress);
    }

    /**
     * Stage index (1–3) of the firmament at the given tick: lift, cloud choke, release.
     */
    public static int firmamentStage(int tick) {
        // Release begins at tick 50 (15 + 35): tick 49 is stage 2 and tick 50 is stage 3; negative
        // ticks report stage 1.
        int chokeStart = FIRMAMENT_STAGE1_LIFT_TICKS;
        int releaseStart = chokeStart + FIRMAMENT_STAGE2_CLOUD_TICKS;
        if (tick < chokeStart) {
            return 1;
        }
        if (tick < releaseStart) {
            return 2;
        }
        return 3;
    }

    /** Total choke damage over the cloud choke phase. */
    public static double firmamentTotalChokeDamage() {
        // Matches the per-pulse figure: 5 pulses × 2.2 = 11.0.
        return FIRMAMENT_TOTAL_CHOKE_DAMAGE;
    }

    /** Distinct damage pulses during the choke phase. */
    public static int firmamentChokePulseCount() {
        return FIRMAMENT_CLOUD_CHOKE_PULSE_COUNT;
    }

    public static float firmamentChokeDamagePerPulse() {
        return FIRMAMENT_CLOUD_CHOKE_DAMAGE_PER_PULSE;
    }

    /**
     * @param ticksSinceLastDetonation ticks since the last convergence detonation
     */
    public static boolean convergenceDetonationEligible(boolean primedByOtherElement, int ticksSinceLastDetonation) {
        // Both conditions are required; at exactly 15 ticks since the last detonation a new one is
        // allowed.
        return primedByOtherElement && ticksSinceLastDetonation >= CROWN_CONVERGENCE_COOLDOWN_TICKS;
    }

    public static int convergenceEnergyRefund(int seed) {
        // floorMod keeps the result in 8..12 even for negative seeds: seed 13 gives 11, seed -1
        // gives 12.
        int range = CROWN_CONVERGENCE_ENERGY_REFUND_MAX - CROWN_CONVERGENCE_ENERGY_REFUND_MIN + 1;
        return CROWN_CONVERGENCE_ENERGY_REFUND_MIN + Math.floorMod(seed, range);
    }

    /** Recast gate: a placed halo may not replace itself before this age (ticks). */
    public static boolean sovereignHaloRecastAllowed(int ageTicks) {
        // An age of exactly 6 ticks is already allowed.
        return ageTicks >= SOVEREIGN_HALO_RECAST_MIN_AGE_TICKS;
    }

    /** Alias of {@link #sovereignHaloRecastAllowed(int)}. */
    public static boolean haloRecastAllowed(int ageTicks) {
        return sovereignHaloRecastAllowed(ageTicks);
    }

    /** Alias of {@link #sovereignHaloRecastAllowed(int)}. */
    public static boolean recastAllowed(int ageTicks) {
        return sovereignHaloRecastAllowed(ageTicks);
    }

    public static double sovereignHaloReflectionSpeed(double incomingSpeed) {
        // Reflected shots gain 45 % speed with a floor of 1.25: incoming 0.5 gives 1.25 and
        // incoming 2.0 gives 2.9.
        return Math.max(1.25, incomingSpeed * 1.45);
    }

    /** Alias of {@link #sovereignHaloReflectionSpeed(double)}. */
    public static double reflectionSpeed(double incomingSpeed) {
        return sovereignHaloReflectionSpeed(incomingSpeed);
    }

    /** Alias of {@link #sovereignHaloReflectionSpeed(double)}. */
    public static double reflectedProjectileSpeed(double incomingSpeed) {
        return sovereignHaloReflectionSpeed(incomingSpeed);
    }

    public static double sovereignHaloCleaveRadius(boolean supercharged) {
        // Supercharged halos cleave 3.2 instead of 2.4.
        return supercharged ? SOVEREIGN_HALO_CLEAVE_RADIUS_SUPER : SOVEREIGN_HALO_CLEAVE_RADIUS_BASE;
    }

    /** Alias of {@link #sovereignHaloCleaveRadius(boolean)}. */
    public static double haloCleaveRadius(boolean supercharged) {
        return sovereignHaloCleaveRadius(supercharged);
    }

    public static float sovereignHaloCleaveDamage(boolean supercharged) {
        // Supercharged halos deal 13.5 instead of 9.5.
        return supercharged ? SOVEREIGN_HALO_CLEAVE_DAMAGE_SUPER : SOVEREIGN_HALO_CLEAVE_DAMAGE_BASE;
    }

    /** Alias of {@link #sovereignHaloCleaveDamage(boolean)}. */
    public static float haloCleaveDamage(boolean supercharged) {
        return sovereignHaloCleaveDamage(supercharged);
    }
}
