// Stand-in for the host's ConfirmScreen: only what the mod uses.
package net.minecraft.client.gui.screens;

public class ConfirmScreen extends Screen {
}
