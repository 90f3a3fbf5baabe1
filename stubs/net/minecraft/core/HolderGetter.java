// Stand-in for the host's HolderGetter: only what the mod uses.
package net.minecraft.core;

public interface HolderGetter<T> {
}
