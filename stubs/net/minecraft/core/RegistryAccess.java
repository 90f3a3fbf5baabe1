// Stand-in for the host's RegistryAccess: only what the mod uses.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
