// Stand-in for the host's MultiBufferSource: only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;

@FunctionalInterface
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType type);

    /** The frame's source: it keeps each render type asked for; nothing is drawn, so a batch has nothing to end. */
    class BufferSource implements MultiBufferSource {
        private final List<RenderType> asked;

        public BufferSource(List<RenderType> asked) {
            this.asked = asked;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            asked.add(type);
            // Null in this stub, where Minecraft returns a consumer to draw into.
            return null;
        }

        public void endBatch() {
        }
    }
}
