// Stand-in for the host's ListTag: only what the mod uses.
package net.minecraft.nbt;

public class ListTag implements Tag {
}
