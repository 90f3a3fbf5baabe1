// Stand-in for the host's LootModifier: only what the mod uses.
package net.minecraftforge.common.loot;

public abstract class LootModifier implements IGlobalLootModifier {
}
