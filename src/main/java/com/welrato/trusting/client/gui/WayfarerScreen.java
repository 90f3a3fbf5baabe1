/*
 * Builds and draws a travel menu for the isles. When the screen is built or rebuilt, init reads
 * the client's campaign data. It lays out one button per isle in a fixed order inside a centred
 * panel and disables the locked ones. It then adds the overworld, Boss Rush and close buttons.
 * Each render redraws the panel and counts unlocked isles from the rows saved by init. It draws
 * the widgets, puts a lock icon over each locked row and shows a red requirement tooltip while a
 * locked row is hovered. Travel buttons send a teleport packet to the server and then close the
 * screen, and closing through this class's onClose first sends a close-dialogue packet.
 */
package com.welrato.trusting.client.gui;

import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.C2STeleportIslePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Travel menu: click an isle to teleport there. */
public class WayfarerScreen extends Screen {

    /**
     * Fixed top-to-bottom order of the isle rows; its length is also the total shown in the header
     * count.
     */
    private static final FloatingIslesDimension.IsleId[] ISLE_ORDER = {
            FloatingIslesDimension.IsleId.HEARTH_VILLAGE,
            FloatingIslesDimension.IsleId.REBEL_CITADEL,
            FloatingIslesDimension.IsleId.CINDER_REACH,
            FloatingIslesDimension.IsleId.DROWNED_MERCY,
            FloatingIslesDimension.IsleId.HOLLOWSTONE,
            FloatingIslesDimension.IsleId.WINDLESS_HEIGHTS,
            FloatingIslesDimension.IsleId.CROWN_OF_SKY};

    /**
     * Keeps each row's button, its unlock flag and its tooltip, so render can draw lock icons and
     * hit-test rows without asking the campaign data again.
     */
    private record IsleRow(
            FloatingIslesDimension.IsleId isle, Button button, boolean unlocked, Component tooltip) {}

    /**
     * Filled by init and read by render; cleared at the start of init because init can run again
     * on the same screen (for example after a resize), and stale rows would point at buttons that
     * no longer exist.
     */
    private final List<IsleRow> isleRows = new ArrayList<>();

    /**
     * Caps the panel at 340 pixels wide but keeps a 10 pixel margin on each side in narrow
     * windows, e.g. a window 300 wide gives a 280 wide panel.
     */
    private int panelWidth() {
        return Math.min(340, this.width - 20);
    }

    /**
     * Same rule for height: at most 244, otherwise window height minus an 8 pixel margin on each
     * side.
     */
    private int panelHeight() {
        return Math.min(244, this.height - 16);
    }

    public WayfarerScreen() {
        super(Component.translatable("waystone.ashes.title"));
    }

    @Override
    protected void init() {
        super.init();
        isleRows.clear();
        PlayerCampaignData data = ClientCampaignState.get();
        int pw = panelWidth();
        int ph = panelHeight();
        // Centres the panel, e.g. a window 480 wide with pw 340 gives px 70; render repeats this
        // maths so both agree.
        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;
        int listX = px + 14;
        int listW = pw - 28;
        // The rows start 38 pixels below the panel top, under the title (py+7), the divider
        // (py+20) and the count line (py+25). With 19-tall buttons every 22 pixels, the seventh
        // row ends at py+189, above the bottom button at py+218 when ph is 244.
        int rowY = py + 38;
        int rowStep = 22;
        for (FloatingIslesDimension.IsleId isle : ISLE_ORDER) {
            boolean unlocked = FloatingIslesDimension.isIsleUnlocked(isle, data);
            Component isleName = Component.translatable(isle.getTranslationKey());
            Component label = unlocked
                    ? Component.translatable("waystone.ashes.travel", isleName)
                    : Component.translatable("waystone.ashes.locked_entry", isleName)
                            .withStyle(ChatFormatting.DARK_GRAY);
            Component reqTooltip = unlocked
                    ? Component.translatable("waystone.ashes.unlocked_hint", isleName).withStyle(ChatFormatting.GRAY)
                    : Component.translatable(FloatingIslesDimension.getIsleLockRequirementKey(isle, data))
                            .withStyle(ChatFormatting.RED);
            Button btn = Button.builder(
                            label,
                            b -> {
                                // The callback refuses locked isles on its own, so a press on a
                                // locked row can never send a teleport request.
                                if (!unlocked) {
                                    return;
                                }
                                // The server receives only the isle's id and does the teleport;
                                // the screen then closes through onClose, which also sends the
                                // close-dialogue packet.
                                ModNetwork.sendToServer(new C2STeleportIslePacket(isle.getId()));
                                onClose();
                            })
                    .bounds(listX, rowY, listW, 19)
                    .build();
            // An inactive button is drawn greyed out and takes no clicks.
            btn.active = unlocked;
            addRenderableWidget(btn);
            isleRows.add(new IsleRow(isle, btn, unlocked, reqTooltip));
            rowY += rowStep;
        }
        // Boss Rush mode applies once the ending objective is recorded or the current act counts
        // as post-story; it splits the bottom row into two buttons.
        boolean bossRush =
                data.hasObjective("ending_reached") || data.getCurrentAct().isPostStory();
        int bottomY = py + ph - 26;
        if (bossRush) {
            // Splits the list width around a 6 pixel gap, e.g. listW 312 gives halfW 153, so the
            // right button starts at listX+159 and is 153 wide.
            int halfW = (listW - 6) / 2;
            addRenderableWidget(Button.builder(
                            Component.translatable("waystone.ashes.overworld_short"),
                            b -> {
                                ModNetwork.sendToServer(new C2STeleportIslePacket("overworld"));
                                onClose();
                            })
                    .bounds(listX, bottomY, halfW, 19)
                    .build());
            addRenderableWidget(Button.builder(
                            Component.translatable("waystone.ashes.boss_rush"),
                            b -> {
                                ModNetwork.sendToServer(new C2STeleportIslePacket("boss_rush"));
                                // The teleport's handler ends the dialogue session itself; the close
                                // packet of onClose() would clear the Boss Rush menu it opens.
                                super.onClose();
                            })
                    .bounds(listX + halfW + 6, bottomY, listW - halfW - 6, 19)
                    .build());
        } else {
            addRenderableWidget(Button.builder(
                            Component.translatable("waystone.ashes.overworld"),
                            b -> {
                                ModNetwork.sendToServer(new C2STeleportIslePacket("overworld"));
                                onClose();
                            })
                    .bounds(listX, bottomY, listW, 19)
                    .build());
        }
        // Small 16x16 close button inset in the panel's top-right corner, under the title divider
        // height.
        addRenderableWidget(Button.builder(Component.translatable("screen.ashes.codex.close"), b -> onClose())
                .bounds(px + pw - 22, py + 4, 16, 16)
                .build());
    }

