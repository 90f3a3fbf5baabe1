// Stand-in for the host's FogShape: only what the mod uses.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE, CYLINDER;
}
