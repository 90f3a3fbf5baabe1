// Stand-in for the host's Screen: only what the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class Screen implements Renderable, GuiEventListener {
}
