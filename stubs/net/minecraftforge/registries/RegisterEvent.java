// Stand-in for the host's RegisterEvent: posted on the mod bus once per registry.
package net.minecraftforge.registries;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event {
    /** Every registry a DeferredRegister was created for, in creation order. */
    static final Set<ResourceKey<? extends Registry<?>>> KEYS = new LinkedHashSet<>();

    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    /** Posts one event per registry: data components, blocks, items, then the rest. */
    public static void postAll(IEventBus modBus) {
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>();
        order.add(Registries.DATA_COMPONENT_TYPE);
        order.add(ForgeRegistries.BLOCKS.getRegistryKey());
        order.add(ForgeRegistries.ITEMS.getRegistryKey());
        order.addAll(KEYS);
        // Registries without a DeferredRegister get no event beyond the three listed, while Forge
        // posts one for each registry it knows.
        order.forEach(key -> modBus.post(new RegisterEvent(key)));
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Puts the value into the vanilla registry of that key, when there is one (Forge-only registries have none). */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!key.equals(registryKey)) {
            return;
        }
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
        if (registry != null) {
            Registry.register(registry, name, valueSupplier.get());
        }
    }
}
