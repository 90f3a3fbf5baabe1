// Stand-in for the host's BlockRenderDispatcher: only what the mod uses.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
