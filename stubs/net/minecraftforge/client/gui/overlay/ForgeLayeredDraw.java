// Stand-in for the host's ForgeLayeredDraw: only what the mod uses.
package net.minecraftforge.client.gui.overlay;

public class ForgeLayeredDraw {
}
