// Stand-in for the host's CreativeModeInventoryScreen: opening it builds every creative tab's contents.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeInventoryScreen extends Screen {
    public CreativeModeInventoryScreen(LocalPlayer player, boolean hasPermissions) {
        super(Component.translatable("container.creative"));
        // Rebuilds every tab each time a screen is made. The host rebuilds only when its display
        // parameters change.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(hasPermissions, RegistryAccess.SHARED));
        }
    }
}
