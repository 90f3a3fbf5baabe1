// Stand-in for the host's GuiGraphics: only what the mod uses.
package net.minecraft.client.gui;

public class GuiGraphics {
}
