// Stand-in for the host's CompoundTag: only what the mod uses.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
