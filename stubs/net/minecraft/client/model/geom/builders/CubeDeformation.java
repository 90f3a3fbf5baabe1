// Stand-in for the host's CubeDeformation: only what the mod uses.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);

    /**
     * The grow value is not kept, unlike the host's.
     */
    public CubeDeformation(float grow) {
    }
}
