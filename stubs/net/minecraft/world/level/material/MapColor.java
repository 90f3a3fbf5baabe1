// Stand-in for the host's MapColor: only what the mod uses.
package net.minecraft.world.level.material;

public class MapColor {
}
