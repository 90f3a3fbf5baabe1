// Stand-in for the host's LootTableIdCondition: only what the mod uses.
package net.minecraftforge.common.loot;

import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootTableIdCondition implements LootItemCondition {
}
