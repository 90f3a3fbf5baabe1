// Stand-in for the host's ByIdMap: only what the mod uses.
package net.minecraft.util;

public class ByIdMap {

    public enum OutOfBoundsStrategy {
        ZERO, WRAP, CLAMP;
    }
}
