/*
 * Draws the thrown boulder as four vanilla block models: a deepslate core and chunks of stone,
 * cobblestone and pointed dripstone. Each chunk has a fixed offset, rotation and uneven scale. All
 * of them sit inside a shared transform that grows in after spawning, turns to face the direction
 * of travel and tumbles over time. Each push has a matching pop, which keeps every chunk's
 * transform local and restores the stack before the base renderer's own render runs.
 */
package com.welrato.trusting.client.render;

import com.welrato.trusting.entity.projectile.EarthBoulderProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Renders the thrown boulder as a fixed cluster of tumbling block chunks
 * instead of a single block model.
 */
public class EarthBoulderRenderer extends EntityRenderer<EarthBoulderProjectile> {

    /**
     * Taken from the renderer context once and used to draw every chunk as a block model.
     */
    private final BlockRenderDispatcher blockRenderer;

    public EarthBoulderRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
        // Sets the ground shadow radius to 0.45 blocks.
        this.shadowRadius = 0.45f;
    }

    @Override
    public void render(EarthBoulderProjectile entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Partial tick makes the growth and tumble smooth between ticks. The scale rises from 0.30
        // to its 1.15 cap over four ticks, e.g. age 2 gives 0.30 + 0.5 * 0.85 = 0.725.
        float age = entity.tickCount + partialTick;
        // Grow quickly over the first few ticks after spawning.
        float spawnGrow = Mth.clamp(0.30f + age / 4.0f * 0.85f, 0.30f, 1.15f);
        // A seed that differs from one boulder to another shifts the tumble angles, so two
        // boulders do not spin in step.
        float seed = entity.getSpinSeed();

        poseStack.pushPose();
        // Raises the cluster 0.32 above the entity origin before scaling, so the scale shrinks or
        // grows it around that raised point.
        poseStack.translate(0.0, 0.32, 0.0);
        poseStack.scale(spawnGrow, spawnGrow, spawnGrow);

        Vec3 vel = entity.getDeltaMovement();
        // Skips the heading when the boulder is almost still, since atan2 of near-zero velocity
        // gives no useful direction.
        if (vel.lengthSqr() > 1.0e-5) {
            // Heading from horizontal velocity only: moving toward +z gives 0 degrees, and moving
            // toward +x gives atan2(-1, 0) = -90, which the next line turns into a +90 degree Y
            // rotation.
            float yaw = (float) (Mth.atan2(-vel.x, vel.z) * (180.0f / (float) Math.PI));
            poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        }
        // Tumbles 34 degrees per tick around X, a full turn about every 10.6 ticks, with the Z
        // spin at 0.58 of that rate.
        float tumble = age * 34.0f + seed;
        poseStack.mulPose(Axis.XP.rotationDegrees(tumble));
        poseStack.mulPose(Axis.ZP.rotationDegrees(tumble * 0.58f + seed * 0.4f));

        // Main mass plus asymmetric chunks.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(35.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(22.0f));
        poseStack.scale(0.74f, 0.66f, 0.78f);
        // Block models span 0 to 1 on each axis, so shifting by -0.5 centres each chunk on the
        // current pivot before it is drawn.
        poseStack.translate(-0.5, -0.5, -0.5);
        this.blockRenderer.renderSingleBlock(Blocks.DEEPSLATE.defaultBlockState(), poseStack, buffer, packedLight,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        poseStack.popPose();

        poseStack.pushPose();
        // Each smaller chunk is pushed off-centre and turned on its own, which gives the cluster
        // an uneven outline.
        poseStack.translate(0.18, 0.16, -0.14);
        poseStack.mulPose(Axis.XP.rotationDegrees(-28.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(48.0f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(15.0f));
        poseStack.scale(0.48f, 0.44f, 0.52f);
        poseStack.translate(-0.5, -0.5, -0.5);
        this.blockRenderer.renderSingleBlock(Blocks.STONE.defaultBlockState(), poseStack, buffer, packedLight,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(-0.22, -0.14, 0.16);
        poseStack.mulPose(Axis.XP.rotationDegrees(42.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(-35.0f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(25.0f));
        poseStack.scale(0.44f, 0.42f, 0.46f);
        poseStack.translate(-0.5, -0.5, -0.5);
        this.blockRenderer.renderSingleBlock(Blocks.COBBLESTONE.defaultBlockState(), poseStack, buffer, packedLight,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.06, 0.24, 0.18);
        poseStack.mulPose(Axis.XP.rotationDegrees(62.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(18.0f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-20.0f));
        poseStack.scale(0.55f, 0.55f, 0.55f);
        poseStack.translate(-0.5, -0.5, -0.5);
        this.blockRenderer.renderSingleBlock(Blocks.POINTED_DRIPSTONE.defaultBlockState(), poseStack, buffer, packedLight,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        poseStack.popPose();

        // Pops the outer pose from the start of render, so the base renderer sees the stack it was
        // handed.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(EarthBoulderProjectile entity) {
        // Returns the block atlas to match the block models this renderer draws.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
