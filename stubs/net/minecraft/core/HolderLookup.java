// Stand-in for the host's HolderLookup: only what the mod uses.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {

    public interface Provider {
    }
}
