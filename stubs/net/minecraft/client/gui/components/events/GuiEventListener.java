// Stand-in for the host's GuiEventListener: only what the mod uses.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
