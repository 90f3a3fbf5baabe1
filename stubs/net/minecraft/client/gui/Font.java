// Stand-in for the host's Font: only what the mod uses.
package net.minecraft.client.gui;

public class Font {
}
