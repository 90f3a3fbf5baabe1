// Stand-in for the host's Holder: only what the mod uses.
package net.minecraft.core;

public interface Holder<T> {
}
