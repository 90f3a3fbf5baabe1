// Stand-in for the host's ConfirmExperimentalFeaturesScreen: only what the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

public class ConfirmExperimentalFeaturesScreen extends Screen {
}
