// Stand-in for the host's BootstrapContext: only what the mod uses.
package net.minecraft.data.worldgen;

public interface BootstrapContext<T> {
}
