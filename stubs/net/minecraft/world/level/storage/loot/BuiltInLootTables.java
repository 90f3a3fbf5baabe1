// Stand-in for the host's BuiltInLootTables: only what the mod uses.
package net.minecraft.world.level.storage.loot;

public class BuiltInLootTables {
}
