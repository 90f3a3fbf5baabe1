// Stand-in for the host's Item: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {

    public static class Properties {
    }

    public interface TooltipContext {
    }
}
