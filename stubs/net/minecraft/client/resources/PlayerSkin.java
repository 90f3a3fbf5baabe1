// Stand-in for the host's PlayerSkin: only what the mod uses.
package net.minecraft.client.resources;

public class PlayerSkin {

    public enum Model {
        SLIM, WIDE;
    }
}
