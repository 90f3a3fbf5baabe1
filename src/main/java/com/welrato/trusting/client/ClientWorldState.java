/*
 * Keeps two world flags synced from the server and a timed astral eclipse intensity. sync
 * overwrites both flags. startAstralEclipse restarts the timer. clientTick, run once per client
 * tick, ramps intensity up over 8 ticks, holds it through the windup, then fades it linearly to
 * zero over the fade period.
 */
package com.welrato.trusting.client;

import net.minecraft.util.Mth;

public final class ClientWorldState {
    private static boolean orrinDefeated;
    private static boolean season2DarkSky;
    private static int eclipseWindupTicks;
    private static int eclipseFadeTicks;
    private static int eclipseElapsedTicks;
    private static float eclipseIntensity;

    private ClientWorldState() {}

    public static void sync(boolean orrinDefeated, boolean season2DarkSky) {
        ClientWorldState.orrinDefeated = orrinDefeated;
        ClientWorldState.season2DarkSky = season2DarkSky;
    }

    public static boolean isOrrinDefeated() {
        return orrinDefeated;
    }

    public static boolean isSeason2DarkSky() {
        return season2DarkSky;
    }

    public static void startAstralEclipse(int windupTicks, int fadeTicks) {
        // Both lengths are clamped to at least 1, so the fade division in clientTick never divides
        // by zero.
        eclipseWindupTicks = Math.max(1, windupTicks);
        eclipseFadeTicks = Math.max(1, fadeTicks);
        eclipseElapsedTicks = 0;
        eclipseIntensity = 0.0F;
    }

    /**
     * With windup 20 and fade 10: tick 4 gives 0.5, tick 25 gives 0.5, and tick 30 gives 0. Later
     * ticks stop early with intensity 0. Before any eclipse starts, all counters are 0, so the
     * first check already holds.
     */
    public static void clientTick() {
        if (eclipseElapsedTicks >= eclipseWindupTicks + eclipseFadeTicks) {
            eclipseIntensity = 0.0F;
            return;
        }
        eclipseElapsedTicks++;
        float ramp = Mth.clamp((float) eclipseElapsedTicks / 8.0F, 0.0F, 1.0F);
        float fade = eclipseElapsedTicks <= eclipseWindupTicks
                ? 1.0F
                : 1.0F - Mth.clamp((float) (eclipseElapsedTicks - eclipseWindupTicks) / eclipseFadeTicks, 0.0F, 1.0F);
        eclipseIntensity = Math.min(ramp, fade);
    }

    public static float eclipseIntensity() {
        return eclipseIntensity;
    }
}
