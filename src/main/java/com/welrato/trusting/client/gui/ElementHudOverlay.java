/*
 * Draws the client HUD for each frame. It reads timers from ClientCampaignState to draw a colored
 * border vignette and a full-screen flash. It draws an objective box at the top left, whose text
 * is picked from the campaign act, objective flags, player level, armor and inventory. It draws a
 * right-side sidebar with the active element, element pips, a focus bar, ability rows with
 * cooldowns, and an optional fire-flight thruster bar. render is the entry point, and it draws
 * nothing while there is no player, the player is a spectator, the GUI is hidden or a cutscene is
 * active. The sidebar appears only once some element is unlocked, and the one state field held
 * here is a log-once flag.
 */
package com.welrato.trusting.client.gui;

import com.welrato.trusting.AshesMod;
import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.client.ClientKeybinds;
import com.welrato.trusting.client.FireFlightAnimationState;
import com.welrato.trusting.client.FireFlightMath;
import com.welrato.trusting.config.AshesClientConfig;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.registry.ModItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Main command-center HUD: objective strip, right elemental sidebar, vignette flashes.
 */
public final class ElementHudOverlay {
    /**
     * List order fixes pip positions: index i is drawn at x = 5 + i*23, so the fifth pip (i=4)
     * spans 97..119 inside the 124-wide sidebar.
     */
    private static final List<ElementType> WHEEL_ELEMENTS = List.of(
            ElementType.FIRE, ElementType.WATER, ElementType.EARTH, ElementType.AIR, ElementType.SKY);
    /**
     * Static, so the first-frame log line is written once per client run rather than once per
     * world.
     */
    private static boolean loggedFirstFrame;
    /**
     * Sidebar size in unscaled units before HUD_SCALE is applied; drawW/drawH in the sidebar
     * method hold the on-screen size.
     */
    private static final int SIDEBAR_W = 124;
    /**
     * 74 fits three ability rows, the last at y 58..70; the mastery row at y 72..84 needs the
     * extra 14 added when mastery shows, giving 88.
     */
    private static final int SIDEBAR_H = 74;

    private ElementHudOverlay() {
    }

