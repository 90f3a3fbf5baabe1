// Stand-in for the host's TagKey: only what the mod uses.
package net.minecraft.tags;

public class TagKey<T> {
}
