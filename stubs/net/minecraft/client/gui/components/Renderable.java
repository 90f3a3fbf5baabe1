// Stand-in for the host's Renderable: only what the mod uses.
package net.minecraft.client.gui.components;

public interface Renderable {
}
