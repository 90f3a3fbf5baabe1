// Stand-in for the host's LayeredDraw: the layer list that the HUD draws.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    protected final Map<ResourceLocation, Layer> layers = new LinkedHashMap<>();

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // No z step is added between layers here, unlike the host's LayeredDraw.
        for (Layer layer : layers.values()) {
            layer.render(graphics, deltaTracker);
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
