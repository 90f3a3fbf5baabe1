// Stand-in for the host's PathNavigation: only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
}
