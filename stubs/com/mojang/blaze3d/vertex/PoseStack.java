// Stand-in for the host's PoseStack: only what the mod uses.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
