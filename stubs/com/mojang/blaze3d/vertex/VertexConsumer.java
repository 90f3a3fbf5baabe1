// Stand-in for the host's VertexConsumer: only what the mod uses.
package com.mojang.blaze3d.vertex;

/**
 * Declares no methods, whereas the host's interface has the vertex-building calls.
 */
public interface VertexConsumer {
}
