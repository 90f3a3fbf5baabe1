// Stand-in for the host's MultiBufferSource: only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType type);
}
