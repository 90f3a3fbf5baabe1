// Stand-in for the host's Rarity: only what the mod uses.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC;
}
