// Stand-in for the host's IGlobalLootModifier: only what the mod uses.
package net.minecraftforge.common.loot;

public interface IGlobalLootModifier {
}
