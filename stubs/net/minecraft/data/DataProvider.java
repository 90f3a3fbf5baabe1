// Stand-in for the host's DataProvider: only what the mod uses.
package net.minecraft.data;

public interface DataProvider {
}
