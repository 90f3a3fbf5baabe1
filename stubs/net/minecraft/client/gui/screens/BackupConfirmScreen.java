// Stand-in for the host's BackupConfirmScreen: only what the mod uses.
package net.minecraft.client.gui.screens;

public class BackupConfirmScreen extends Screen {
}
