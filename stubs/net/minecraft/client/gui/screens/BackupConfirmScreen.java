// Stand-in for the host's BackupConfirmScreen: only what the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class BackupConfirmScreen extends Screen {

    /**
     * Takes only a title here; the host's constructor also takes the answer listener and a
     * description.
     */
    public BackupConfirmScreen(Component title) {
        super(title);
    }
}
