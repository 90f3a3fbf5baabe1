// Stand-in for the host's ArmorStandRenderer: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ArmorStandRenderer extends LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/armorstand/wood.png");

    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        // Uses the player layer and adds no layers, whereas Minecraft bakes the armor stand's own
        // model.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(LivingEntity entity) {
        return TEXTURE;
    }
}
