/*
 * Client-side hub that registers Forge listeners and turns requests into screens, cutscene
 * control, camera motion and particles. A dialogue that arrives while the cutscene overlay is
 * active is held in a single pending slot. onCutsceneCompleted later opens it, or tells the server
 * the dialogue closed. Escape during a cutscene discards both the pending dialogue and the teaser
 * flag before pausing. Ability visuals either fire a screen flash through ClientCampaignState or
 * spawn element- and slot-specific particle shapes, most of them rings built by spawnCircle.
 * Camera angles are nudged every frame from the punch, recoil and shake values held in
 * ClientCampaignState, scaled by a client config intensity.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.client.gui.BossQteScreen;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.client.gui.DialogueScreen;
import com.welrato.trusting.client.gui.WayfarerScreen;
import com.welrato.trusting.config.AshesClientConfig;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.C2SSeason2TeaserCompletePacket;
import com.welrato.trusting.network.ModNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import org.lwjgl.glfw.GLFW;

public final class ClientHooks {
    
    /**
     * Holds at most one deferred dialogue; a newer openDialogue during a cutscene overwrites it,
     * and escape or opening the wayfarer screen clears it.
     */
    private static PendingDialogue pendingDialogue = null;
    /**
     * True only while the last started cutscene had the post-credits title key, so
     * onCutsceneCompleted sends the teaser-complete packet at most once per such cutscene.
     */
    private static boolean season2CutsceneActive;

    /**
     * Snapshot of the openDialogue arguments, so the DialogueScreen can be built later with
     * exactly the same values.
     */
    private record PendingDialogue(
            String nodeId,
            Component speaker,
            int speakerColor,
            Component text,
            List<Component> optionLabels
    ) {}
    
    private ClientHooks() {
    }
    
    /**
     * Registers keybinds on the mod bus and every render, tick and input listener on the Forge
     * bus; the three private ClientHooks handlers are reachable only through these registrations.
     */
    public static void initClient(IEventBus modEventBus) {
        ClientKeybinds.register(modEventBus);
        MinecraftForge.EVENT_BUS.addListener(TitleScreenPolishHandler::onScreenRenderPost);
        MinecraftForge.EVENT_BUS.addListener(ExperimentalWarningBypassHandler::onScreenInitPost);
        MinecraftForge.EVENT_BUS.addListener(RealmAtmosphereHandler::onRenderFog);
        MinecraftForge.EVENT_BUS.addListener(RealmAtmosphereHandler::onComputeFogColor);
        MinecraftForge.EVENT_BUS.addListener(RealmAtmosphereHandler::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(BossMusicHandler::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onComputeCameraAngles);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onCutsceneKeyInput);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onCutsceneMouseInput);
    }

    /**
     * Acts only when no screen is open and a cutscene is playing, and only on the initial Escape
     * press, not on repeat or release.
     */
    private static void onCutsceneKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null || !CutsceneOverlay.isActive()) {
            return;
        }
        if (event.getKey() == GLFW.GLFW_KEY_ESCAPE && event.getAction() == GLFW.GLFW_PRESS) {
            // Clearing the teaser flag and the pending dialogue here keeps neither from firing
            // after the cutscene is abandoned; the server is still told the dialogue closed before
            // the pause screen opens.
            CutsceneOverlay.dismiss();
            season2CutsceneActive = false;
            pendingDialogue = null;
            ModNetwork.sendToServer(new C2SCloseDialoguePacket());
            mc.setScreen(new PauseScreen(true));
        }
    }

    /**
     * A left press during a cutscene with no screen open skips ahead, and cancelling the event
     * keeps the click from also reaching normal game handling.
     */
    private static void onCutsceneMouseInput(InputEvent.MouseButton.Pre event) {
        if (event.getAction() != GLFW.GLFW_PRESS || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }
        if (Minecraft.getInstance().screen != null || !CutsceneOverlay.isActive()) {
            return;
        }
        CutsceneOverlay.skip();
        event.setCanceled(true);
    }
    
    /**
     * An intensity of 0.01 or below disables all three effects, and time adds the partial tick so
     * the sine waves move smoothly between ticks.
     */
    private static void onComputeCameraAngles(net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles event) {
        float intensity = AshesClientConfig.CAST_CAMERA_SHAKE_INTENSITY.get().floatValue();
        if (intensity <= 0.01F || Minecraft.getInstance().player == null) return;
        float time = (float)Minecraft.getInstance().player.tickCount + (float)event.getPartialTick();

        float punch = ClientCampaignState.getCameraPunch();
        if (punch > 0.01F) {
            // With punch 1 and intensity 1, amp is 0.65, so pitch drops by 0.39 and roll swings
            // within ±0.585.
            float amp = punch * intensity * 0.65F;
            event.setPitch(event.getPitch() - amp * 0.6F);
            event.setRoll(event.getRoll() + (float)Math.sin(time * 2.2F) * amp * 0.9F);
        }

        float recoil = ClientCampaignState.getEarthRecoilPitchOffset();
        // Recoil can be negative, hence the absolute-value threshold; it shifts pitch directly
        // rather than oscillating.
        if (Math.abs(recoil) > 0.01F) {
            event.setPitch(event.getPitch() + recoil * intensity);
        }

        float shake = ClientCampaignState.getImpactShake();
        if (shake > 0.01F) {
            // With shake 1 and intensity 1, pitch swings within ±0.8, yaw within ±0.7 and roll
            // within ±1; the differing frequencies keep the axes from moving in step.
            float sAmp = shake * intensity;
            event.setPitch(event.getPitch() + (float)Math.sin(time * 3.1F) * sAmp * 0.8F);
            event.setYaw(event.getYaw() + (float)Math.cos(time * 2.7F) * sAmp * 0.7F);
            event.setRoll(event.getRoll() + (float)Math.sin(time * 3.7F) * sAmp);
        }
    }
    
    public static void triggerCameraShake(float intensity, int durationTicks) {
        ClientCampaignState.triggerImpactShake(intensity, durationTicks);
    }
    
    public static void syncCampaign(PlayerCampaignData data) {
        ClientCampaignState.update(data);
    }
    
    /**
     * Dismisses any cutscene and drops the pending dialogue so it cannot open later on top of this
     * screen.
     */
    public static void openWayfarerScreen() {
        CutsceneOverlay.dismiss();
        pendingDialogue = null;
        Minecraft.getInstance().setScreen(new WayfarerScreen());
    }
    
    public static void openBossQteScreen(int bossEntityId, ElementType element, BlockPos bossPos) {
        // The duplicate check comes before dismissing, so an ignored request leaves a running
        // cutscene untouched.
        if (BossQteScreen.shouldIgnoreDuplicate(bossEntityId)) {
            return;
        }
        CutsceneOverlay.dismiss();
        Minecraft.getInstance().setScreen(new BossQteScreen(bossEntityId, element, bossPos));
    }
    
    public static void openDialogue(String nodeId, Component speaker, int speakerColor, Component text, List<Component> optionLabels) {
        // While the overlay is active the dialogue is deferred instead of shown;
        // onCutsceneCompleted opens it afterwards.
        if (CutsceneOverlay.isActive()) {
            pendingDialogue = new PendingDialogue(nodeId, speaker, speakerColor, text, optionLabels);
            return;
        }
        Minecraft.getInstance().setScreen(
                new DialogueScreen(nodeId, speaker, speakerColor, text, optionLabels)
        );
    }
    
    public static void playCutscene(Component title, Component subtitle, Component narratorLine, int durationTicks, boolean flashbackTint) {
        // Recomputed for every cutscene, so a null title or any other key resets the flag to
        // false.
        season2CutsceneActive = title != null && title.getContents() instanceof TranslatableContents contents
                && "cutscene.ashes.post_credits.title".equals(contents.getKey());
        CutsceneOverlay.play(title, subtitle, narratorLine, durationTicks, flashbackTint);
    }
    
    public static void syncWorldState(boolean orrinDefeated, boolean season2DarkSky) {
        ClientWorldState.sync(orrinDefeated, season2DarkSky);
    }

    public static void startAstralEclipse(int windupTicks, int fadeTicks) {
        ClientWorldState.startAstralEclipse(windupTicks, fadeTicks);
    }

    public static void onCutsceneCompleted() {
        if (season2CutsceneActive) {
            season2CutsceneActive = false;
            ModNetwork.sendToServer(new C2SSeason2TeaserCompletePacket());
        }
        // The pending dialogue opens only once the overlay is no longer active, and the slot is
        // cleared before the screen is set so it cannot open twice.
        if (pendingDialogue != null && !CutsceneOverlay.isActive()) {
            PendingDialogue next = pendingDialogue;
            pendingDialogue = null;
            Minecraft.getInstance().setScreen(
                    new DialogueScreen(next.nodeId(), next.speaker(), next.speakerColor(), next.text(), next.optionLabels())
            );
        } else if (!CutsceneOverlay.isActive()
                && !(Minecraft.getInstance().screen instanceof DialogueScreen)) {
            ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        }
    }

    public static void playAbilityVisual(ElementType element, ElementType.AbilitySlot slot, double x, double y, double z, double dx, double dy, double dz, boolean isCaster) {
        Minecraft mc = Minecraft.getInstance();
        // Early returns choose special cases before any swing or particles: NONE with ULTIMATE
        // gives a lightning flash.
        if (element == ElementType.NONE && slot == ElementType.AbilitySlot.ULTIMATE) {
            ClientCampaignState.triggerLightningFlash();
            return;
        }
        // A MASTERY call with dy 99 or 98 (within 0.01, since dy is a double) requests a screen
        // flash instead of particles; dy here is not a direction.
        if (slot == ElementType.AbilitySlot.MASTERY && Math.abs(dy - 99.0) < 0.01) {
            int flashRgb = switch (element) {
                case FIRE -> 0xFF9C2E;
                case WATER -> 0x3FD8FF;
                case EARTH -> 0xC49A5A;
                case SKY -> 0xFFF7D0;
                default -> 0xC8F4FF;
            };
            // SKY passes 14 and alpha 0.52, FIRE passes 11 and 0.42, and every other element
            // passes 11 and 0.28.
            float flashAlpha = element == ElementType.SKY ? 0.52F : element == ElementType.FIRE ? 0.42F : 0.28F;
            ClientCampaignState.triggerScreenFlash(flashRgb, element == ElementType.SKY ? 14 : 11, flashAlpha);
            return;
        }
        if (slot == ElementType.AbilitySlot.MASTERY && Math.abs(dy - 98.0) < 0.01) {
            ClientCampaignState.triggerScreenFlash(0x523B88, 12, 0.22F);
            return;
        }
        // Swing and cast feedback need only the player, so they still run when there is no level
        // to spawn particles in.
        if (isCaster && mc.player != null) {
            mc.player.swing(InteractionHand.MAIN_HAND, true);
            ClientCampaignState.triggerCastFeedback(element, slot);
        }

        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        spawnClientChoreography(level, element, slot, x, y, z, dx, dy, dz, isCaster);
    }

    /**
     * dx, dy and dz act as a direction: line effects place particles at position plus direction
     * times t, and wall or target effects offset ahead by a fixed multiple.
     */
    private static void spawnClientChoreography(Level level, ElementType element, ElementType.AbilitySlot slot,
                                                 double x, double y, double z, double dx, double dy, double dz, boolean isCaster) {
        switch (element) {
            case FIRE -> {
                Minecraft mc = Minecraft.getInstance();
                // An underwater caster gets bubbles and cloud instead of fire for every slot.
                if (isCaster && mc.player != null && mc.player.isUnderWater()) {
                    spawnCircle(level, ParticleTypes.BUBBLE_POP, x, y + 1.1, z, 0.75, 12, 0.05);
                    spawnCircle(level, ParticleTypes.CLOUD, x, y + 1.2, z, 0.65, 8, 0.04);
                } else if (slot == ElementType.AbilitySlot.PRIMARY) {
                    // Fourteen flames at t = 0, 0.25 … 3.25 trace a line starting 1.3 blocks above
                    // y, each with a small sideways drift from cos(i) and sin(i).
                    for (int i = 0; i < 14; i++) {
                        double t = i * 0.25;
                        level.addParticle(ParticleTypes.FLAME, x + dx * t, y + 1.3 + dy * t, z + dz * t,
                                Math.cos(i) * 0.04, 0.02, Math.sin(i) * 0.04);
                    }
                } else if (slot == ElementType.AbilitySlot.UTILITY) {
                    spawnCircle(level, ParticleTypes.FLAME, x, y + 0.2, z, 1.4, 20, 0.06);
                    spawnCircle(level, ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.5, z, 1.0, 14, 0.04);
                } else {
                    spawnCircle(level, ParticleTypes.FLAME, x, y + 0.4, z, 4.0, 36, 0.14);
                    spawnCircle(level, ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.7, z, 2.8, 28, 0.10);
                    spawnCircle(level, ParticleTypes.LAVA, x, y + 0.3, z, 5.2, 24, 0.08);
                }
            }
            case WATER -> {
                if (slot == ElementType.AbilitySlot.PRIMARY) {
                    for (int i = 0; i < 16; i++) {
                        double t = i * 0.24;
                        level.addParticle(ParticleTypes.SPLASH, x + dx * t, y + 1.2 + dy * t, z + dz * t, 0, 0.05, 0);
                        level.addParticle(ParticleTypes.BUBBLE_POP, x + dx * t, y + 1.2 + dy * t, z + dz * t, 0, 0.03, 0);
                    }
                } else if (slot == ElementType.AbilitySlot.UTILITY) {
                    spawnCircle(level, ParticleTypes.HEART, x, y + 1.4, z, 1.4, 8, 0.02);
                    spawnCircle(level, ParticleTypes.HAPPY_VILLAGER, x, y + 0.8, z, 2.5, 24, 0.04);
                    spawnCircle(level, ParticleTypes.SPLASH, x, y + 0.4, z, 3.8, 32, 0.08);
                } else {
                    // (-dz, dx) is perpendicular to the direction, so the five points w = -2..2
                    // form a wall 1.8 ahead, spaced 0.8 apart; w = 2 sits 1.6 to one side.
                    for (int w = -2; w <= 2; w++) {
                        double px = x + dx * 1.8 - dz * (w * 0.8);
                        double pz = z + dz * 1.8 + dx * (w * 0.8);
                        level.addParticle(ParticleTypes.SPLASH, px, y + 1.0, pz, dx * 0.25, 0.14, dz * 0.25);
                        level.addParticle(ParticleTypes.CLOUD, px, y + 2.2, pz, dx * 0.2, 0.06, dz * 0.2);
                    }
                }
            }
            case AIR -> {
                if (slot == ElementType.AbilitySlot.PRIMARY) {
                    level.addParticle(ParticleTypes.SWEEP_ATTACK, x + dx * 1.6, y + 1.3 + dy * 1.6, z + dz * 1.6, 0, 0, 0);
                    // The seven clouds step along a fixed world diagonal (+x, -z), not relative to
                    // the facing direction.
                    for (int i = -3; i <= 3; i++) {
                        level.addParticle(ParticleTypes.CLOUD,
                                x + dx * 1.5 + i * 0.15, y + 1.3, z + dz * 1.5 - i * 0.15,
                                dx * 0.18, dy * 0.18, dz * 0.18);
                    }
                } else if (slot == ElementType.AbilitySlot.UTILITY) {
                    spawnCircle(level, ParticleTypes.CLOUD, x, y + 0.15, z, 1.6, 22, 0.09);
                } else {
                    // A spiral centred 4 blocks ahead: 36 clouds with angle step 0.65 rad, radius
                    // growing from 0.65 to about 2.63, and height from 0.25 to about 5.6 above y.
                    double tx = x + dx * 4.0, tz = z + dz * 4.0;
                    for (int i = 0; i < 36; i++) {
                        double ang = i * 0.65;
                        double frac = i / 36.0;
                        double r = 0.65 + frac * 2.0;
                        level.addParticle(ParticleTypes.CLOUD,
                                tx + Math.cos(ang) * r, y + 0.25 + frac * 5.5, tz + Math.sin(ang) * r,
                                0, 0.06, 0);
                    }
                }
            }
            case EARTH -> {
                // Block particle options are built fresh on each call, from deepslate and dirt
                // default states.
                ParticleOptions rock = new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
                ParticleOptions dirt = new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());
                if (slot == ElementType.AbilitySlot.PRIMARY) {
                    spawnCircle(level, rock, x, y + 0.15, z, 1.35, 18, 0.12);
                    spawnCircle(level, dirt, x, y + 0.15, z, 1.0, 14, 0.09);
                    spawnCircle(level, ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y + 0.2, z, 1.15, 10, 0.04);
                } else if (slot == ElementType.AbilitySlot.UTILITY) {
                    // The utility ring is centred 2 blocks ahead along the direction rather than
                    // on the caster.
                    spawnCircle(level, rock, x + dx * 2.0, y + 0.3, z + dz * 2.0, 1.8, 20, 0.08);
                } else {
                    spawnCircle(level, rock, x, y + 0.25, z, 4.5, 40, 0.14);
                    spawnCircle(level, ParticleTypes.CLOUD, x, y + 0.2, z, 3.2, 24, 0.08);
                }
            }
            case SKY -> {
                // For SKY, the PRIMARY slot also falls through with no particles, since only
                // ULTIMATE and MASTERY spawn any.
                if (slot == ElementType.AbilitySlot.UTILITY) {
                    // no particles for the utility slot
                } else if (slot == ElementType.AbilitySlot.ULTIMATE || slot == ElementType.AbilitySlot.MASTERY) {
                    spawnCircle(level, ParticleTypes.ELECTRIC_SPARK, x, y + 0.4, z, 4.5, 40, 0.14);
                    spawnCircle(level, ParticleTypes.END_ROD, x, y + 1.0, z, 2.6, 24, 0.08);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Spreads points evenly on a horizontal circle, each drifting outward at the given speed plus
     * a fixed 0.04 upward; points = 4 gives angles 0, π/2, π and 3π/2, and points of 0 spawns
     * nothing without dividing.
     */
    private static void spawnCircle(Level level, ParticleOptions particle, double cx, double cy, double cz,
                                    double radius, int points, double speed) {
        for (int i = 0; i < points; i++) {
            double ang = (Math.PI * 2.0 * i) / points;
            double vx = Math.cos(ang) * speed;
            double vz = Math.sin(ang) * speed;
            level.addParticle(particle, cx + Math.cos(ang) * radius, cy, cz + Math.sin(ang) * radius, vx, 0.04, vz);
        }
    }
    
    /**
     * Reads the active element from the client's copy of the campaign data kept in
     * ClientCampaignState.
     */
    public static String getActiveElementDisplay() {
        return ClientCampaignState.get().getActiveElement().getDisplayName();
    }
}
