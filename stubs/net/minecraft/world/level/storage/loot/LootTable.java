// Stand-in for the host's LootTable: named only through its ResourceKey here.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
