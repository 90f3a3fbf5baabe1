// Stand-in for the host's ResourceKey: only what the mod uses.
package net.minecraft.resources;

public class ResourceKey<T> {
}
