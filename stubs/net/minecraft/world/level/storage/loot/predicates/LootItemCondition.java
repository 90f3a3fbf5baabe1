// Stand-in for the host's LootItemCondition: only what the mod uses.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
