// Stand-in for the host's RegistryObject: only what the mod uses.
package net.minecraftforge.registries;

import java.util.function.Supplier;

public class RegistryObject<T> implements Supplier<T> {

    public T get() {
        return null;
    }
}
