// Stand-in for the host's ConfirmScreen: a question whose Yes and No answer the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    public Component getNarrationMessage() {
        return title.copy().append(Component.literal(" ")).append(message);
    }

    @Override
    protected void init() {
        // Both buttons keep the builder's 0,0 bounds, so a click there answers Yes. The host
        // places them apart.
        addRenderableWidget(Button.builder(Component.translatable("gui.yes"), b -> callback.accept(true)).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.no"), b -> callback.accept(false)).build());
    }
}
