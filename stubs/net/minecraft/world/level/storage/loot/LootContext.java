// Stand-in for the host's LootContext: only what the mod uses.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
