// Stand-in for the host's LootItemConditions: the condition types by id.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LootItemConditions {
    private static final Map<String, LootItemConditionType> BY_ID = new LinkedHashMap<>();
    public static final LootItemConditionType ANY_OF = register("minecraft:any_of", AnyOfCondition.CODEC);

    static {
        try {
            // Forge's own condition types register themselves when their class loads.
            Class.forName("net.minecraftforge.common.loot.LootTableIdCondition");
        } catch (ClassNotFoundException ignored) {
        }
    }

    private LootItemConditions() {
    }

    public static LootItemConditionType register(String id, MapCodec<? extends LootItemCondition> codec) {
        LootItemConditionType type = new LootItemConditionType(codec);
        BY_ID.put(id, type);
        return type;
    }

    static String idOf(LootItemConditionType type) {
        return BY_ID.entrySet().stream().filter(e -> e.getValue() == type).map(Map.Entry::getKey).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unregistered loot condition type"));
    }

    static MapCodec<? extends LootItemCondition> codecOf(String id) {
        LootItemConditionType type = BY_ID.get(id);
        // Only types passed to register exist in this stub, so an unknown id gives null; the
        // game's registry holds every vanilla condition type.
        return type == null ? null : type.codec();
    }
}
