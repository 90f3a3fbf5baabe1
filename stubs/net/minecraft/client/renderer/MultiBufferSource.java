// Stand-in for the host's MultiBufferSource: only what the mod uses.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
