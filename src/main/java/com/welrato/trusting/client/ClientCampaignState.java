/*
 * Holds the client's copy of the player's campaign data together with short-lived visual feedback
 * values driven by casts, cooldowns and impacts. update() swaps in new data. Between updates,
 * clientTick() advances cooldowns and focus locally and decays every feedback timer and magnitude.
 * The trigger methods set those values, and the getters expose them for rendering. All state is
 * static, and the decay rates below are per call to clientTick().
 */
package com.welrato.trusting.client;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

public final class ClientCampaignState {

    /**
     * A fresh PlayerCampaignData keeps get() from ever returning null before the first update, and
     * update() ignores null.
     */
    private static PlayerCampaignData currentData = new PlayerCampaignData();

    private static int clientFocusTickCounter = 0;
    /**
     * There is one entry per ability slot, indexed in AbilitySlot.values() order, and each counts
     * down from 14 after that slot's cooldown reaches zero.
     */
    private static final int[] READY_FLASH_TICKS = new int[ElementType.AbilitySlot.values().length];
    private static int denyPulseTicks = 0;
    private static int denySlotIndex = -1;
    private static float cameraPunch = 0f;
    private static float fovPulse = 0f;
    private static int earthRecoilTicks = 0;
    private static float earthRecoilPitchOffset = 0f;

    private static float impactShake = 0f;
    private static int impactShakeTicks = 0;
    private static int vignetteTicks = 0;
    private static int vignetteColor = 0xFFFF6B2B;
    private static int flashTicks = 0;
    private static int flashMaxTicks = 1;
    private static int flashColor = 0xFFFFFFFF;
    private static float flashMaxAlpha = 0.35F;

    private ClientCampaignState() {}

    public static PlayerCampaignData get() {
        return currentData;
    }

    public static void update(PlayerCampaignData newData) {
        if (newData != null) {
            currentData = newData;
        }
    }

    public static void clientTick() {
        ElementType active = currentData.getActiveElement();
        // Cooldowns are sampled before and after tickCooldowns(), so only a slot that went from
        // positive to zero this tick starts its ready flash. Non-castable elements skip both
        // passes.
        int[] prevCds = new int[READY_FLASH_TICKS.length];
        ElementType.AbilitySlot[] slots = ElementType.AbilitySlot.values();
        if (active.isCastable()) {
            for (int i = 0; i < slots.length; i++) {
                prevCds[i] = currentData.getCooldown(active, slots[i]);
            }
        }
        currentData.tickCooldowns();
        if (active.isCastable()) {
            for (int i = 0; i < slots.length; i++) {
                if (prevCds[i] > 0 && currentData.getCooldown(active, slots[i]) == 0) {
                    READY_FLASH_TICKS[i] = 14;
                }
            }
        }

        clientFocusTickCounter++;
        // Every 8th tick regenerates 2 focus, which is 5 focus per second at 20 ticks per second.
        if (clientFocusTickCounter >= 8) {
            clientFocusTickCounter = 0;
            currentData.regenerateFocus(2);
        }

        for (int i = 0; i < READY_FLASH_TICKS.length; i++) {
            if (READY_FLASH_TICKS[i] > 0) READY_FLASH_TICKS[i]--;
        }
        if (denyPulseTicks > 0) denyPulseTicks--;
        if (vignetteTicks > 0) vignetteTicks--;
        if (flashTicks > 0) flashTicks--;
        // Camera punch loses 28% per tick and snaps to zero below 0.02, so a mastery punch of 4.8
        // settles after 17 ticks.
        cameraPunch *= 0.72f;
        if (Math.abs(cameraPunch) < 0.02f) cameraPunch = 0f;
        fovPulse *= 0.76f;
        if (Math.abs(fovPulse) < 0.05f) fovPulse = 0f;
        if (earthRecoilTicks > 0) {
            // With 8 recoil ticks, pitch holds at -2.6 while the counter is 8, 7 and 6. It then
            // swings to 1.9, 1.52, 1.14, 0.76 and 0.38 before returning to 0.
            if (earthRecoilTicks >= 6) {
                earthRecoilPitchOffset = -2.6f;
            } else {
                earthRecoilPitchOffset = 1.9f * (earthRecoilTicks / 5f);
            }
            earthRecoilTicks--;
        } else {
            earthRecoilPitchOffset = 0f;
        }
        if (impactShakeTicks > 0) {
            impactShakeTicks--;
            // Shake decays by 20% per tick while its timer runs, and it is forced to zero once the
            // timer ends.
            impactShake *= 0.8f;
            if (impactShake < 0.02f) impactShake = 0f;
        } else {
            impactShake = 0f;
        }
    }

