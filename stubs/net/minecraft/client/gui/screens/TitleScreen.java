// Stand-in for the host's TitleScreen: only what the mod uses.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
