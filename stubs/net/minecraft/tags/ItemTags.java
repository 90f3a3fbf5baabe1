// Stand-in for the host's ItemTags: only what the mod uses.
package net.minecraft.tags;

public class ItemTags {
}