    public static void triggerImpactShake(float intensity, int durationTicks) {
        // Taking the maximum keeps a weaker or shorter trigger from cutting short a stronger shake
        // that is already running.
        impactShake = Math.max(impactShake, intensity);
        impactShakeTicks = Math.max(impactShakeTicks, durationTicks);
    }

    public static void triggerLightningFlash() {
        vignetteTicks = Math.max(vignetteTicks, 10);
        vignetteColor = 0xFFFFFFFF;
        triggerScreenFlash(0xFFFFFFF0, 10, 0.32F);
        triggerImpactShake(1.6F, 8);
    }

    public static void triggerScreenFlash(int rgbColor, int durationTicks, float maxAlpha) {
        // The alpha byte is stripped from the colour, and the peak alpha is clamped to between
        // 0.05 and 0.65.
        flashColor = rgbColor & 0x00FFFFFF;
        flashMaxTicks = Math.max(1, durationTicks);
        flashTicks = Math.max(flashTicks, durationTicks);
        flashMaxAlpha = Math.max(0.05F, Math.min(0.65F, maxAlpha));
    }

    public static void triggerDenyFeedback(int slotIndex) {
        denyPulseTicks = 12;
        denySlotIndex = slotIndex;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f, 0.75f);
        }
    }

    public static void triggerCastFeedback(ElementType element, ElementType.AbilitySlot slot) {
        // Earth primary uses the recoil sequence with a small punch and FOV pulse instead of the
        // slot values, and it never sets a vignette.
        if (element == ElementType.EARTH && slot == ElementType.AbilitySlot.PRIMARY) {
            earthRecoilTicks = 8;
            earthRecoilPitchOffset = -2.6f;
            cameraPunch = 0.6f;
            fovPulse = 2.6f;
            return;
        }

        // Both switches cover every slot without a default, so adding a slot requires adding cases
        // here.
        cameraPunch = switch (slot) {
            case PRIMARY -> 1.6f;
            case UTILITY -> 2.4f;
            case ULTIMATE -> 3.8f;
            case MASTERY -> 4.8f;
        };

        fovPulse = switch (slot) {
            case PRIMARY -> 1.8f;
            case UTILITY -> 3.5f;
            case ULTIMATE -> 5.0f;
            case MASTERY -> 6.5f;
        };
        if (slot == ElementType.AbilitySlot.ULTIMATE || slot == ElementType.AbilitySlot.MASTERY) {
            // Ultimate and mastery tint the vignette with the element's colour, for 18 and 24
            // ticks respectively.
            vignetteTicks = slot == ElementType.AbilitySlot.MASTERY ? 24 : 18;
            vignetteColor = element.getColorHex();
        }
    }

    public static int getReadyFlashTicks(int slotIndex) {
        // An out-of-range index returns 0 instead of throwing.
        return (slotIndex >= 0 && slotIndex < READY_FLASH_TICKS.length) ? READY_FLASH_TICKS[slotIndex] : 0;
    }

    public static int getDenyPulseTicks() { return denyPulseTicks; }

    public static int getDenySlotIndex() { return denySlotIndex; }

    public static float getCameraPunch() { return cameraPunch; }
    public static float getFovPulse() { return fovPulse; }
    public static float getEarthRecoilPitchOffset() { return earthRecoilPitchOffset; }
    public static float getImpactShake() { return impactShake; }
    public static int getVignetteTicks() { return vignetteTicks; }
    public static int getVignetteColor() { return vignetteColor; }
    public static float getScreenFlashAlpha() {
        if (flashTicks <= 0 || flashMaxTicks <= 0) return 0f;
        // Alpha falls linearly with the remaining ticks. The lightning flash starts at 0.32 and is
        // 0.16 when 5 of its 10 ticks remain.
        return flashMaxAlpha * ((float) flashTicks / (float) flashMaxTicks);
    }
    public static int getScreenFlashColor() { return flashColor; }
}
