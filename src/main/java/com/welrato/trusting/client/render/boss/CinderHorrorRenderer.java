/*
 * Renders the cinder boss at 1.25 scale with a pair of textures picked by its masked flag:
 * getTextureLocation chooses the base skin, and an inline layer chooses the matching emissive one.
 * The death sequence fades the body. It uses a translucent render type, a shader colour whose
 * alpha falls over 38 ticks, full-bright light and batch flushes around the body draw. The masked
 * or unmasked skin stays in use while the body fades.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class CinderHorrorRenderer extends MobRenderer<CinderBossEntity, CinderBossModel> {
    /**
     * This uniform factor is applied in scale; the 0.65 shadow radius given to super is not
     * multiplied by it.
     */
    private static final float SCALE = 1.25f;
    private static final ResourceLocation MASKED_TEX = ResourceLocation.fromNamespaceAndPath(
            "ashes", "textures/entity/boss/cinder_masked.png");
    private static final ResourceLocation UNMASKED_TEX = ResourceLocation.fromNamespaceAndPath(
            "ashes", "textures/entity/boss/cinder_unmasked.png");
    private static final ResourceLocation MASKED_EMISSIVE = ResourceLocation.fromNamespaceAndPath(
            "ashes", "textures/entity/boss/cinder_masked_emissive.png");
    private static final ResourceLocation UNMASKED_EMISSIVE = ResourceLocation.fromNamespaceAndPath(
            "ashes", "textures/entity/boss/cinder_unmasked_emissive.png");

    public CinderHorrorRenderer(EntityRendererProvider.Context context) {
        super(context, new CinderBossModel(context.bakeLayer(CinderBossModel.LAYER_LOCATION)), 0.65f);

        addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack ps, MultiBufferSource buf, int light, CinderBossEntity ent,
                               float limbSwing, float limbSwingAmount, float partialTick,
                               float ageInTicks, float netHeadYaw, float headPitch) {
                // The eyes render type with full-bright light draws the emissive texture
                // regardless of world lighting. It renders the same posed parent model, so it
                // follows the current animation and mask state.
                ResourceLocation tex = ent.isMasked() ? MASKED_EMISSIVE : UNMASKED_EMISSIVE;
                VertexConsumer vc = buf.getBuffer(RenderType.eyes(tex));
                this.getParentModel().renderToBuffer(ps, vc, 0xF000F0, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    @Override
    protected float getFlipDegrees(CinderBossEntity entity) { return 0.0f; }

    @Override
    protected RenderType getRenderType(CinderBossEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The death fade needs a translucent type so the shader alpha is blended.
        if (entity.deathTime > 0 && bodyVisible) return RenderType.entityTranslucent(getTextureLocation(entity));
        return super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

    @Override
    public void render(CinderBossEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // At deathTime 19 and partialTick 0, prog is 0.5, so alpha is 0.5; from tick 38 on the
        // body is fully transparent. wobble pulses the grey tint between 0.2 and 1.0, and
        // full-bright light stops the fading body from darkening.
        if (entity.deathTime > 0) {
            float prog = Math.min(1f, (entity.deathTime + partialTick) / 38f);
            float wobble = 0.6f + 0.4f * (float)Math.sin((entity.deathTime + partialTick) * 0.6);
            // Batches are drawn at the shader colour of the moment they end: the ones before are
            // ended first, and Cinder's is ended before the colour is reset.
            if (buffer instanceof MultiBufferSource.BufferSource source) source.endBatch();
            RenderSystem.setShaderColor(wobble, wobble, wobble, 1.0f - prog);
            packedLight = 0xF000F0;
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        if (entity.deathTime > 0) {
            if (buffer instanceof MultiBufferSource.BufferSource source) source.endBatch();
            // The shader colour is global render state, so without this reset everything drawn
            // later in the frame would keep the tint and fade.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    @Override
    protected void scale(CinderBossEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(SCALE, SCALE, SCALE);
        super.scale(entity, poseStack, partialTick);
    }

    @Override
    public ResourceLocation getTextureLocation(CinderBossEntity entity) {
        // isMasked is read every frame, so the skin switches as soon as the flag changes.
        return entity.isMasked() ? MASKED_TEX : UNMASKED_TEX;
    }
}
