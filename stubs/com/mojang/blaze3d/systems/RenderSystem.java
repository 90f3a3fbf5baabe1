// Stand-in for the host's RenderSystem: only what the mod uses.
package com.mojang.blaze3d.systems;

public class RenderSystem {

    /**
     * Does nothing here; the host's call tints later draws.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
