// Stand-in for the host's TieredItem: only what the mod uses.
package net.minecraft.world.item;

public class TieredItem extends Item {
}
