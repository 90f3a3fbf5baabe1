// Stand-in for the host's Inventory: only what the mod uses.
package net.minecraft.world.entity.player;

public class Inventory {
}