    /**
     * Called each frame with the GUI graphics; layers are painted in order vignette, flash,
     * objective strip, sidebar, so later ones draw on top.
     */
    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.isSpectator() || mc.options.hideGui || CutsceneOverlay.isActive()) {
            return;
        }
        if (!loggedFirstFrame) {
            loggedFirstFrame = true;
            AshesMod.LOGGER.info("Ashes HUD rendered first frame");
        }
        int screenW = graphics.guiWidth();
        int screenH = graphics.guiHeight();
        PlayerCampaignData data = ClientCampaignState.get();
        Font font = mc.font;

        int vigTicks = ClientCampaignState.getVignetteTicks();
        if (vigTicks > 0) {
            // Alpha follows the remaining ticks so the border fades out: 10 ticks gives alpha 50,
            // and 18 or more ticks stay at the cap of 90. The mask drops any alpha in the stored
            // color so only this computed alpha applies.
            int alpha = Math.min(90, vigTicks * 5);
            int color = (alpha << 24) | (ClientCampaignState.getVignetteColor() & 0x00FFFFFF);
            // The left and right strips run only between the top and bottom strips, so corners are
            // filled once and are not darker than the edges.
            int border = 14;
            graphics.fill(0, 0, screenW, border, color);
            graphics.fill(0, screenH - border, screenW, screenH, color);
            graphics.fill(0, border, border, screenH - border, color);
            graphics.fill(screenW - border, border, screenW, screenH - border, color);
        }

        float flashAlpha = ClientCampaignState.getScreenFlashAlpha();
        // Values at or below 0.01 are skipped; alpha is capped at 200 so the screen is never fully
        // covered, e.g. 0.5 maps to round(127.5) = 128.
        if (flashAlpha > 0.01f) {
            int a = Math.min(200, Math.round(flashAlpha * 255));
            int flashCol = (a << 24) | (ClientCampaignState.getScreenFlashColor() & 0x00FFFFFF);
            graphics.fill(0, 0, screenW, screenH, flashCol);
        }

        renderObjectiveStrip(graphics, font, mc.player, mc.player.getInventory(), data);

        // The objective strip is already drawn at this point, so a player with no unlocked element
        // still sees objectives but no sidebar.
        if (data.getUnlockedElements().isEmpty()) {
            return;
        }

        renderRightElementalSidebar(graphics, font, data, screenW, screenH);
    }

    /**
     * Measures the wrapped objective text first, then sizes the box to fit and draws it under a
     * 0.85 scale, with an optional prologue badge below.
     */
    private static void renderObjectiveStrip(GuiGraphics graphics, Font font, net.minecraft.world.entity.player.Player player,
                                             Inventory inv, PlayerCampaignData data) {
        Component objectiveComp = buildLiveObjectiveComponent(player, inv, data);
        String headerLabel = net.minecraft.network.chat.Component.translatable("hud.ashes.objective").getString();
        float scale = 0.85f;
        int maxScaledW = 175;
        // Width cap in unscaled units: (int)(175 / 0.85) = 205, which scales back to about 174
        // screen pixels; 14 is kept for the 8-px left padding and 6 on the right, leaving 191 for
        // text.
        int maxLogicalW = (int) (maxScaledW / scale);
        int textAreaW = maxLogicalW - 14;
        int lineStep = font.lineHeight + 1;

        var wrapped = font.split(objectiveComp, textAreaW);
        int longestLine = font.width(headerLabel);
        for (var line : wrapped) {
            longestLine = Math.max(longestLine, font.width(line));
        }
        // Box width is the widest of the header and each wrapped line plus padding, never over
        // 205; height is 4 top padding, the header row, one row per wrapped line, and 3 bottom
        // padding.
        int boxW = Math.min(maxLogicalW, longestLine + 14);
        int boxH = 4 + lineStep + wrapped.size() * lineStep + 3;

        graphics.pose().pushPose();
        // Translate before scale, so the box's origin sits at screen (8,8) while all fill and text
        // coordinates below are in unscaled units.
        graphics.pose().translate(8f, 8f, 0f);
        graphics.pose().scale(scale, scale, 1f);
        graphics.fill(0, 0, boxW, boxH, 0x9010131A);
        graphics.fill(0, 0, 2, boxH, 0xFFE6B84C);
        graphics.drawString(font, headerLabel, 8, 4, 0xFFE6B84C, false);
        int lineY = 4 + lineStep;
        for (var line : wrapped) {
            graphics.drawString(font, line, 8, lineY, 0xFFF3F6FB, false);
            lineY += lineStep;
        }
        graphics.pose().popPose();

        // The badge shows only while the prologue has started and the act is still PROLOGUE. Its y
        // is 3 px below the scaled box (8 + boxH*0.85 + 3), and it uses its own 0.78 scale because
        // the strip's pose was already popped.
        if (data.isPrologueStarted() && data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.PROLOGUE) {
            String renBadge = net.minecraft.network.chat.Component.translatable("hud.ashes.playing_as_ren").getString();
            float badgeScale = 0.78f;
            float badgeY = 8f + boxH * scale + 3f;
            int badgeW = font.width(renBadge) + 12;
            int badgeH = font.lineHeight + 5;
            graphics.pose().pushPose();
            graphics.pose().translate(8f, badgeY, 0f);
            graphics.pose().scale(badgeScale, badgeScale, 1f);
            graphics.fill(0, 0, badgeW, badgeH, 0xAA1F1306);
            graphics.fill(0, 0, 2, badgeH, 0xFFF5A623);
            graphics.drawString(font, renBadge, 6, 3, 0xFFFFCF70, false);
            graphics.pose().popPose();
        }
    }

    /**
     * Positions the sidebar from config scale and offsets, draws its contents in sidebar-local
     * units under one pushed pose, then draws the thruster bar in screen units below it.
     */
    private static void renderRightElementalSidebar(GuiGraphics graphics, Font font, PlayerCampaignData data,
                                                    int screenW, int screenH) {
        float sidebarScale = AshesClientConfig.HUD_SCALE.get().floatValue();
        int offsetX = AshesClientConfig.HUD_OFFSET_X.get();
        int offsetY = AshesClientConfig.HUD_OFFSET_Y.get();
        ElementType active = data.getActiveElement();
        boolean showMastery = active.isCastable() && data.hasMastery(active);
        int sidebarH = showMastery ? SIDEBAR_H + 14 : SIDEBAR_H;
        int drawW = Math.round(SIDEBAR_W * sidebarScale);
        int drawH = Math.round(sidebarH * sidebarScale);
        Minecraft mc = Minecraft.getInstance();
        // Counts as fire flight only when flying outside creative and spectator and not standing
        // on the ground.
        boolean fireFlying = mc.player.getAbilities().flying && !mc.player.isCreative()
                && !mc.player.isSpectator() && !mc.player.onGround();
        // Visibility is left to FireFlightMath, given whether fire mastery and mayfly are both
        // present, the flight flag, the current thruster value, and 100f.
        boolean showThruster = FireFlightMath.shouldShowThrusterBar(
                ClientCampaignState.get().hasMastery(com.welrato.trusting.data.ElementType.FIRE)
                        && mc.player.getAbilities().mayfly,
                fireFlying,
                FireFlightAnimationState.thruster(),
                100f);
        // Keeps room under the sidebar for the thruster bar, which is drawn drawH + 4 below the
        // anchor.
        int bottomReserve = showThruster ? 18 : 4;
        // Default x puts the right edge 6 px from the screen edge, then clamps to [2, screenW -
        // drawW - 2]; the Math.max keeps that upper bound from falling under 2 on a screen
        // narrower than the sidebar. Example: screenW 427, drawW 124, offset 0 gives 297, inside
        // the 2..301 range.
        int anchorX = Mth.clamp(screenW - drawW - 6 + offsetX, 2, Math.max(2, screenW - drawW - 2));
        // Default y centers the sidebar and shifts it down 24. Example: screenH 240, drawH 74
        // gives 83 + 24 = 107, under the 240 - 74 - 4 = 162 limit.
        int anchorY = Mth.clamp((screenH - drawH) / 2 + 24 + offsetY, 4, Math.max(4, screenH - drawH - bottomReserve));

        int elemColor = hudColorFor(active);
        // Everything until the matching popPose below uses sidebar-local coordinates scaled by
        // HUD_SCALE.
        graphics.pose().pushPose();
        graphics.pose().translate(anchorX, anchorY, 0f);
        graphics.pose().scale(sidebarScale, sidebarScale, 1f);
        boolean flowActive = data.isFlowStateActive();
        graphics.fill(0, 0, SIDEBAR_W, sidebarH, 0x990D1017);
        if (flowActive) {
            // Pulse swings between 0.3 and 1.0 over a 1.2-second cycle, so the gold outline's
            // alpha runs from (int)(0.3*220) = 66 up to 220.
            float pulse = 0.65f + 0.35f * Mth.sin((System.currentTimeMillis() % 1200L) / 1200f * Mth.TWO_PI);
            int glowAlpha = (int) (pulse * 220) << 24;
            int flowGold = glowAlpha | 0xFBBF24;
            graphics.renderOutline(-1, -1, SIDEBAR_W + 2, sidebarH + 2, flowGold);
            graphics.fill(0, 0, SIDEBAR_W, 1, flowGold);
        }
        // A 2-px stripe on the right edge in the active element's color.
        graphics.fill(SIDEBAR_W - 2, 0, SIDEBAR_W, sidebarH, elemColor);

        String elemName = net.minecraft.network.chat.Component.translatable(active.getTranslationKey())
                .getString().toUpperCase(Locale.ROOT);
        graphics.drawString(font, elemName, 5, 4, elemColor, true);

        // Key names for cycling elements and opening the codex, each cut to three characters,
        // right-aligned 5 px from the sidebar edge.
        String cycleHint = "[" + shortKeyLabel(ClientKeybinds.KEY_CYCLE_ELEMENT) + "] [" +
                shortKeyLabel(ClientKeybinds.KEY_CODEX) + "]";
        int hintW = font.width(cycleHint);
        graphics.drawString(font, cycleHint, SIDEBAR_W - 5 - hintW, 4, flowActive ? 0xFFFDE047 : 0xFF9CA3AF, false);

        for (int i = 0; i < WHEEL_ELEMENTS.size(); i++) {
            ElementType elem = WHEEL_ELEMENTS.get(i);
            int px = 5 + i * 23;
            // Pip color: the active element uses its own color, other owned elements a translucent
            // white, and unowned ones a dim grey; mastered elements also get a small gold notch
            // just above the pip.
            int pipColor = elem == active ? hudColorFor(elem)
                    : data.hasElement(elem) ? 0xBBFFFFFF : 0x443B4252;
            graphics.fill(px, 14, px + 22, 16, pipColor);
            if (data.hasMastery(elem)) {
                graphics.fill(px + 9, 12, px + 13, 14, 0xFFFACC15);
            }
        }

        int focus = data.getFocus();
        // Low focus turns the bar red when focus cannot pay the active element's primary cost, and
        // also while a deny pulse is running.
        int minCost = active.isCastable() ? active.getPrimaryCost() : 0;
        boolean lowFocus = (active.isCastable() && focus < minCost) || ClientCampaignState.getDenyPulseTicks() > 0;
        int barX = 5;
        int barY = 20;
        int barW = SIDEBAR_W - 10;
        int barH = 6;
        graphics.fill(barX, barY, barX + barW, barY + barH, 0xCC161B26);
        // Fill is proportional to focus: half of MAX_FOCUS fills 57 of the 114-px bar. Zero focus
        // draws no fill, only the dark track.
        int fillW = (int) (barW * (focus / (float) PlayerCampaignData.MAX_FOCUS));
        if (fillW > 0) {
            int barColor = lowFocus ? 0xFFE04848 : elemColor;
            graphics.fill(barX, barY, barX + fillW, barY + barH, barColor);
        }
        String focusText = focus + "/" + PlayerCampaignData.MAX_FOCUS;
        float fScale = 0.7f;
        // The text is measured at 0.7 scale so its right edge lands 5 px from the sidebar edge
        // after scaling.
        int fwScaled = Math.round(font.width(focusText) * fScale);
        graphics.pose().pushPose();
        graphics.pose().translate(SIDEBAR_W - 5 - fwScaled, 20f, 0f);
        graphics.pose().scale(fScale, fScale, 1f);
        graphics.drawString(font, focusText, 0, 0, lowFocus ? 0xFFFFB4B4 : 0xFFE5EAF5, false);
        graphics.pose().popPose();

        ElementType.AbilitySlot[] slots = ElementType.AbilitySlot.values();
        // Rows pair slots[i] with keys[i] and rowYs[i] by index, so these arrays must stay in
        // AbilitySlot's declaration order.
        KeyMapping[] keys = {
                ClientKeybinds.KEY_PRIMARY, ClientKeybinds.KEY_UTILITY,
                ClientKeybinds.KEY_ULTIMATE, ClientKeybinds.KEY_MASTERY
        };
        int[] rowYs = {30, 44, 58, 72};
        // The fourth row is the mastery slot and is shown only when the active element is castable
        // and mastered, matching the taller sidebar height.
        int slotLimit = showMastery ? 4 : 3;

        for (int i = 0; i < slotLimit; i++) {
            ElementType.AbilitySlot slot = slots[i];
            boolean isMasteryRow = slot == ElementType.AbilitySlot.MASTERY;
            int ry = rowYs[i];
            int rx = 5;
            int rw = SIDEBAR_W - 10;
            int rh = 12;
            int cd = data.getCooldown(active, slot);
            // At least 1 so the cooldown ratio below never divides by zero.
            int maxCd = Math.max(1, active.getCooldownTicks(slot));
            // Flow state shows a 20% discount, rounded and never under 1. For example, 25 becomes
            // 20, and costs of 0 or 1 both show as 1.
            int cost = flowActive
                    ? Math.max(1, Math.round(active.getCost(slot) * 0.8f))
                    : active.getCost(slot);
            boolean onCd = cd > 0;
            boolean hasFocus = focus >= cost;
            boolean ready = !onCd && hasFocus;
            // Only the row whose index equals the deny slot index flashes red while deny ticks
            // remain.
            boolean pulseDeny = ClientCampaignState.getDenyPulseTicks() > 0
                    && ClientCampaignState.getDenySlotIndex() == i;
            graphics.fill(rx, ry, rx + rw, ry + rh, pulseDeny ? 0x668A2222
                    : isMasteryRow ? 0x66251BF0 : 0x55161B26);
            if (isMasteryRow) {
                graphics.renderOutline(rx, ry, rw, rh, 0xAAE6B84C);
            }
            if (onCd) {
                // Veil width is the remaining share of the cooldown, capped at full width: 30 of
                // 60 ticks covers 57 of 114 px. It is kept at least 1 px while any cooldown
                // remains.
                float ratio = Math.min(1f, (float) cd / maxCd);
                int progW = Math.max(1, (int) (rw * ratio));
                // & binds tighter than |, so this keeps the gold or element RGB and replaces its
                // alpha with 0x44.
                int veilColor = (isMasteryRow ? 0xFFFACC15 : elemColor) & 0x00FFFFFF | 0x44000000;
                graphics.fill(rx, ry, rx + progW, ry + rh, veilColor);
            }
            String keyTag = "[" + shortKeyLabel(keys[i]) + "]";
            String abilityName = net.minecraft.network.chat.Component.translatable(
                    active.getAbilityTranslationKey(slot)).getString();
            int keyColor = isMasteryRow
                    ? (ready ? 0xFFFDE047 : 0xFF9A8344)
                    : (ready ? 0xFFE8C87A : 0xFF7D889B);
            // Name color priority is grey while on cooldown, then red when focus is short, then
            // gold for mastery, otherwise white.
            int nameColor = onCd ? 0xFF8C96A8 : !hasFocus ? 0xFFFF7A7A
                    : isMasteryRow ? 0xFFFFE590 : 0xFFF3F6FB;
            graphics.pose().pushPose();
            graphics.pose().translate(rx + 2f, ry + 3f, 0f);
            // Key tag and name are drawn at 0.7 scale; the name's x of 19 is in scaled units,
            // about 13 px after scaling.
            graphics.pose().scale(0.7f, 0.7f, 1f);
            graphics.drawString(font, keyTag, 0, 0, keyColor, false);
            graphics.drawString(font, abilityName, 19, 0, nameColor, false);
            graphics.pose().popPose();
            if (onCd) {
                // Cooldown is in ticks at 20 per second, so 30 ticks shows "1.5s", right-aligned
                // inside the row.
                String cdStr = String.format(Locale.ROOT, "%.1fs", cd / 20f);
                int cdW = Math.round(font.width(cdStr) * 0.7f);
                graphics.pose().pushPose();
                graphics.pose().translate(rx + rw - 2f - cdW, ry + 3f, 0f);
                graphics.pose().scale(0.7f, 0.7f, 1f);
                graphics.drawString(font, cdStr, 0, 0, 0xFFFFFFFF, false);
                graphics.pose().popPose();
            } else if (hasFocus) {
                // A small dot in the element color marks a row that is off cooldown and
                // affordable.
                graphics.fill(rx + rw - 5, ry + 4, rx + rw - 2, ry + 7, elemColor);
            }
        }

        // Closes the sidebar transform; the thruster bar below uses screen coordinates built from
        // anchorX, anchorY, drawW and drawH.
        graphics.pose().popPose();

        if (showThruster) {
            // The bar sits 4 px under the scaled sidebar, spans its full on-screen width, and is
            // at least 5 px tall at small scales.
            int thrusterBarY = anchorY + drawH + 4;
            int thrusterBarW = drawW;
            int thrusterBarH = Math.max(5, Math.round(6 * sidebarScale));
            int trackX = anchorX + 3;
            int trackW = Math.max(1, thrusterBarW - 6);
            graphics.fill(anchorX, thrusterBarY, anchorX + thrusterBarW, thrusterBarY + thrusterBarH, 0xCC16120F);
            graphics.fill(anchorX, thrusterBarY, anchorX + 2, thrusterBarY + thrusterBarH, 0xFFFF8A24);
            // Fill width comes from FireFlightMath for a track inset 3 px from each side. The fill
            // is inset 2 px top and bottom, and a 2-px lighter cap is drawn at its left end once
            // it is wider than 2.
            int thrusterFillW = FireFlightMath.thrusterFillPixels(trackW, FireFlightAnimationState.thruster());
            if (thrusterFillW > 0) {
                graphics.fill(trackX, thrusterBarY + 2, trackX + thrusterFillW, thrusterBarY + thrusterBarH - 2, 0xFFFF9F32);
                if (thrusterFillW > 2) {
                    graphics.fill(trackX, thrusterBarY + 2, trackX + 2, thrusterBarY + thrusterBarH - 2, 0xFFFFD08A);
                }
            }
            String thrusterLabel = net.minecraft.network.chat.Component.translatable("hud.ashes.flight_thruster").getString();
            // While cooling down, it shows whole seconds rounded up (25 ticks gives ceil(1.25) =
            // 2, shown as "2s"). Otherwise it shows the thruster value rounded with a percent
            // sign.
            String value = FireFlightAnimationState.thrusterCooldown() > 0
                    ? String.format(Locale.ROOT, "%ds", (int) Math.ceil(FireFlightAnimationState.thrusterCooldown() / 20.0))
                    : String.format(Locale.ROOT, "%d%%", Math.round(FireFlightAnimationState.thruster()));
            graphics.drawString(font, value,
                    anchorX + thrusterBarW - font.width(value) - 3,
                    thrusterBarY + thrusterBarH + 1,
                    0xFFFFE1B2,
                    true);
        }
    }

    /**
     * Fixed opaque HUD color per element, used for the title, stripe, pips, focus bar, veils and
     * ready dots.
     */
    private static int hudColorFor(ElementType elem) {
        return switch (elem) {
            case FIRE -> 0xFFFF6B2B;
            case WATER -> 0xFF38BDF8;
            case EARTH -> 0xFFA88B63;
            case AIR -> 0xFFDCEEFB;
            case SKY -> 0xFFFACC15;
            case NONE -> 0xFF6B7280;
        };
    }

    /**
     * Trims, uppercases and keeps at most three characters of the bound key's display name, so a
     * name like "Left Shift" becomes "LEF".
     */
    private static String shortKeyLabel(KeyMapping mapping) {
        String raw = mapping.getTranslatedKeyMessage().getString().trim().toUpperCase(Locale.ROOT);
        if (raw.length() > 3) {
            return raw.substring(0, 3);
        }
        return raw;
    }

    /**
     * Checks act and flag conditions in a fixed order and returns the first match. If none
     * matches, it falls back to the act's own objective key.
     */
    private static Component buildLiveObjectiveComponent(net.minecraft.world.entity.player.Player player, Inventory inv, PlayerCampaignData data) {
        com.welrato.trusting.data.CampaignAct act = data.getCurrentAct();
        int lv = player.experienceLevel;
        int arm = player.getArmorValue();

        // Prologue chores: once all three are done, the text points to Orrin until the cave secret
        // is found, then to Dax.
        if (act == com.welrato.trusting.data.CampaignAct.PROLOGUE && !data.isPrologueCompleted() && data.isPrologueStarted()) {
            boolean crate = data.hasObjective("hearth_crate");
            boolean bread = data.hasObjective("hearth_bread");
            boolean lantern = data.hasObjective("hearth_lantern");
            if (crate && bread && lantern) {
                if (!data.hasObjective("hearth_cave_secret")) {
                    // Distance is shown only when an Orrin is found within the search box and is
                    // more than 6 blocks away; otherwise the plain follow text is shown.
                    OrrinNpc nearestOrrin = findNearestOrrin(player, 96.0);
                    if (nearestOrrin != null) {
                        int dist = Math.round(player.distanceTo(nearestOrrin));
                        if (dist > 6) {
                            return net.minecraft.network.chat.Component.translatable(
                                    "objective.ashes.follow_orrin_dist", dist);
                        }
                    }
                    return net.minecraft.network.chat.Component.translatable("objective.ashes.follow_orrin");
                }
                return net.minecraft.network.chat.Component.translatable("objective.ashes.speak_dax");
            }
            // Counts finished chores, e.g. crate and lantern done gives 2. Each chore passes
            // either its done or its pending text key.
            int done = (crate ? 1 : 0) + (bread ? 1 : 0) + (lantern ? 1 : 0);
            return net.minecraft.network.chat.Component.translatable("objective.ashes.hearth_chores",
                    done,
                    net.minecraft.network.chat.Component.translatable(
                            crate ? "objective.ashes.crate.done" : "objective.ashes.crate"),
                    net.minecraft.network.chat.Component.translatable(
                            bread ? "objective.ashes.bread.done" : "objective.ashes.bread"),
                    net.minecraft.network.chat.Component.translatable(
                            lantern ? "objective.ashes.lantern.done" : "objective.ashes.lantern"));
        }

        if (act == com.welrato.trusting.data.CampaignAct.PROLOGUE && !data.isPrologueStarted()) {
            return net.minecraft.network.chat.Component.translatable("objective.ashes.prologue_begin");
        }

        // Act 1 before the first citadel mission: tutorial, then the ambush, then talking to an
        // Orrin within 128 blocks, or travelling to the citadel when none is near.
        if (act == com.welrato.trusting.data.CampaignAct.ACT1_FIRE && !data.hasObjective("citadel_mission1_assigned")) {
            if (!data.hasObjective("fire_tutorial_done")) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.fire_tutorial");
            }
            if (!data.hasObjective("cinder_ambush_cleared")) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.clear_ambush");
            }
            OrrinNpc citadelOrrin = findNearestOrrin(player, 128.0);
            if (citadelOrrin != null) {
                int dist = Math.round(player.distanceTo(citadelOrrin));
                if (dist > 6) {
                    return net.minecraft.network.chat.Component.translatable(
                            "objective.ashes.speak_orrin_citadel_dist", dist);
                }
                return net.minecraft.network.chat.Component.translatable("objective.ashes.speak_orrin_citadel");
            }
            return net.minecraft.network.chat.Component.translatable("objective.ashes.travel_citadel");
        }

        if (act == com.welrato.trusting.data.CampaignAct.ACT1_FIRE && data.hasObjective("citadel_mission1_assigned") && !data.hasObjective("boss_emberwarden")) {
            int kills = data.getIslandKills("cinder_reach");
            boolean shrine = data.hasObjective("shrine_fire");
            boolean hasSeal = countItem(inv, ModItems.EMBER_SEAL.get()) > 0;
            // Gear check needs both level 5 and armor 8; level 4 with armor 10 shows the
            // requirement text with 4, 5, 10, 8.
            boolean prep = lv >= 5 && arm >= 8;
            // The pedestal step needs all four conditions; the kill count shown is capped at the 8
            // required.
            if (!prep || !shrine || kills < 8 || !hasSeal) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.ember_prep",
                        prep ? net.minecraft.network.chat.Component.translatable("objective.ashes.gear_ok")
                                : net.minecraft.network.chat.Component.translatable("objective.ashes.gear_req", lv, 5, arm, 8),
                        net.minecraft.network.chat.Component.translatable(
                                shrine ? "objective.ashes.shrine_ok" : "objective.ashes.shrine"),
                        Math.min(kills, 8),
                        net.minecraft.network.chat.Component.translatable(
                                hasSeal ? "objective.ashes.seal_ok" : "objective.ashes.seal"));
            }
            return net.minecraft.network.chat.Component.translatable("objective.ashes.cinder_pedestal");
        }

        if (act == com.welrato.trusting.data.CampaignAct.ACT2_WATER && !data.hasObjective("boss_tidecaller")) {
            int kills = data.getIslandKills("drowned_mercy");
            boolean shrine = data.hasObjective("shrine_water");
            boolean hasSeal = countItem(inv, ModItems.TIDE_SEAL.get()) > 0;
            boolean prep = lv >= 12 && arm >= 12;
            // A separate start message shows only while no progress at all exists; with all four
            // conditions met it shows the pedestal step, and anything in between shows the
            // progress text.
            if (!shrine && kills == 0 && !hasSeal && !prep) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.tide_start");
            }
            if (prep && shrine && kills >= 10 && hasSeal) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.tide_pedestal");
            }
            return net.minecraft.network.chat.Component.translatable("objective.ashes.tide_prep",
                    prep ? net.minecraft.network.chat.Component.translatable("objective.ashes.gear_ok")
                            : net.minecraft.network.chat.Component.translatable("objective.ashes.gear_req", lv, 12, arm, 12),
                    net.minecraft.network.chat.Component.translatable(
                            shrine ? "objective.ashes.shrine_ok" : "objective.ashes.shrine"),
                    Math.min(kills, 10),
                    net.minecraft.network.chat.Component.translatable(
                            hasSeal ? "objective.ashes.seal_ok" : "objective.ashes.seal"));
        }

        if (act == com.welrato.trusting.data.CampaignAct.ACT2_EARTH && !data.hasObjective("boss_stonebreaker")) {
            int kills = data.getIslandKills("hollowstone");
            boolean shrine = data.hasObjective("shrine_earth");
            boolean hasSeal = countItem(inv, ModItems.QUAKE_SEAL.get()) > 0;
            // Same pattern as the water act, with level 18, armor 15 and 10 kills required.
            boolean prep = lv >= 18 && arm >= 15;
            if (!shrine && kills == 0 && !hasSeal && !prep) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.quake_start");
            }
            if (prep && shrine && kills >= 10 && hasSeal) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.quake_pedestal");
            }
            return net.minecraft.network.chat.Component.translatable("objective.ashes.quake_prep",
                    prep ? net.minecraft.network.chat.Component.translatable("objective.ashes.gear_ok")
                            : net.minecraft.network.chat.Component.translatable("objective.ashes.gear_req", lv, 18, arm, 15),
                    net.minecraft.network.chat.Component.translatable(
                            shrine ? "objective.ashes.shrine_ok" : "objective.ashes.shrine"),
                    Math.min(kills, 10),
                    net.minecraft.network.chat.Component.translatable(
                            hasSeal ? "objective.ashes.seal_ok" : "objective.ashes.seal"));
        }

        if (act == com.welrato.trusting.data.CampaignAct.ACT3_AIR && !data.hasObjective("boss_galewraith")) {
            int kills = data.getIslandKills("windless_heights");
            // Either confession flag counts, so this step is done if one of the two is set.
            boolean sera = data.hasObjective("sera_confession_done") || data.hasObjective("sera_confession");
            boolean hasSeal = countItem(inv, ModItems.TEMPEST_SEAL.get()) > 0;
            // Same pattern again with level 24, armor 16 and 12 kills.
            boolean prep = lv >= 24 && arm >= 16;
            if (!sera && kills == 0 && !hasSeal && !prep) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.tempest_start");
            }
            if (prep && sera && kills >= 12 && hasSeal) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.tempest_pedestal");
            }
            return net.minecraft.network.chat.Component.translatable("objective.ashes.tempest_prep",
                    prep ? net.minecraft.network.chat.Component.translatable("objective.ashes.gear_ok")
                            : net.minecraft.network.chat.Component.translatable("objective.ashes.gear_req", lv, 24, arm, 16),
                    net.minecraft.network.chat.Component.translatable(
                            sera ? "objective.ashes.sera_ok" : "objective.ashes.sera"),
                    Math.min(kills, 12),
                    net.minecraft.network.chat.Component.translatable(
                            hasSeal ? "objective.ashes.seal_ok" : "objective.ashes.seal"));
        }

        // The sky act goes in order: Orrin's debrief, then waking the altar until SKY is owned,
        // then the crown step showing the current level.
        if (act == com.welrato.trusting.data.CampaignAct.ACT4_SKY) {
            if (!data.hasObjective("citadel_post_air_debrief")) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.citadel_orrin_debrief");
            }
            if (!data.hasElement(com.welrato.trusting.data.ElementType.SKY)) {
                return net.minecraft.network.chat.Component.translatable("objective.ashes.awaken_sky_altar");
            }
            return net.minecraft.network.chat.Component.translatable("objective.ashes.crown_prep", lv);
        }

        // After the story, the text shows how many elements are unlocked.
        if (act.isPostStory()) {
            return net.minecraft.network.chat.Component.translatable("objective.ashes.epilogue_live",
                    data.getUnlockedElements().size());
        }

        return net.minecraft.network.chat.Component.translatable(act.getObjectiveTranslationKey());
    }

    /**
     * Searches a box that grows the player's bounding box by radius on every side, so the corners
     * reach past radius. It returns the entity closest by squared distance, or null when the box
     * holds none.
     */
    private static OrrinNpc findNearestOrrin(net.minecraft.world.entity.player.Player player, double radius) {
        return player.level().getEntitiesOfClass(OrrinNpc.class, player.getBoundingBox().inflate(radius))
                .stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }

    /**
     * Adds up stack sizes of the target item across every slot the container reports. Callers here
     * only test whether the total is above zero.
     */
    private static int countItem(Inventory inv, Item target) {
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(target)) {
                total += stack.getCount();
            }
        }
        return total;
    }
}
