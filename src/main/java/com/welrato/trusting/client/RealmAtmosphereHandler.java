/*
 * Client handlers that override fog distances and colours and spawn ash particles. Both fog
 * handlers gather the same three inputs: eclipse intensity, an overworld dark-sky flag and a
 * per-isle fog profile. If none applies, they leave vanilla fog untouched. For distances, eclipse
 * wins over dark sky, which wins over the isle profile; colours instead stack profile base,
 * dark-sky darkening and eclipse blending. Campaign progress decides whether the hearth village
 * isle counts as burnt, which changes its fog and drives the ash.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;

public final class RealmAtmosphereHandler {
    public static final float WINDLESS_HEIGHTS_AMBIENT_WIND_VOLUME = 0.30F;

    private RealmAtmosphereHandler() {
    }

    /**
     * Colour is packed 0xRRGGBB and split by shift and mask into 0..1 channels: 0xFF8000 gives r
     * 1.0, g ≈ 0.502, b 0. Start and end are fog plane distances in blocks.
     */
    private record RealmFogProfile(int hexRgb, float start, float end) {
        float r() { return ((hexRgb >> 16) & 0xFF) / 255.0F; }
        float g() { return ((hexRgb >> 8) & 0xFF) / 255.0F; }
        float b() { return (hexRgb & 0xFF) / 255.0F; }
    }

    private static final RealmFogProfile HEARTH_INTACT = new RealmFogProfile(0xE8CFA8, 44F, 74F);
    private static final RealmFogProfile HEARTH_BURNT = new RealmFogProfile(0x5C524E, 40F, 70F);
    private static final RealmFogProfile CITADEL = new RealmFogProfile(0xA9B8C8, 46F, 76F);
    private static final RealmFogProfile CINDER_REACH = new RealmFogProfile(0x6E3524, 44F, 74F);
    private static final RealmFogProfile DROWNED_MERCY = new RealmFogProfile(0x466E7D, 44F, 74F);
    private static final RealmFogProfile HOLLOWSTONE = new RealmFogProfile(0x5A565E, 44F, 74F);
    /**
     * The two sky isles push fog far beyond the 40–76 block range used elsewhere.
     */
    private static final RealmFogProfile WINDLESS_HEIGHTS = new RealmFogProfile(0xB8E2FF, 95F, 190F);
    private static final RealmFogProfile CROWN_OF_SKY = new RealmFogProfile(0xF2D8A7, 105F, 210F);

    public static void onRenderFog(ViewportEvent.RenderFog event) {
        // Leaves fluid, powder snow and similar camera fog to vanilla.
        if (event.getType() != FogType.NONE) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        float eclipse = ClientWorldState.eclipseIntensity();
        boolean darkSky = ClientWorldState.isSeason2DarkSky()
                && mc.level != null
                && mc.level.dimension().equals(Level.OVERWORLD);
        RealmFogProfile profile = resolveActiveProfile();
        // With nothing to apply, returning early keeps vanilla fog.
        if (profile == null && !darkSky && eclipse <= 0F) {
            return;
        }

        if (eclipse > 0F) {
            event.setNearPlaneDistance(0F);
            // Near 0 starts fog at the camera. The far plane closes from 120 at no eclipse to 88
            // at full eclipse; 0.5 gives 104.
            event.setFarPlaneDistance(88F + 32F * (1F - eclipse));
        } else if (darkSky) {
            event.setNearPlaneDistance(event.getMode() == FogRenderer.FogMode.FOG_SKY ? 0F : 48F);
            event.setFarPlaneDistance(event.getMode() == FogRenderer.FogMode.FOG_SKY ? 152F : 144F);
        } else if (event.getMode() == FogRenderer.FogMode.FOG_SKY) {
            event.setNearPlaneDistance(0F);
            event.setFarPlaneDistance(profile.end());
        } else {
            event.setNearPlaneDistance(profile.start());
            event.setFarPlaneDistance(profile.end());
        }
        event.setFogShape(FogShape.SPHERE);
        // Forge applies the changed fog distances only when this event is cancelled.
        event.setCanceled(true);
    }

    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        if (event.getCamera().getFluidInCamera() != FogType.NONE) {
            return;
        }

        float eclipse = ClientWorldState.eclipseIntensity();
        Minecraft mc = Minecraft.getInstance();
        boolean darkSky = ClientWorldState.isSeason2DarkSky()
                && mc.level != null
                && mc.level.dimension().equals(Level.OVERWORLD);
        RealmFogProfile profile = resolveActiveProfile();
        if (profile == null && !darkSky && eclipse <= 0F) {
            return;
        }

        // Grey-blue fallback base, used only when dark sky or eclipse applies without an isle
        // profile.
        float red = profile == null ? 0.37F : profile.r();
        float green = profile == null ? 0.42F : profile.g();
        float blue = profile == null ? 0.48F : profile.b();
        if (darkSky) {
            // Dark sky crushes each channel and adds a small floor: the fallback red 0.37 becomes
            // about 0.144.
            red = red * 0.24F + 0.055F;
            green = green * 0.10F + 0.008F;
            blue = blue * 0.12F + 0.018F;
        }
        if (eclipse > 0F) {
            // Blends toward a near-black blue; full eclipse replaces the colour entirely.
            red = Mth.lerp(eclipse, red, 0.012F);
            green = Mth.lerp(eclipse, green, 0.003F);
            blue = Mth.lerp(eclipse, blue, 0.035F);
        }
        event.setRed(red);
        event.setGreen(green);
        event.setBlue(blue);
    }

    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null || mc.isPaused()) {
            return;
        }
        if (!mc.level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            return;
        }

        // The ash radius of 140 is smaller than the 180 used for fog, so the fog shifts before ash
        // appears.
        FloatingIslesDimension.IsleId isle = FloatingIslesDimension.findClosestIsleWithin(player.getX(), player.getZ(), 140D);
        if (isle == FloatingIslesDimension.IsleId.HEARTH_VILLAGE && isHearthBurntState()) {
            // Three ash particles per unpaused tick, in a 24×24 area 2–10 blocks above the player,
            // drifting slowly down.
            for (int i = 0; i < 3; i++) {
                double px = player.getX() + (mc.level.random.nextDouble() - 0.5D) * 24D;
                double py = player.getY() + 2D + mc.level.random.nextDouble() * 8D;
                double pz = player.getZ() + (mc.level.random.nextDouble() - 0.5D) * 24D;
                mc.level.addParticle(ParticleTypes.ASH, px, py, pz, 0D, -0.025D, 0D);
            }
        }
    }

    private static RealmFogProfile resolveActiveProfile() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) {
            return null;
        }
        if (!mc.level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            return null;
        }

        // Outside every isle's 180-block radius in this dimension, the citadel fog is used.
        FloatingIslesDimension.IsleId isle = FloatingIslesDimension.findClosestIsleWithin(player.getX(), player.getZ(), 180D);
        if (isle == null) {
            return CITADEL;
        }
        // The switch expression must cover every IsleId, so adding a constant requires a case
        // here.
        return switch (isle) {
            case HEARTH_VILLAGE -> isHearthBurntState() ? HEARTH_BURNT : HEARTH_INTACT;
            case REBEL_CITADEL -> CITADEL;
            case CINDER_REACH -> CINDER_REACH;
            case DROWNED_MERCY -> DROWNED_MERCY;
            case HOLLOWSTONE -> HOLLOWSTONE;
            case WINDLESS_HEIGHTS -> WINDLESS_HEIGHTS;
            case CROWN_OF_SKY -> CROWN_OF_SKY;
        };
    }

    /**
     * Burnt is the default. It is intact only during an unfinished started prologue, in either of
     * the two named ended acts, or in the epilogue on route ending_a or ending_c. Equals on the
     * literal tolerates a null route.
     */
    private static boolean isHearthBurntState() {
        PlayerCampaignData data = ClientCampaignState.get();
        CampaignAct act = data.getCurrentAct();
        if (data.isPrologueStarted() && !data.isPrologueCompleted() && act == CampaignAct.PROLOGUE) {
            return false;
        }
        String route = data.getStoryChoice("ending_route");
        return act != CampaignAct.ENDED_LANTERN_RELIT
                && act != CampaignAct.ENDED_GOLDEN_LIE
                && !(act == CampaignAct.EPILOGUE && ("ending_a".equals(route) || "ending_c".equals(route)));
    }
}
