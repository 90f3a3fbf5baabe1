// Stand-in for the host's Tag: only what the mod uses.
package net.minecraft.nbt;

public interface Tag {
}
