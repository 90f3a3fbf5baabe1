/*
 * Draws an element projectile as a vanilla block model rather than a textured mesh. The entity's
 * synced element picks the block. The pose is spun about the vertical axis, shrunk and centred,
 * and then the block dispatcher draws it. The pose is pushed and popped around the drawing, so
 * these transforms do not leak into super.render, which handles the name tag.
 */
package com.welrato.trusting.client.render;

import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Renders an element bolt as a small spinning block whose material follows the projectile's
 * synced element, like the boulder's block chunks.
 */
public class ElementProjectileRenderer extends EntityRenderer<ElementProjectileEntity> {

    private final BlockRenderDispatcher blockRenderer;

    public ElementProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(ElementProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Any element other than the four listed falls back to a gold block.
        BlockState core = switch (entity.getElement()) {
            case FIRE -> Blocks.MAGMA_BLOCK.defaultBlockState();
            case WATER -> Blocks.PRISMARINE.defaultBlockState();
            case EARTH -> Blocks.COBBLESTONE.defaultBlockState();
            case AIR -> Blocks.WHITE_STAINED_GLASS.defaultBlockState();
            default -> Blocks.GOLD_BLOCK.defaultBlockState();
        };
        poseStack.pushPose();
        // Adding partialTick to tickCount gives a smooth angle between ticks. At 24 degrees per
        // tick, the block turns fully once every 15 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees((entity.tickCount + partialTick) * 24.0f));
        // The scale comes before the translate, so the half-unit shift is also scaled and still
        // centres the 0.35-block cube on the entity.
        poseStack.scale(0.35f, 0.35f, 0.35f);
        // The unit block model spans 0 to 1, so the shift centres it on the entity.
        poseStack.translate(-0.5, -0.5, -0.5);
        this.blockRenderer.renderSingleBlock(core, poseStack, buffer, packedLight,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ElementProjectileEntity entity) {
        // The block model draws from the block atlas itself, so this location only serves the base
        // class and is not used by the block render above.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
