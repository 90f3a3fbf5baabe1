// Stand-in for the host's ConfirmExperimentalFeaturesScreen: only what the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// The warning before a world with experimental features loads: Proceed answers true, Back false.
public class ConfirmExperimentalFeaturesScreen extends Screen {
    private final BooleanConsumer callback;

    public ConfirmExperimentalFeaturesScreen(BooleanConsumer callback) {
        super(Component.translatable("selectWorld.experimental.title"));
        this.callback = callback;
    }

    @Override
    protected void init() {
        // Both buttons share the builder's 0,0 bounds, so a click there proceeds. The host places
        // them apart.
        addRenderableWidget(Button.builder(Component.translatable("gui.proceed"), b -> callback.accept(true)).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> callback.accept(false)).build());
    }
}
