// Stand-in for the host's FogRenderer: only what the mod uses.
package net.minecraft.client.renderer;

public class FogRenderer {

    public enum FogMode {
        FOG_SKY, FOG_TERRAIN;
    }
}
