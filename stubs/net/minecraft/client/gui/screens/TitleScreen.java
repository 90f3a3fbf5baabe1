// Stand-in for the host's TitleScreen: only its Singleplayer button, which runs what the host gives it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    private final Runnable singleplayer;

    public TitleScreen(Runnable singleplayer) {
        super(Component.translatable("narrator.screen.title"));
        this.singleplayer = singleplayer;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> singleplayer.run()).build());
    }
}
