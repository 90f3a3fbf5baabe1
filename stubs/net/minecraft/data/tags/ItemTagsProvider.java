// Stand-in for the host's ItemTagsProvider: only what the mod uses.
package net.minecraft.data.tags;

import net.minecraft.world.item.Item;

public abstract class ItemTagsProvider extends IntrinsicHolderTagsProvider<Item> {
}
