// Stand-in for the host's InputConstants: only what the mod uses.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
    }
}
