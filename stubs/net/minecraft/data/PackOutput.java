// Stand-in for the host's PackOutput: only what the mod uses.
package net.minecraft.data;

public class PackOutput {
}
