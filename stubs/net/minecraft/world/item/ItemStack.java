// Stand-in for the host's ItemStack: only what the mod uses.
package net.minecraft.world.item;

public class ItemStack {
}