    /**
     * Returning false keeps the game running behind the menu instead of pausing it.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is routed through this class's onClose, so the server always gets the
        // close-dialogue packet when the player backs out.
        if (keyCode == com.mojang.blaze3d.platform.InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Every close path goes through here except the Boss Rush button, which calls the parent's
     * onClose directly.
     */
    @Override
    public void onClose() {
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        super.onClose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with a translucent vertical gradient over the whole
        // window.
        graphics.fillGradient(0, 0, this.width, this.height, 0xA405070B, 0xC8090C12);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);

        int pw = panelWidth();
        int ph = panelHeight();
        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;
        // Panel body, gold outline and a one-pixel divider under the title at py+20.
        graphics.fill(px, py, px + pw, py + ph, 0xEE0B0E14);
        graphics.renderOutline(px, py, pw, ph, 0xFFE6B84C);
        graphics.fill(px + 1, py + 20, px + pw - 1, py + 21, 0x55E6B84C);
        graphics.drawString(this.font, Component.translatable("waystone.ashes.title"), px + 10, py + 7, 0xFFE6B84C, true);
        // Read fresh each frame, but used only in the tooltip condition below.
        PlayerCampaignData data = ClientCampaignState.get();
        // Counts the unlock flags captured by init, so an isle unlocked while the menu is open is
        // not counted until init runs again.
        int unlockedCount = 0;
        for (IsleRow row : isleRows) {
            if (row.unlocked()) {
                unlockedCount++;
            }
        }
        graphics.drawString(this.font,
                Component.translatable("waystone.ashes.header_count", unlockedCount, ISLE_ORDER.length),
                px + 14, py + 25, 0xFF9CA3AF, false);

        // Widgets are drawn here by hand after the custom background and panel, and the lock icons
        // come after them so they sit on top of the buttons.
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
        IsleRow hoveredRow = null;
        for (IsleRow row : isleRows) {
            Button b = row.button();
            if (!row.unlocked()) {
                // Places the 8x10 icon near the button's left edge, inset 7 across and 4 down.
                drawLockIcon(graphics, b.getX() + 7, b.getY() + 4);
            }
            // Inclusive bounds check; rows never overlap (22 pixel step, 19 pixel height), so at
            // most one row matches.
            if (mouseX >= b.getX()
                    && mouseX <= b.getX() + b.getWidth()
                    && mouseY >= b.getY()
                    && mouseY <= b.getY() + b.getHeight()) {
                hoveredRow = row;
            }
        }
        // Taken together, the outer and inner checks show the tooltip only when the hovered row is
        // locked; hovering an unlocked row shows nothing.
        if (hoveredRow != null && (!hoveredRow.unlocked() || !data.hasObjective("ending_reached"))) {
            if (!hoveredRow.unlocked()) {
                graphics.renderTooltip(this.font, hoveredRow.tooltip(), mouseX, mouseY);
            }
        }
    }

    /**
     * Draws a small padlock: a shackle of three thin fills over the top four rows, then a six-row
     * body with an outline and a 2x2 keyhole.
     */
    private static void drawLockIcon(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 2, y, x + 6, y + 1, 0xFF9CA3AF);
        graphics.fill(x + 1, y + 1, x + 2, y + 4, 0xFF9CA3AF);
        graphics.fill(x + 6, y + 1, x + 7, y + 4, 0xFF9CA3AF);
        graphics.fill(x, y + 4, x + 8, y + 10, 0xFF6B7280);
        graphics.renderOutline(x, y + 4, 8, 6, 0xFFD1D5DB);
        graphics.fill(x + 3, y + 6, x + 5, y + 8, 0xFF1F2937);
    }
}
