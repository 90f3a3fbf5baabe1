/*
 * Registers the codec for the overworld chest global loot modifier in Forge's loot modifier
 * serializer registry, under the "ashes" namespace. A loot modifier JSON selects it through its
 * type field as "ashes:overworld_chest_loot". Nothing is registered until register is called with
 * the mod event bus.
 */
package com.welrato.trusting.registry;

import com.welrato.trusting.loot.OverworldChestLootModifier;
import com.mojang.serialization.MapCodec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Serializadores de {@link net.minecraftforge.common.loot.IGlobalLootModifier}. */
public final class ModLootModifiers {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(
                    ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "ashes");

    /**
     * The supplier returns the existing static CODEC, so the registry holds that same instance
     * instead of building a new one.
     */
    public static final RegistryObject<MapCodec<OverworldChestLootModifier>> OVERWORLD_CHEST_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("overworld_chest_loot", () -> OverworldChestLootModifier.CODEC);

    private ModLootModifiers() {
    }

    public static void register(IEventBus modEventBus) {
        LOOT_MODIFIER_SERIALIZERS.register(modEventBus);
    }
}
