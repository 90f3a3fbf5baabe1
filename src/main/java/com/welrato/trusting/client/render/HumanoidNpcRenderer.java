/*
 * Generic renderer for humanoid mobs built on the player body model, with player inner and outer
 * armour layers so any worn armour fits. The texture comes per entity from a function; the string
 * constructor builds a fixed path from one texture name.
 */
package com.welrato.trusting.client.render;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class HumanoidNpcRenderer<T extends Mob> extends HumanoidMobRenderer<T, HumanoidModel<T>> {

    /**
     * Called on every texture lookup, so a resolver could pick a texture from the entity's state.
     */
    private final Function<T, ResourceLocation> textureResolver;

    public HumanoidNpcRenderer(EntityRendererProvider.Context context, String textureName) {
        // Maps a name to a fixed texture, e.g. "ashbound_dreadknight" gives
        // ashes:textures/entity/ashbound_dreadknight.png for every entity.
        this(context, entity -> ResourceLocation.fromNamespaceAndPath("ashes",
                "textures/entity/" + textureName + ".png"));
    }

    public HumanoidNpcRenderer(EntityRendererProvider.Context context,
                               Function<T, ResourceLocation> textureResolver) {
        // Uses the player model with a default shadow radius of 0.5, which subclasses may replace
        // after this constructor.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        this.textureResolver = textureResolver;
        // Armour is drawn with the player's inner and outer armour models so it matches the
        // player-shaped body.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return this.textureResolver.apply(entity);
    }
}
