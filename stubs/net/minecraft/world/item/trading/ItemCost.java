// Stand-in for the host's ItemCost: only what the mod uses.
package net.minecraft.world.item.trading;

public class ItemCost {
}
