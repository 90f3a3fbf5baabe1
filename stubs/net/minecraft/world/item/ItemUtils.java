// Stand-in for the host's ItemUtils: only what the mod uses.
package net.minecraft.world.item;

public class ItemUtils {
}
