// Stand-in for the host's TagsProvider: only what the mod uses.
package net.minecraft.data.tags;

import net.minecraft.data.DataProvider;

public abstract class TagsProvider<T> implements DataProvider {

    public static class TagAppender<T> {
    }

    public interface TagLookup<T> {
    }
}
