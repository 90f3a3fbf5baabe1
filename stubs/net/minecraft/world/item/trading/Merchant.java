// Stand-in for the host's Merchant: only what the mod uses.
package net.minecraft.world.item.trading;

public interface Merchant {
}
