// Stand-in for the host's StringTag: only what the mod uses.
package net.minecraft.nbt;

public class StringTag implements Tag {
}
