// Stand-in for the host's BiomeTags: only what the mod uses.
package net.minecraft.tags;

public class BiomeTags {
}
