// Stand-in for the host's IntrinsicHolderTagsProvider: only what the mod uses.
package net.minecraft.data.tags;

public abstract class IntrinsicHolderTagsProvider<T> extends TagsProvider<T> {
}
