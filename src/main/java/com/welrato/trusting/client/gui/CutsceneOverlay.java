/*
 * Shows a timed, queued cinematic overlay on the client: a title, a subtitle and a wrapped
 * narrator line between letterbox bars that grow and shrink with a fade. play() starts a scene, or
 * queues it while one is running or waiting, and tick() counts it down once per game tick. When a
 * scene reaches zero, tick() starts the next queued request, or calls
 * ClientHooks.onCutsceneCompleted() if the queue is empty. render() draws each frame from the
 * shared static fields and draws nothing while a DialogueScreen is open. skip() cuts the current
 * scene to its fade-out; dismiss() clears everything, including the queue, without the completion
 * callback.
 */
package com.welrato.trusting.client.gui;

import com.welrato.trusting.client.ClientHooks;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class CutsceneOverlay {
    /**
     * Alpha rises from 0 to 1 over the first 12 ticks of a scene and falls back to 0 over its last
     * 14.
     */
    private static final int SLIDE_IN_TICKS = 12;
    private static final int SLIDE_OUT_TICKS = 14;

    /** Outra cena nunca sobrescreve a atual — entram na fila. */
    private static final Queue<CutsceneRequest> QUEUE = new ArrayDeque<>();

    private static Component title = Component.empty();
    private static Component subtitle = Component.empty();
    private static Component narratorLine = Component.empty();
    /**
     * A scene is visible only while remainingTicks is above zero; totalTicks is kept so render can
     * work out how much time has passed.
     */
    private static int remainingTicks = 0;
    private static int totalTicks = 0;
    private static boolean flashbackTint = false;
    /** skip() e ignorado nos primeiros 250ms apos o inicio da cena. */
    private static long startedAtMs = 0L;

    /**
     * A pending scene, stored after play() has already replaced nulls and floored the duration.
     */
    private record CutsceneRequest(
            Component title,
            Component subtitle,
            Component line,
            int durationTicks,
            boolean flashback) {}

    private CutsceneOverlay() {
    }

    /**
     * Null parts become empty components, and the duration is floored at 40 ticks, so a 10-tick
     * request lasts 40. That is always longer than the 26 ticks of slide-in plus slide-out.
     */
    public static void play(Component newTitle, Component newSubtitle, Component newNarratorLine, int durationTicks, boolean useFlashbackTint) {
        CutsceneRequest req = new CutsceneRequest(
                newTitle == null ? Component.empty() : newTitle,
                newSubtitle == null ? Component.empty() : newSubtitle,
                newNarratorLine == null ? Component.empty() : newNarratorLine,
                Math.max(40, durationTicks),
                useFlashbackTint);
        if (isActive()) {
            QUEUE.add(req);
            return;
        }
        startNow(req);
    }

    /**
     * Overwrites every field of the current scene and stamps the start time that skip() measures
     * its grace period from.
     */
    private static void startNow(CutsceneRequest req) {
        title = req.title();
        subtitle = req.subtitle();
        narratorLine = req.line();
        totalTicks = req.durationTicks();
        remainingTicks = totalTicks;
        flashbackTint = req.flashback();
        startedAtMs = System.currentTimeMillis();
    }

    public static void skip() {
        // Periodo de carencia: ignora skip nos primeiros ms apos o inicio da cena.
        if (System.currentTimeMillis() - startedAtMs < 250L) return;
        // Jumps straight into the fade-out. With 100 ticks left, the count becomes 14 and alpha
        // starts fading from full. A scene already inside its fade-out is left unchanged.
        if (remainingTicks > SLIDE_OUT_TICKS) remainingTicks = SLIDE_OUT_TICKS;
    }

    /**
     * Ends the scene and drops all queued requests; the completion hook in tick() is not called on
     * this path.
     */
    public static void dismiss() {
        remainingTicks = 0;
        totalTicks = 0;
        QUEUE.clear();
        title = Component.empty();
        subtitle = Component.empty();
        narratorLine = Component.empty();
        flashbackTint = false;
    }

    public static void tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
            // totalTicks is zeroed so render stops drawing, unless startNow sets fresh values for
            // the next queued scene.
            if (remainingTicks == 0) {
                totalTicks = 0;
                if (!QUEUE.isEmpty()) {
                    startNow(QUEUE.poll());
                } else {
                    ClientHooks.onCutsceneCompleted();
                }
            }
        }
    }

    public static boolean isActive() {
        // Queued requests count as active, so a new play() goes into the queue instead of
        // replacing a scene.
        return remainingTicks > 0 || !QUEUE.isEmpty();
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof DialogueScreen) return;
        if (remainingTicks <= 0 || totalTicks <= 0) return;

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        Font font = mc.font;

        // Anima suave usando o parcial do tick para evitar "saltos" de 20 FPS de logica.
        float partial = deltaTracker.getGameTimeDeltaPartialTick(true);
        // Example: total 100, remaining 95, partial 0.5 gives elapsed 5.5 and slideIn about 0.46.
        // remaining is 94.5, so slideOut is 1 and alpha is 0.46.
        float elapsed = (float) (totalTicks - remainingTicks) + partial;
        float remaining = Math.max(0f, (float) remainingTicks - partial);
        float slideIn = Mth.clamp(elapsed / (float) SLIDE_IN_TICKS, 0f, 1f);
        float slideOut = Mth.clamp(remaining / (float) SLIDE_OUT_TICKS, 0f, 1f);
        float alpha = Math.min(slideIn, slideOut);

        if (flashbackTint) {
            // The tint's alpha peaks at 56 of 255 and is packed into the top byte of the ARGB
            // colour.
            int sepiaAlpha = (int) (alpha * 56f);
            graphics.fill(0, 0, width, height, (sepiaAlpha << 24) | 0x8A4E1A);
        }

        // Bandas cinematograficas simples com animação de expansão/recuo.
        int fullTopBarH = Math.max(24, height / 8);
        // With a GUI height of 240, the full bar is 30 px, so at alpha 0.5 it is drawn 15 px tall.
        int topBarHeight = Math.round(fullTopBarH * alpha);
        int barColor = 0xEE000000;
        if (topBarHeight > 0) {
            graphics.fill(0, 0, width, topBarHeight, barColor);
        }

        int lineSpacing = font.lineHeight + 2;
        List<FormattedCharSequence> lines = List.of();
        int textBlockHeight = 0;

        int fullBottomBarH = fullTopBarH;
        String lineStr = narratorLine.getString();
        if (!lineStr.isEmpty()) {
            // The wrap width is the screen width minus 32, capped at 360 and floored at 120. A
            // width of 200 gives 168; a width of 100 gives 120.
            int maxLineWidth = Math.max(120, Math.min(width - 32, 360));
            lines = font.split(narratorLine, maxLineWidth);
            textBlockHeight = lines.size() * lineSpacing - 2;
            // The bottom bar grows to fit the text. With three lines and a line height of 9, the
            // block is 31 px, so the bar is max(30, 45) = 45 px unless the top bar is taller.
            fullBottomBarH = Math.max(fullTopBarH, Math.max(30, textBlockHeight + 14));
        }
        int bottomBarHeight = Math.round(fullBottomBarH * alpha);
        if (bottomBarHeight > 0) {
            graphics.fill(0, height - bottomBarHeight, width, height, barColor);
        }

        // Text is skipped until alpha is above about 0.05, so it fades in after the bars start
        // moving.
        int textAlpha = Math.max(8, (int) (alpha * 255f));
        if (textAlpha <= 12) return;

        // Both card styles are chosen from the translation key of the title. A post-credits title
        // also matches the ending check, so both flags are true for it.
        boolean postCreditsTeaser = isPostCreditsTeaser(title);
        boolean endingCard = isEndingCreditsCutscene(title);

        if (postCreditsTeaser || endingCard) {
            renderSeason2AmbientDust(graphics, width, height, topBarHeight, bottomBarHeight, elapsed, alpha);
        }

        String titleStr = title.getString();
        String subStr = subtitle.getString();
        // Normal scenes put the title at 34% of the height. Card scenes sit lower, at least at the
        // larger of 56% and half the height plus 18, but kept 62 px above the bottom bar.
        float anchorY = !endingCard && !postCreditsTeaser
                ? (height * 0.34f)
                : Math.min(height - bottomBarHeight - 62f, Math.max(height * 0.56f, (height * 0.5f) + 18f));

        // Cartao central: teaser de pos-credits e ending.
        if ((endingCard || postCreditsTeaser) && (!titleStr.isEmpty() || !subStr.isEmpty())) {
            // The title is drawn scaled by up to 1.6, so its width is estimated at 1.5 times its
            // raw width when sizing the backing card.
            int maxW = Math.max(font.width(titleStr) * 3 / 2, font.width(subStr));
            int scrimW = Math.min(width - 24, Math.max(220, maxW + 44));
            int scrimX = (width - scrimW) / 2;
            int scrimTop = Math.round(anchorY) - 14;
            int scrimBottom = Math.round(anchorY) + 56;
            int scrimAlpha = Math.round(alpha * 188f);
            graphics.fill(scrimX, scrimTop, scrimX + scrimW, scrimBottom, (scrimAlpha << 24) | 0x07090F);
            int borderCol = (Math.round(alpha * 140f) << 24) | 0xD9B26F;
            graphics.fill(scrimX, scrimTop, scrimX + scrimW, scrimTop + 1, borderCol);
            graphics.fill(scrimX, scrimBottom - 1, scrimX + scrimW, scrimBottom, borderCol);
        }

        // Titulo grande + cor mais quente.
        if (!titleStr.isEmpty()) {
            float titleScale = 1.6f;
            int rawTitleW = font.width(titleStr);
            // Titles that are too wide are shrunk to fit. With a width of 300 and a raw title of
            // 200, the scaled 320 exceeds 272, so the scale becomes 1.36, never below 0.75.
            if (rawTitleW > 0 && (rawTitleW * titleScale) > width - 28) {
                titleScale = Math.max(0.75f, (float) (width - 28) / rawTitleW);
            }
            graphics.pose().pushPose();
            graphics.pose().translate(width / 2f, anchorY, 0);
            graphics.pose().scale(titleScale, titleScale, 1f);
            int titleColor = (textAlpha << 24) | 0xFFE6C8;
            graphics.drawCenteredString(font, titleStr, 0, -4, titleColor);
            graphics.pose().popPose();
        }

        // Subtitulo abaixo do titulo.
        if (!subStr.isEmpty()) {
            float subScale = 1.0f;
            int rawSubW = font.width(subStr);
            if (rawSubW > width - 28) {
                subScale = Math.max(0.7f, (float) (width - 28) / rawSubW);
            }
            graphics.pose().pushPose();
            graphics.pose().translate(width / 2f, anchorY + 21f, 0f);
            graphics.pose().scale(subScale, subScale, 1f);
            int subColor = (textAlpha << 24) | 0xD9B26F;
            graphics.drawCenteredString(font, subStr, 0, 0, subColor);
            graphics.pose().popPose();
        }

        if (endingCard) {
            int creditColor = (textAlpha << 24) | 0xD9C7B0;
            graphics.drawCenteredString(font, Component.translatable("credits.ashes.author"), width / 2, Math.round(anchorY) + 39, creditColor);
        }

        // Linha de narracao, sempre centralizada na barra inferior.
        if (!lines.isEmpty() && bottomBarHeight >= (fullBottomBarH / 2)) {
            int startY = height - bottomBarHeight + Math.max(4, (bottomBarHeight - textBlockHeight) / 2);
            int narColor = (textAlpha << 24) | 0xFFFFFF;
            for (int i = 0; i < lines.size(); i++) {
                FormattedCharSequence line = lines.get(i);
                int drawX = (width - font.width(line)) / 2;
                graphics.drawString(font, line, drawX, startY + (i * lineSpacing), narColor, true);
            }
        }
    }

    /**
     * Particulas de poeira/brasas discretas entre as barras cinematograficas.
     */
    private static void renderSeason2AmbientDust(GuiGraphics graphics, int width, int height, int topBarHeight,
            int bottomBarHeight, float elapsed, float alpha) {
        // The positions of all 24 dots follow from their index. (i*73+29)%100 spreads them across
        // the width, sway moves them sideways, and drift moves them upward, wrapping within the
        // height between the bars.
        int usableH = Math.max(40, height - topBarHeight - bottomBarHeight);
        for (int i = 0; i < 24; i++) {
            float seed = i * 1.618f;
            float baseX = ((i * 73 + 29) % 100) / 100f;
            float sway = Mth.sin(elapsed * 0.045f + seed) * 14f;
            float drift =
                    (elapsed * (0.28f + (i % 4) * 0.09f) + (i * 21f)) % usableH;
            int px = Math.round(baseX * width + sway);
            int py = Math.round(height - bottomBarHeight - drift);
            // Dots outside the band between the bars, or too close to the side edges, are not
            // drawn.
            if (px < 4 || px > width - 4 || py <= topBarHeight + 2 || py >= height - bottomBarHeight - 2) {
                continue;
            }
            float twinkle = 0.45f + 0.55f * Mth.sin(elapsed * 0.11f + seed * 2.1f);
            // Every third dot uses a higher peak alpha and its own colour; dots whose alpha is 8
            // or less are skipped.
            int dotAlpha = Math.round(alpha * twinkle * (i % 3 == 0 ? 185f : 120f));
            if (dotAlpha <= 8) {
                continue;
            }
            int rgb = i % 3 == 0 ? 0xFFD980 : (i % 2 == 0 ? 0xFF9E52 : 0xD9B26F);
            int size = (i % 5 == 0) ? 2 : 1;
            graphics.fill(px, py, px + size, py + size, (dotAlpha << 24) | rgb);
        }
    }

    private static boolean isPostCreditsTeaser(Component titleComp) {
        // Matches only the exact post-credits key.
        return titleComp != null && titleComp.getContents() instanceof TranslatableContents tc
                && "cutscene.ashes.post_credits.title".equals(tc.getKey());
    }

    private static boolean isEndingCreditsCutscene(Component titleComp) {
        if (titleComp == null || !(titleComp.getContents() instanceof TranslatableContents tc)) {
            return false;
        }
        String key = tc.getKey();
        return key.startsWith("cutscene.ashes.ending_") || "cutscene.ashes.post_credits.title".equals(key);
    }
}
