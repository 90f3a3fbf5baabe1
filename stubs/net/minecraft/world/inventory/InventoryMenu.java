// Stand-in for the host's InventoryMenu: only what the mod uses.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
