// Stand-in for the host's AnyOfCondition: only what the mod uses.
package net.minecraft.world.level.storage.loot.predicates;

public class AnyOfCondition implements LootItemCondition {
}
