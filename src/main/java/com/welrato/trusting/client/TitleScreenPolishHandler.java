/*
 * Draws an animated ember overlay on the title screen after it renders, when the config option is
 * enabled. Each ember's position, pulse and colour are computed afresh from wall-clock time and
 * its index, so no state is kept between frames.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.config.AshesClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.event.ScreenEvent;

public final class TitleScreenPolishHandler {
    private static final int EMBER_COUNT = 26;

    private TitleScreenPolishHandler() {
    }

    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof TitleScreen screen)) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int w = screen.width;
        int h = screen.height;

        if (AshesClientConfig.ENABLE_TITLE_SCREEN_EMBERS.get()) {
            double time = System.currentTimeMillis() / 1000D;
            // A gradient over the bottom 42 pixels, from a top colour with a zero alpha byte to a
            // translucent bottom.
            graphics.fillGradient(0, h - 42, w, h, 0x120906, 0x441B0B06);
            for (int i = 0; i < EMBER_COUNT; i++) {
                double speed = 10D + (i % 5) * 4.5D;
                double drift = Math.sin(time * (0.6D + (i % 3) * 0.25D) + i * 1.37D) * 14D;
                // The index spreads embers across the width, and drift sways them up to 14 pixels.
                // Math.max guards the modulo when the width is 0.
                int x = (int) ((i * 73 + 29) % Math.max(1, w) + drift);
                // Embers rise from the bottom and wrap every h + 16 pixels; positions off screen
                // are skipped.
                int y = (int) (h - ((time * speed + i * 31D) % (h + 16)));
                if (x < 0 || x >= w || y < 0 || y >= h) {
                    continue;
                }
                float pulse = 0.55f + 0.45f * (float) Math.sin(time * 2.4D + i);
                // Alpha pulses between about 17 and 170.
                int alpha = (int) (pulse * 170) & 0xFF;
                // Every third ember takes the first colour and every fourth is drawn 2 pixels
                // square.
                int color = (i % 3 == 0) ? (alpha << 24) | 0xFF9B2B : (alpha << 24) | 0xFFE38F;
                int size = i % 4 == 0 ? 2 : 1;
                graphics.fill(x, y, x + size, y + size, color);
            }
        }
    }
}
