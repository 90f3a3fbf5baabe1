// Stand-in for the host's AnyOfCondition: passes when any of its terms passes.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.LootContext;

import java.util.Arrays;
import java.util.List;

public class AnyOfCondition implements LootItemCondition {
    public static final MapCodec<AnyOfCondition> CODEC = LootItemCondition.DIRECT_CODEC.listOf().fieldOf("terms")
            .xmap(AnyOfCondition::new, c -> c.terms);

    private final List<LootItemCondition> terms;

    AnyOfCondition(List<LootItemCondition> terms) {
        this.terms = List.copyOf(terms);
    }

    public static Builder anyOf(LootItemCondition.Builder... conditions) {
        return new Builder(conditions);
    }

    @Override
    public LootItemConditionType getType() {
        return LootItemConditions.ANY_OF;
    }

    @Override
    public boolean test(LootContext context) {
        return terms.stream().anyMatch(term -> term.test(context));
    }

    public static class Builder implements LootItemCondition.Builder {
        private final LootItemCondition.Builder[] conditions;

        Builder(LootItemCondition.Builder... conditions) {
            this.conditions = conditions;
        }

        @Override
        public AnyOfCondition build() {
            return new AnyOfCondition(Arrays.stream(conditions).map(LootItemCondition.Builder::build).toList());
        }
    }
}
