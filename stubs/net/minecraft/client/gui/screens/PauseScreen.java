// Stand-in for the host's PauseScreen: only what the mod uses.
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
}
