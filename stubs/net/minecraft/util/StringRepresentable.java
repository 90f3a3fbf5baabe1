// Stand-in for the host's StringRepresentable: only what the mod uses.
package net.minecraft.util;

public interface StringRepresentable {
}
