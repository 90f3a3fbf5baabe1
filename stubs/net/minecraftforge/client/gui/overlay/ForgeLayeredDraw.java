// Stand-in for the host's ForgeLayeredDraw: only what the mod uses.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class ForgeLayeredDraw extends LayeredDraw {
    public static final ResourceLocation PRE_SLEEP_STACK = ResourceLocation.fromNamespaceAndPath("forge", "pre_sleep_stack");
    public static final ResourceLocation POST_SLEEP_STACK = ResourceLocation.fromNamespaceAndPath("forge", "post_sleep_stack");

    public ForgeLayeredDraw add(ResourceLocation stack, ResourceLocation id, LayeredDraw.Layer layer) {
        // The stack argument is ignored and the layer goes into one flat map by id, unlike Forge,
        // which adds it to the named stack.
        layers.put(id, layer);
        return this;
    }
}
