/*
 * Builds the client-side codex screen from the player's campaign data in ClientCampaignState,
 * rereading it every frame and tick rather than caching it. The constructor picks the starting
 * element and tab, and init lays out the tab row and buttons. The button callbacks change the
 * selected element and active tab, and render reads those to draw the element page, the combo list
 * or the post-story goals. One helper recomputes the equip button's label and enabled state after
 * each tab click and each tick. Equipping sends a packet to the server and changes no local state.
 */
package com.welrato.trusting.client.gui;

import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.client.ClientKeybinds;
import com.welrato.trusting.config.AshesCommonConfig;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.network.C2SSelectElementPacket;
import com.welrato.trusting.network.ModNetwork;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public class AwakenedMenuScreen extends Screen {
    /**
     * Fixed order of the five element tabs; index i places a tab at rightX + i * (tabW + 3), and
     * the combo tab is placed as if it were a sixth entry.
     */
    private static final List<ElementType> ELEMENTS = List.of(
            ElementType.FIRE,
            ElementType.WATER,
            ElementType.EARTH,
            ElementType.AIR,
            ElementType.SKY
    );

    /**
     * Which page the right column shows; render, the equip action and the equip button's
     * visibility all branch on it.
     */
    private enum RightTab {
        ELEMENT,
        COMBOS,
        GOALS
    }

    /**
     * Element shown on the ELEMENT page; stays FIRE unless the active element is castable when the
     * screen opens.
     */
    private ElementType selectedElement = ElementType.FIRE;
    private RightTab activeTab = RightTab.ELEMENT;
    private Button equipButton;

    /**
     * Reads campaign state once to seed the initial selection; opening during the EPILOGUE act or
     * any post-story act starts on the goals page instead of the element page.
     */
    public AwakenedMenuScreen() {
        super(Component.translatable("screen.ashes.codex.title"));
        PlayerCampaignData data = ClientCampaignState.get();
        ElementType active = data.getActiveElement();
        if (active.isCastable()) {
            selectedElement = active;
        }
        if (data.getCurrentAct() == CampaignAct.EPILOGUE || data.getCurrentAct().isPostStory()) {
            activeTab = RightTab.GOALS;
        }
    }

    /**
     * Caps the panel at 416 wide and otherwise keeps a 7 px margin on each side, e.g. a 300-wide
     * window gives 286.
     */
    private int panelWidth() {
        return Math.min(416, this.width - 14);
    }

    /**
     * Caps the panel at 258 high and otherwise keeps a 5 px margin above and below.
     */
    private int panelHeight() {
        return Math.min(258, this.height - 10);
    }

    @Override
    protected void init() {
        super.init();
        PlayerCampaignData data = ClientCampaignState.get();
        boolean postStory = data.getCurrentAct().isPostStory();
        int pw = panelWidth();
        int ph = panelHeight();
        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;
        // The right column starts 162 px into the panel, just past the divider drawn at 156 in
        // render, and ends 8 px before the panel's right edge.
        int rightX = px + 162;
        int rightW = pw - 170;
        // The goals tab exists only after the story, so the row splits into seven slots instead of
        // six, each at least 24 wide with 3 px gaps; with a 416 panel rightW is 246, six slots
        // give (246 - 15) / 6 = 38 and seven give (246 - 18) / 7 = 32.
        int tabCount = postStory ? 7 : 6;
        int tabW = Math.max(24, (rightW - (tabCount - 1) * 3) / tabCount);
        int tabY = py + 24;

        for (int i = 0; i < ELEMENTS.size(); i++) {
            ElementType elem = ELEMENTS.get(i);
            int tx = rightX + i * (tabW + 3);
            // Each element tab switches to the ELEMENT page and refreshes the equip button at
            // once, so its label matches the new selection without waiting for the next tick.
            this.addRenderableWidget(Button.builder(Component.translatable(elem.getTranslationKey()), b -> {
                activeTab = RightTab.ELEMENT;
                selectedElement = elem;
                refreshEquipButtonState();
            }).bounds(tx, tabY, tabW, 18).build());
        }

        // The combo tab takes slot 5; before the story ends it stretches to the column's right
        // edge to absorb rounding, e.g. 246 - 205 = 41 wide instead of 38.
        int comboX = rightX + 5 * (tabW + 3);
        int comboW = postStory ? tabW : Math.max(tabW, rightX + rightW - comboX);
        this.addRenderableWidget(Button.builder(Component.translatable("screen.ashes.codex.combos_tab"), b -> {
            activeTab = RightTab.COMBOS;
            refreshEquipButtonState();
        }).bounds(comboX, tabY, comboW, 18).build());

        if (postStory) {
            // The goals tab fills the rest of the row; with 32-wide slots it starts 210 px into
            // the column and is 36 wide.
            int goalsX = comboX + comboW + 3;
            this.addRenderableWidget(Button.builder(Component.translatable("screen.ashes.codex.goals_tab"), b -> {
                activeTab = RightTab.GOALS;
                refreshEquipButtonState();
            }).bounds(goalsX, tabY, Math.max(tabW, rightX + rightW - goalsX), 18).build());
        }

        // The click is ignored off the ELEMENT page or for an element the client does not hold;
        // otherwise it only sends a request, and the label changes once ClientCampaignState
        // reports the new active element.
        equipButton = Button.builder(Component.translatable("screen.ashes.codex.equip"), b -> {
            if (activeTab != RightTab.ELEMENT) {
                return;
            }
            if (ClientCampaignState.get().hasElement(selectedElement)) {
                ModNetwork.sendToServer(new C2SSelectElementPacket(selectedElement));
            }
        }).bounds(rightX + rightW - 96, py + ph - 26, 96, 18).build();
        this.addRenderableWidget(equipButton);

        this.addRenderableWidget(Button.builder(Component.translatable("screen.ashes.codex.close"), b -> this.onClose())
                .bounds(px + pw - 22, py + 4, 16, 16)
                .build());

        // Sets the equip button for the initial selection before the first frame is drawn.
        refreshEquipButtonState();
    }

    /**
     * Hides the button off the ELEMENT page, enables it only for an unlocked element that is not
     * already active, and labels it active, equip or locked in that order of priority; it returns
     * early while the button has not been created.
     */
    private void refreshEquipButtonState() {
        if (equipButton == null) {
            return;
        }
        PlayerCampaignData data = ClientCampaignState.get();
        boolean unlocked = data.hasElement(selectedElement);
        boolean isActive = data.getActiveElement() == selectedElement;
        equipButton.visible = activeTab == RightTab.ELEMENT;
        equipButton.active = unlocked && !isActive;
        equipButton.setMessage(Component.translatable(
                isActive ? "screen.ashes.codex.active_badge"
                        : unlocked ? "screen.ashes.codex.equip"
                        : "screen.ashes.codex.locked_badge"));
    }

    @Override
    public void tick() {
        super.tick();
        // Rechecked each tick so that a change in the active or unlocked elements shows up without
        // reopening the screen.
        refreshEquipButtonState();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape, the M key and the codex keybind all close the screen, and returning true stops
        // the key from reaching the default handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_M || ClientKeybinds.KEY_CODEX.matches(keyCode, scanCode)) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen instead of pausing a
        // single-player world.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with a translucent dark vertical gradient over the whole
        // window.
        graphics.fillGradient(0, 0, this.width, this.height, 0xA405070B, 0xCC090C12);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn here, and widgets are drawn by the loop at the end instead of
        // through super.render, so they appear on top of the panel.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        PlayerCampaignData data = ClientCampaignState.get();
        int pw = panelWidth();
        int ph = panelHeight();
        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;

        // Panel layout: a gold outline, a header rule 20 px down, and a vertical rule at 156 px
        // between the 144-wide overview column and the codex column.
        graphics.fill(px, py, px + pw, py + ph, 0xF00B0E14);
        graphics.renderOutline(px, py, pw, ph, 0xFFE6B84C);
        graphics.fill(px + 1, py + 20, px + pw - 1, py + 21, 0x55E6B84C);
        graphics.fill(px + 156, py + 22, px + 157, py + ph - 6, 0x44E6B84C);

        graphics.drawString(this.font, Component.translatable("screen.ashes.codex.title"), px + 10, py + 7, 0xFFE6B84C, true);
        renderLeftOverview(graphics, data, px + 8, py + 26, 144);
        // Codex content starts at py + 47, below the tab row spanning py + 24 to py + 42, and gets
        // ph - 78 of height, e.g. 180 on a full 258 panel.
        renderRightCodex(graphics, data, px + 162, py + 47, pw - 170, ph - 78);

        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderLeftOverview(GuiGraphics graphics, PlayerCampaignData data, int x, int y, int w) {
        // The alternate persona label shows only while the prologue has started and is not yet
        // completed; before and after that the awakened label is used.
        boolean isPrologue = data.isPrologueStarted()
                && data.getCurrentAct() == CampaignAct.PROLOGUE
                && !data.isPrologueCompleted();
        Component persona = Component.translatable(isPrologue
                ? "screen.ashes.codex.persona.ren"
                : "screen.ashes.codex.persona.awakened");
        graphics.drawString(this.font, persona, x, y, 0xFFFFCF70, true);
        y += 12;

        // An unstarted prologue shows a placeholder act name and, below it, the begin objective
        // instead of the act's own texts.
        String shownAct = (data.getCurrentAct() == CampaignAct.PROLOGUE && !data.isPrologueStarted())
                ? Component.translatable("screen.ashes.codex.act.unstarted").getString()
                : data.getCurrentAct().getDisplayName();
        graphics.drawString(this.font, Component.literal(shownAct), x, y, 0xFFF3F6FB, false);
        y += 11;

        // After the story the objective is a live line filled with the number of unlocked
        // elements; otherwise it comes from the act's translation key.
        Component objectiveComp = (data.getCurrentAct() == CampaignAct.PROLOGUE && !data.isPrologueStarted())
                ? Component.translatable("objective.ashes.prologue_begin")
                : data.getCurrentAct().isPostStory()
                ? Component.translatable("objective.ashes.epilogue_live", data.getUnlockedElements().size())
                : Component.translatable(data.getCurrentAct().getObjectiveTranslationKey());
        // Wrapped to the column width and capped at two lines, so the rows below move by at most
        // 20 px.
        List<FormattedCharSequence> objLines = this.font.split(objectiveComp, w);
        for (int i = 0; i < Math.min(2, objLines.size()); i++) {
            graphics.drawString(this.font, objLines.get(i), x, y, 0xFF9CA3AF, false);
            y += 10;
        }
        y += 4;

        int focus = data.getFocus();
        double regen = AshesCommonConfig.FOCUS_REGEN_PER_SECOND.get();
        // Regen is formatted with Locale.ROOT, so the decimal separator is always a dot, e.g. 2.5
        // rather than 2,5.
        graphics.drawString(this.font,
                Component.translatable("screen.ashes.codex.focus", focus, PlayerCampaignData.MAX_FOCUS, String.format(Locale.ROOT, "%.1f", regen)),
                x, y, 0xFFE8C87A, false);
        y += 11;

        graphics.fill(x, y, x + w, y + 6, 0xCC161B26);
        // Bar width scales with focus over MAX_FOCUS and truncates toward zero; in the 144 px
        // column half focus fills 72 px, and a tiny fraction becomes 0, which the check below
        // skips.
        int fill = (int) (w * (focus / (float) PlayerCampaignData.MAX_FOCUS));
        // Uses the active element's colour, or gold when no castable element is active.
        int barCol = data.getActiveElement().isCastable() ? data.getActiveElement().getColorHex() : 0xFFE6B84C;
        if (fill > 0) {
            graphics.fill(x, y, x + fill, y + 6, barCol);
        }
        y += 12;

        // Seals count the four boss objectives, from 0 to 4; the goals page repeats the same sum
        // as its guardian count.
        int seals = (data.hasObjective("boss_emberwarden") ? 1 : 0)
                + (data.hasObjective("boss_tidecaller") ? 1 : 0)
                + (data.hasObjective("boss_stonebreaker") ? 1 : 0)
                + (data.hasObjective("boss_galewraith") ? 1 : 0);
        int trust = data.getTrustScore();
        // Tiers by threshold are 10 and above, 6 to 9, 3 to 5, and below 3; e.g. a score of 7
        // reads Trusted.
        String trustTier = trust >= 10 ? "Sworn Ally" : trust >= 6 ? "Trusted" : trust >= 3 ? "Warming" : "Guarded";
        graphics.drawString(this.font, Component.translatable("screen.ashes.codex.trust", trust, trustTier), x, y, 0xFFF3F6FB, false);
        y += 12;
        graphics.drawString(this.font, Component.translatable("screen.ashes.codex.seals", seals), x, y, 0xFFF3F6FB, false);
        y += 12;
        graphics.drawString(this.font, Component.translatable("screen.ashes.codex.kills", data.getTotalAshboundKilled()), x, y, 0xFFF3F6FB, false);
        y += 14;

        boolean flow = data.isFlowStateActive();
        // Fill, outline and title colour switch together between the active and idle states, and
        // the hint line is drawn in both.
        graphics.fill(x, y, x + w, y + 26, flow ? 0x5512383D : 0x55141822);
        graphics.renderOutline(x, y, w, 26, flow ? 0xFF38BDF8 : 0xFF3B4252);
        graphics.drawString(this.font,
                Component.translatable(flow ? "screen.ashes.codex.flow_active" : "screen.ashes.codex.flow_idle"),
                x + 5, y + 4, flow ? 0xFF8EE3FF : 0xFF8A94A6, false);
        graphics.drawString(this.font,
                Component.translatable("screen.ashes.codex.flow_hint"),
                x + 5, y + 14, 0xFF9CA3AF, false);
    }

    private void renderRightCodex(GuiGraphics graphics, PlayerCampaignData data, int x, int y, int w, int h) {
        // Goals and combos return early, and any other tab falls through to the element page.
        if (activeTab == RightTab.GOALS) {
            renderPostStoryGoals(graphics, data, x, y, w);
            return;
        }
        if (activeTab == RightTab.COMBOS) {
            graphics.drawString(this.font, Component.translatable("screen.ashes.codex.combos_header"), x, y, 0xFFE6B84C, true);
            int cy = y + 13;
            String[] comboKeys = {
                    "combo.ashes.desc.firestorm",
                    "combo.ashes.desc.vaporize",
                    "combo.ashes.desc.magma",
                    "combo.ashes.desc.electro",
                    "combo.ashes.desc.quagmire",
                    "combo.ashes.desc.dust",
                    "combo.ashes.desc.tempest",
                    "combo.ashes.desc.apex"
            };
            for (String key : comboKeys) {
                // Lines are 13 px apart and drawing stops once a line would pass y + h + 18; at h
                // = 180 all eight fit, the last at y + 104, while short windows drop the tail of
                // the list.
                if (cy + 10 > y + h + 18) {
                    break;
                }
                graphics.drawString(this.font, Component.translatable(key), x, cy, 0xFFE5EAF5, false);
                cy += 13;
            }
            return;
        }

        boolean unlocked = data.hasElement(selectedElement);
        boolean mastered = data.hasMastery(selectedElement);
        boolean active = data.getActiveElement() == selectedElement;
        // Locked elements draw in grey, and the header outline turns gold once the element is
        // mastered, whatever its colour.
        int elemColor = unlocked ? selectedElement.getColorHex() : 0xFF6B7280;

        graphics.fill(x, y, x + w, y + 24, 0x66161B26);
        graphics.renderOutline(x, y, w, 24, mastered ? 0xFFE6B84C : elemColor);
        graphics.drawString(this.font, Component.translatable(selectedElement.getTranslationKey()), x + 6, y + 4, elemColor, true);

        // Priority runs mastered, active, unlocked, locked, so an active mastered element reads
        // mastered; the colour ternary below follows the same order.
        Component statusComp = Component.translatable(mastered ? "screen.ashes.codex.status_mastered"
                : active ? "screen.ashes.codex.status_active"
                : unlocked ? "screen.ashes.codex.status_unlocked"
                : "screen.ashes.codex.status_locked");
        // Measured so the status text can be right-aligned 6 px from the card's edge.
        int stW = this.font.width(statusComp);
        graphics.drawString(this.font, statusComp, x + w - 6 - stW, y + 4,
                mastered ? 0xFFFACC15 : active ? 0xFFFDE047 : unlocked ? 0xFF6EE7B7 : 0xFFF87171, true);

        // A locked element shows an unlock hint whose key is built from its serialized name and a
        // mastered one shows a subtitle; an unlocked, unmastered element shows neither.
        if (!unlocked) {
            String hintKey = "screen.ashes.codex.unlock." + selectedElement.getSerializedName();
            graphics.drawString(this.font, Component.translatable(hintKey), x + 6, y + 14, 0xFF9CA3AF, false);
        } else if (mastered) {
            graphics.drawString(this.font, Component.translatable("screen.ashes.codex.mastered_sub"), x + 6, y + 14, 0xFFE8C87A, false);
        }

        int ay = y + 28;
        // Tags pair with AbilitySlot.values() by position, so the array needs at least as many
        // entries as there are slots.
        String[] keyTags = {"[R]", "[V]", "[G]", "[X]"};
        ElementType.AbilitySlot[] slots = ElementType.AbilitySlot.values();
        for (int i = 0; i < slots.length; i++) {
            ElementType.AbilitySlot slot = slots[i];
            boolean isMasterySlot = slot == ElementType.AbilitySlot.MASTERY;
            // The mastery slot is available only once mastered, and every other slot once the
            // element is unlocked.
            boolean slotAvailable = isMasterySlot ? mastered : unlocked;

            int cost = selectedElement.getCost(slot);
            // Cooldowns are stored in game ticks at 20 per second, so 50 ticks shows as 2.5s.
            float cdSecs = selectedElement.getCooldownTicks(slot) / 20.0f;

            // Each row is 29 px tall with a 3 px gap, because ay advances by 32; the mastery row
            // gets a warm fill and gold outline when mastered and a grey outline otherwise.
            graphics.fill(x, ay, x + w, ay + 29, isMasterySlot && mastered ? 0x66241B08 : 0x55121620);
            if (isMasterySlot) {
                graphics.renderOutline(x, ay, w, 29, mastered ? 0xFFE6B84C : 0xFF4B5563);
            }

            graphics.drawString(this.font, Component.literal(keyTags[i] + " ").append(
                            Component.translatable(selectedElement.getAbilityTranslationKey(slot))),
                    x + 5, ay + 3, slotAvailable ? (isMasterySlot ? 0xFFFACC15 : 0xFFF3F6FB) : 0xFF8C96A8, true);

            String stats = String.format(Locale.ROOT, "%d Focus | %.1fs CD", cost, cdSecs);
            int stLen = this.font.width(stats);
            graphics.drawString(this.font, stats, x + w - 5 - stLen, ay + 3, 0xFFE8C87A, false);

            // A locked mastery slot names the boss that unlocks it; other slots build the key from
            // the element's serialized name and the lower-cased slot name.
            Component descComp = isMasterySlot && !mastered
                    ? Component.translatable("screen.ashes.codex.mastery_locked", Component.translatable(selectedElement.getMasteryBossKey()))
                    : Component.translatable("ability.ashes." + selectedElement.getSerializedName() + "." + slot.name().toLowerCase(Locale.ROOT) + ".desc");
            List<FormattedCharSequence> desc = this.font.split(descComp, w - 10);
            for (int d = 0; d < Math.min(2, desc.size()); d++) {
                graphics.drawString(this.font, desc.get(d), x + 5, ay + 13 + d * 8, isMasterySlot && !mastered ? 0xFF9CA3AF : 0xFF9CA3AF, false);
            }

            ay += 32;
        }
    }

    /**
     * Stacks four cards, each drawn at the y returned by the card before it.
     */
    private void renderPostStoryGoals(GuiGraphics graphics, PlayerCampaignData data, int x, int y, int w) {
        graphics.drawString(this.font, Component.translatable("screen.ashes.codex.goals_header"), x, y, 0xFFE6B84C, true);
        int cy = y + 14;

        int masteryCount = data.getMasteredCount();
        int guardiansCount = (data.hasObjective("boss_emberwarden") ? 1 : 0)
                + (data.hasObjective("boss_tidecaller") ? 1 : 0)
                + (data.hasObjective("boss_stonebreaker") ? 1 : 0)
                + (data.hasObjective("boss_galewraith") ? 1 : 0);
        int shrinesCount = (data.hasObjective("shrine_fire") ? 1 : 0)
                + (data.hasObjective("shrine_water") ? 1 : 0)
                + (data.hasObjective("shrine_earth") ? 1 : 0)
                + (data.hasObjective("shrine_sky") ? 1 : 0);
        String route = data.getStoryChoice("ending_route");
        // Any route other than the three named endings shows the generic completed label.
        String endingLabelKey = switch (route) {
            case "ending_a" -> "screen.ashes.codex.route.ending_a";
            case "ending_b" -> "screen.ashes.codex.route.ending_b";
            case "ending_c" -> "screen.ashes.codex.route.ending_c";
            default -> "screen.ashes.codex.route.complete";
        };

        // The masteries card turns green at five or more masteries and is gold below that.
        cy = drawGoalCard(graphics, x, cy, w,
                Component.translatable("screen.ashes.codex.goal.masteries.title", masteryCount),
                Component.translatable("screen.ashes.codex.goal.masteries.desc", masteryCount),
                masteryCount >= 5 ? 0xFF6EE7B7 : 0xFFE6B84C);
        cy = drawGoalCard(graphics, x, cy, w,
                Component.translatable("screen.ashes.codex.goal.rematches.title", guardiansCount),
                Component.translatable("screen.ashes.codex.goal.rematches.desc"),
                0xFF60A5FA);
        cy = drawGoalCard(graphics, x, cy, w,
                Component.translatable("screen.ashes.codex.goal.explore.title", shrinesCount, data.getTotalAshboundKilled()),
                Component.translatable("screen.ashes.codex.goal.explore.desc"),
                0xFF34D399);
        // The return value is not used because nothing is drawn after this card.
        drawGoalCard(graphics, x, cy, w,
                Component.translatable("screen.ashes.codex.goal.endings.title", Component.translatable(endingLabelKey)),
                Component.translatable("screen.ashes.codex.goal.endings.desc"),
                0xFFFBBF24);
    }

    /**
     * Card height grows with the wrapped description, clamped to one or two lines: 14 + lines * 9
     * + 4 gives 27 for zero or one line and 36 for two or more. The returned y leaves a 4 px gap,
     * e.g. a one-line card at y = 60 returns 91.
     */
    private int drawGoalCard(GuiGraphics graphics, int x, int y, int w, Component titleComp, Component descComp, int accentColor) {
        List<FormattedCharSequence> lines = this.font.split(descComp, w - 12);
        int cardH = 14 + Math.min(2, Math.max(1, lines.size())) * 9 + 4;
        graphics.fill(x, y, x + w, y + cardH, 0x66141923);
        graphics.renderOutline(x, y, w, cardH, 0x55E6B84C);
        graphics.drawString(this.font, titleComp, x + 6, y + 4, accentColor, true);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            graphics.drawString(this.font, lines.get(i), x + 6, y + 14 + i * 9, 0xFF9CA3AF, false);
        }
        return y + cardH + 4;
    }
}
