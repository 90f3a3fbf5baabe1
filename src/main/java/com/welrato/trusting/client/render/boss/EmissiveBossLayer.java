package com.welrato.trusting.client.render.boss;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * Draws an emissive texture over the model using {@code RenderType.eyes}, so it
 * renders full-bright regardless of lighting. Reusable for any boss model.
 */
public class EmissiveBossLayer<T extends Mob, M extends HierarchicalModel<T>>
        extends EyesLayer<T, M> {

    /**
     * The render type is built once here and returned on every call.
     */
    private final RenderType renderType;

    /**
     * The emissive texture is fixed for the life of the layer.
     */
    public EmissiveBossLayer(RenderLayerParent<T, M> parent, ResourceLocation emissiveTexture) {
        super(parent);
        this.renderType = RenderType.eyes(emissiveTexture);
    }

    @Override
    public RenderType renderType() {
        return renderType;
    }
}
