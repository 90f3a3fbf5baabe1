// Stand-in for the host's SwordItem: only what the mod uses.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
}
