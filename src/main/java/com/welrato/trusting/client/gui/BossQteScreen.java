/*
 * Runs a client-side quick-time prompt for a boss: the player clicks three times and the server is
 * told through C2SCompleteBossQtePacket, whose last argument is false on completion and true when
 * the screen closes early. Static fields shared by all instances record the time of the last
 * completion and each boss id completed. shouldIgnoreDuplicate reads them, together with whether
 * such a screen is already showing, so a caller can skip opening another. Rendering draws progress
 * from the click counter inside an outline that pulses in the element's colour.
 */
package com.welrato.trusting.client.gui;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.network.C2SCompleteBossQtePacket;
import com.welrato.trusting.network.ModNetwork;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

public class BossQteScreen extends Screen {
    /**
     * Clicks needed to finish; also the denominator of the progress bar and the total shown in the
     * prompt.
     */
    private static final int REQUIRED_CLICKS = 3;
    private static final long DUPLICATE_COOLDOWN_MS = 10_000L;

    /**
     * Shared by every instance and written only on completion; stays zero until the first
     * completion.
     */
    private static long lastCompletedMs = 0;
    private static final Set<Integer> COMPLETED_BOSS_IDS = new HashSet<>();

    private final int bossEntityId;
    private final ElementType element;
    private final BlockPos bossPos;
    private int clicks = 0;
    private boolean completed = false;
    private final long openedAtMs;

    /**
     * Falls back to FIRE for a missing or non-castable element and to BlockPos.ZERO for a missing
     * position, and records the opening time used by the click guard.
     */
    public BossQteScreen(int bossEntityId, ElementType element, BlockPos bossPos) {
        super(Component.translatable("qte.ashes.title"));
        this.bossEntityId = bossEntityId;
        this.element = element != null && element.isCastable() ? element : ElementType.FIRE;
        this.bossPos = bossPos == null ? BlockPos.ZERO : bossPos;
        this.openedAtMs = System.currentTimeMillis();
    }

    /**
     * True within 10 seconds of any completion, for a boss id already completed, or while a
     * BossQteScreen is open; the checks are made in that order and stop at the first match.
     */
    public static boolean shouldIgnoreDuplicate(int bossEntityId) {
        if (System.currentTimeMillis() - lastCompletedMs < DUPLICATE_COOLDOWN_MS) {
            return true;
        }
        if (COMPLETED_BOSS_IDS.contains(bossEntityId)) {
            return true;
        }
        return Minecraft.getInstance().screen instanceof BossQteScreen;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left (0) and right (1) buttons count; other buttons are reported as unhandled.
        if (button != 1 && button != 0) {
            return false;
        }
        // After completion, and within 150 ms of opening, clicks are consumed without counting.
        if (completed) {
            return true;
        }
        if (System.currentTimeMillis() - openedAtMs < 150L) {
            return true;
        }
        clicks++;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Pitch rises with each counted click: 1.17, then 1.39, then 1.61.
            mc.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.9F, 0.95F + clicks * 0.22F);
        }
        if (clicks >= REQUIRED_CLICKS) {
            // The completed flag, time and id are recorded before the packet is sent and the
            // screen dismissed, so onClose, if reached, sends no early-close packet.
            completed = true;
            lastCompletedMs = System.currentTimeMillis();
            COMPLETED_BOSS_IDS.add(bossEntityId);
            ModNetwork.sendToServer(new C2SCompleteBossQtePacket(bossEntityId, element, false));
            mc.setScreen(null);
            return true;
        }
        return true;
    }

    @Override
    public void onClose() {
        // Any close before the third click, including Escape, reports an early close for this
        // boss.
        if (!completed) {
            ModNetwork.sendToServer(new C2SCompleteBossQtePacket(bossEntityId, element, true));
        }
        super.onClose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, this.width, this.height, 0x9005070B, 0xBB090C12);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int pw = Math.min(310, this.width - 24);
        int ph = 114;
        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;
        int accent = element.getColorHex();
        // Follows a sine with a 900 ms period between 0.30 and 1.0 and becomes the outline's
        // alpha, e.g. 255 at 225 ms into the cycle and 76 at 675 ms, while the element colour
        // supplies the RGB.
        float pulse = 0.65f + 0.35f * Mth.sin((System.currentTimeMillis() % 900) / 900.0f * (float) (Math.PI * 2));
        int outline = ((int) (pulse * 255) << 24) | (accent & 0x00FFFFFF);

        graphics.fill(px, py, px + pw, py + ph, 0xEE0B0E14);
        graphics.renderOutline(px, py, pw, ph, outline);
        graphics.fill(px + 1, py + 22, px + pw - 1, py + 23, 0x66E6B84C);

        Component elemComp = Component.translatable(element.getTranslationKey());
        graphics.drawCenteredString(this.font,
                Component.translatable("qte.ashes.header", elemComp.getString().toUpperCase(Locale.ROOT)),
                this.width / 2, py + 8, accent);
        graphics.drawCenteredString(this.font,
                Component.translatable("qte.ashes.prompt", elemComp, clicks, REQUIRED_CLICKS),
                this.width / 2, py + 34, 0xFFF3F6FB);

        int barW = pw - 48;
        int barX = px + 24;
        int barY = py + 54;
        int barH = 14;
        graphics.fill(barX, barY, barX + barW, barY + barH, 0xFF151922);
        graphics.renderOutline(barX, barY, barW, barH, 0xFFE6B84C);
        // Rounded, e.g. one click on a 262-wide bar fills 87 px; the min below keeps the fill
        // inside the bar's right border.
        int fillW = Math.round(barW * (clicks / (float) REQUIRED_CLICKS));
        if (fillW > 0) {
            graphics.fill(barX + 1, barY + 1, Math.min(barX + barW - 1, barX + fillW), barY + barH - 1, accent);
        }

        Component artName = Component.translatable(element.getAbilityTranslationKey(ElementType.AbilitySlot.MASTERY));
        graphics.drawCenteredString(this.font,
                Component.translatable("qte.ashes.reward_preview", artName),
                this.width / 2, py + 76, 0xFFE8C87A);
        graphics.drawCenteredString(this.font,
                Component.translatable("qte.ashes.click_hint"),
                this.width / 2, py + 94, 0xFF9CA3AF);
    }
}
