/*
 * Elytra render layer limited to the Tide wings item. shouldRender filters by item, and
 * getElytraTexture supplies this mod's wing texture in place of the vanilla one.
 */
package com.welrato.trusting.client.render;

import com.welrato.trusting.registry.ModItems;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Renders Tide wings only when their item is equipped as an elytra. */
public final class TideElytraLayer<T extends LivingEntity, M extends EntityModel<T>> extends ElytraLayer<T, M> {

    /**
     * Wing texture used for every wearer of the Tide wings.
     */
    private static final ResourceLocation TIDE_WINGS = ResourceLocation.fromNamespaceAndPath(
            "ashes", "textures/entity/elytra/tide_wings.png");

    public TideElytraLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
        super(parent, models);
    }

    @Override
    public boolean shouldRender(ItemStack stack, T entity) {
        // This layer draws nothing for any other chest item, including the vanilla elytra.
        return stack.is(ModItems.TIDE_WINGS.get());
    }

    @Override
    public ResourceLocation getElytraTexture(ItemStack stack, T entity) {
        // Returns the Tide texture for the Tide wings; the parent's texture is used only if this
        // is called for some other stack.
        return stack.is(ModItems.TIDE_WINGS.get()) ? TIDE_WINGS : super.getElytraTexture(stack, entity);
    }
}
