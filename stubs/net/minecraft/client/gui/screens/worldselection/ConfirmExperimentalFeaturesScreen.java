// Stand-in for the host's ConfirmExperimentalFeaturesScreen: only what the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfirmExperimentalFeaturesScreen extends Screen {

    public ConfirmExperimentalFeaturesScreen() {
        super(Component.translatable("selectWorld.experimental.title"));
    }
}
