// Stand-in for the host's Direction: only what the mod uses.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public enum Axis {
        X, Y, Z;
    }

    public enum Plane {
        HORIZONTAL, VERTICAL;
    }
}
