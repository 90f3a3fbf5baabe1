// Stand-in for the host's ItemCooldowns: only what the mod uses.
package net.minecraft.world.item;

public class ItemCooldowns {
}
