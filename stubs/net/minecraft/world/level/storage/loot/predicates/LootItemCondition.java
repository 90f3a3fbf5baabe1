// Stand-in for the host's LootItemCondition: a test on a loot context, written as {"condition": id, ...}.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.storage.loot.LootContext;

import java.util.function.Predicate;

public interface LootItemCondition extends Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = Codec.STRING.dispatch("condition",
            condition -> LootItemConditions.idOf(condition.getType()), LootItemConditions::codecOf);

    LootItemConditionType getType();

    interface Builder {
        LootItemCondition build();
    }
}
