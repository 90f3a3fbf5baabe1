// Stand-in for the host's ByIdMap: only what the mod uses.
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class ByIdMap {
    private ByIdMap() {
    }

    /** Maps ids 0..n-1 to the values; an id outside goes by the strategy. */
    public static <T> IntFunction<T> continuous(ToIntFunction<T> idOf, T[] values, OutOfBoundsStrategy strategy) {
        Object[] byId = new Object[values.length];
        // Unlike Minecraft, ids are not checked: a gap yields null, a duplicate overwrites.
        for (T v : values) byId[idOf.applyAsInt(v)] = v;
        return id -> {
            int n = byId.length;
            int i = id >= 0 && id < n ? id : switch (strategy) {
                case ZERO -> 0;
                case WRAP -> Math.floorMod(id, n);
                case CLAMP -> id < 0 ? 0 : n - 1;
            };
            @SuppressWarnings("unchecked")
            T t = (T) byId[i];
            return t;
        };
    }

    public enum OutOfBoundsStrategy {
        ZERO, WRAP, CLAMP;
    }
}
