// Stand-in for the host's BuiltInRegistries: only what the mod uses.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
