// Stand-in for the host's ConfirmScreen: only what the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {

    public ConfirmScreen(Component title) {
        super(title);
    }
}
