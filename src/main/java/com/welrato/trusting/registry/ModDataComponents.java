/*
 * Holds the deferred registry of item data component types in the ashes namespace. Each type is
 * built lazily when the registry event fires. It pairs a persistent Codec, used to save the stack,
 * with a stream codec, used to sync it. register attaches the deferred register to the mod bus;
 * until that registration has run, the RegistryObject fields have no value to get().
 */
package com.welrato.trusting.registry;

import com.mojang.serialization.Codec;
import com.welrato.trusting.data.ElementType;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item stack data of the mod's items. Each is saved with the stack and synchronised to clients,
 * since tooltips and the foil glint read them there.
 */
public final class ModDataComponents {
    /**
     * Entries land under the ashes namespace, for example ashes:lantern_lit. The Boolean types use
     * Codec.BOOL with ByteBufCodecs.BOOL, the String type uses ByteBufCodecs.STRING_UTF8 on the
     * wire, and ACTIVE_ELEMENT takes both codecs from ElementType.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "ashes");

    /** Element the Awakened Focus is attuned to. */
    public static final RegistryObject<DataComponentType<ElementType>> ACTIVE_ELEMENT = DATA_COMPONENTS.register("active_element",
            () -> DataComponentType.<ElementType>builder().persistent(ElementType.CODEC).networkSynchronized(ElementType.STREAM_CODEC).build());

    /** Whether a lantern item is lit. */
    public static final RegistryObject<DataComponentType<Boolean>> LANTERN_LIT = DATA_COMPONENTS.register("lantern_lit",
            () -> DataComponentType.<Boolean>builder().persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());

    /** Memory a Cracked Lantern holds. */
    public static final RegistryObject<DataComponentType<String>> MEMORY_ID = DATA_COMPONENTS.register("memory_id",
            () -> DataComponentType.<String>builder().persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    /** Whether a charm's effect is switched on. */
    public static final RegistryObject<DataComponentType<Boolean>> CHARM_ENABLED = DATA_COMPONENTS.register("charm_enabled",
            () -> DataComponentType.<Boolean>builder().persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());

    /**
     * Static holder only; the private constructor keeps it from being instantiated.
     */
    private ModDataComponents() {
    }

    /**
     * Call on the mod event bus before ModItems: item properties name these component types.
     */
    public static void register(IEventBus modEventBus) {
        // Hands the deferred register to the bus; the component types are created only when that
        // bus fires its registry event.
        DATA_COMPONENTS.register(modEventBus);
    }
}
