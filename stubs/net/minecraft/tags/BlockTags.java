// Stand-in for the host's BlockTags: only what the mod uses.
package net.minecraft.tags;

public class BlockTags {
}
