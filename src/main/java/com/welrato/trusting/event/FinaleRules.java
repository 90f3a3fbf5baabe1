/*
 * Gathers the finale's yes/no rules as pure static checks over flags and tick counts supplied by
 * callers, plus the tick constants, so no method reads or changes game state.
 */
package com.welrato.trusting.event;

public final class FinaleRules {
    public static final int HEARTH_MEMORY_STASIS_TICKS = 100;
    public static final int SKY_MASTERED_HOLD_TICKS = 70;
    public static final int ENDING_BANNER_DELAY_TICKS = 70;

    private FinaleRules() {
    }

    public static boolean shouldOpenMidfightChoice(boolean finaleStoryBoss, boolean storyAlly) {
        return finaleStoryBoss && !storyAlly;
    }

    /**
     * Hostile music plays while a non-allied boss is fighting or while its intro countdown is
     * still above zero.
     */
    public static boolean shouldPlayHostileBossMusic(boolean allied, boolean battleActive, int introTicks) {
        return !allied && (battleActive || introTicks > 0);
    }

    public static boolean stasisFreezesCombat(int stasisTicks) {
        return stasisTicks > 0;
    }

    public static boolean isAlliedBossTarget(boolean bossAllied) {
        return bossAllied;
    }

    public static boolean isAlliedAttacker(boolean attackerIsPlayerOrGuard, boolean bossAllied) {
        return attackerIsPlayerOrGuard && bossAllied;
    }

    public static boolean shouldUnfreezeLanternGuard(boolean stasisActive) {
        return !stasisActive;
    }

    /**
     * True from tick 70 onward, matching ENDING_BANNER_DELAY_TICKS.
     */
    public static boolean shouldClearTitlesBeforeEnding(int elapsedTicks) {
        return elapsedTicks >= ENDING_BANNER_DELAY_TICKS;
    }
}
