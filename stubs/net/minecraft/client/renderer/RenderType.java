// Stand-in for the host's RenderType: only what the mod uses.
package net.minecraft.client.renderer;

public class RenderType {
}
