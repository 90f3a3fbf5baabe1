// Stand-in for the host's LootTable: only what the mod uses.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
