/*
 * Declares the common Forge config for gameplay tuning: a "combat" section for Focus regeneration,
 * cooldown scaling and two terrain switches, and a "campaign" section for boss health scaling,
 * co-op health and the Ending A trust threshold. A single static block defines every value and
 * then builds SPEC, and the private constructor prevents instances.
 */
package com.welrato.trusting.config;

import com.welrato.trusting.data.PlayerCampaignData;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AshesCommonConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue FOCUS_REGEN_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue ABILITY_COOLDOWN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue BOSS_HEALTH_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue COOP_HEALTH_PER_EXTRA_PLAYER;
    public static final ForgeConfigSpec.IntValue ENDING_A_TRUST_THRESHOLD;
    public static final ForgeConfigSpec.BooleanValue SEISMIC_SLAM_DESTROYS_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue FLAME_BURST_PLACES_FIRE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("Elemental Combat & Focus Tuning").push("combat");
        // Regeneration is bounded from 0.5 to 50 points per second, so it cannot be set to zero.
        FOCUS_REGEN_PER_SECOND = builder.comment("Passive Focus points regenerated per second.")
                .defineInRange("focusRegenPerSecond", 5.0D, 0.5D, 50.0D);
        // Allowed from 0.25 to 3.0, so cooldowns can be shortened to a quarter or stretched to
        // triple.
        ABILITY_COOLDOWN_MULTIPLIER = builder.comment("Global multiplier applied to all elemental ability cooldowns.")
                .defineInRange("abilityCooldownMultiplier", 1.0D, 0.25D, 3.0D);
        SEISMIC_SLAM_DESTROYS_BLOCKS = builder.comment("Whether Earth's Seismic Slam craters breakable terrain blocks.")
                .define("seismicSlamDestroysBlocks", true);
        FLAME_BURST_PLACES_FIRE = builder.comment("Whether Fire abilities ignite ground blocks upon impact.")
                .define("flameBurstPlacesFire", true);
        builder.pop();

        builder.comment("Boss & Campaign Balance").push("campaign");
        // Defaults to 1.0, so base health stays unchanged unless the value is raised toward 5.0 or
        // lowered to 0.25.
        BOSS_HEALTH_MULTIPLIER = builder.comment("Global base health multiplier for all Ashes bosses.")
                .defineInRange("bossHealthMultiplier", 1.0D, 0.25D, 5.0D);
        // A value of 0 turns off the extra co-op health, and the upper limit is 2.0.
        COOP_HEALTH_PER_EXTRA_PLAYER = builder.comment("Extra boss max-health fraction added per additional nearby player in co-op.")
                .defineInRange("coopHealthPerExtraPlayer", 0.45D, 0.0D, 2.0D);
        ENDING_A_TRUST_THRESHOLD = builder.comment("Minimum Trust Score required to spare Ren/Cinder for Ending A (The Lantern Relit).")
                .defineInRange("endingATrustThreshold", PlayerCampaignData.ENDING_A_TRUST_THRESHOLD, 0, 20);
        builder.pop();

        // Both sections have been popped by this point, so the next build starts from the top
        // level of the config.
        SPEC = builder.build();
    }

    private AshesCommonConfig() {
    }
}
