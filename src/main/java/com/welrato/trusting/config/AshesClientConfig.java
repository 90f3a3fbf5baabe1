/*
 * Declares the client-side Forge config: a "hud" section for the sidebar's scale and pixel
 * offsets, and a "visuals" section for the title-screen embers switch and the cast camera-shake
 * multiplier. All handles are assigned in one static block before SPEC is built, so they are only
 * usable through that spec.
 */
package com.welrato.trusting.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AshesClientConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;

    public static final ForgeConfigSpec.BooleanValue ENABLE_TITLE_SCREEN_EMBERS;
    public static final ForgeConfigSpec.DoubleValue CAST_CAMERA_SHAKE_INTENSITY;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // push nests the following keys under "hud" until the matching pop, so the entry is stored
        // as hud.hudScale; a missing pop would put the next section inside this one.
        builder.comment("Right-Side Elemental Sidebar HUD").push("hud");
        HUD_SCALE = builder.comment("Render scale of the right-side Elemental Sidebar.")
                .defineInRange("hudScale", 0.85D, 0.5D, 1.5D);
        HUD_OFFSET_X = builder.comment("Horizontal pixel offset applied to the Elemental Sidebar.")
                .defineInRange("hudOffsetX", 0, -400, 400);
        HUD_OFFSET_Y = builder.comment("Vertical pixel offset applied to the Elemental Sidebar.")
                .defineInRange("hudOffsetY", 0, -400, 400);
        builder.pop();

        builder.comment("Visual & Camera Feedback").push("visuals");
        ENABLE_TITLE_SCREEN_EMBERS = builder.comment("Render drifting golden ember motes on the Ashes Edition title screen.")
                .define("enableTitleScreenEmbers", true);
        // Zero allows shake to be switched off entirely, and 2.0 allows double strength.
        CAST_CAMERA_SHAKE_INTENSITY = builder.comment("Camera recoil shake multiplier when casting elemental abilities.")
                .defineInRange("castCameraShakeIntensity", 1.0D, 0.0D, 2.0D);
        builder.pop();

        // build must come after every define, since values defined after it are not part of SPEC.
        SPEC = builder.build();
    }

    private AshesClientConfig() {
    }
}
