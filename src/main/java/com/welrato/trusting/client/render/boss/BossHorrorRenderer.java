/*
 * Draws a mob with a hierarchical model at a fixed scale, plus an emissive layer whose texture
 * path is built from the same prefix as the base texture. The render override skips bosses flagged
 * as intro-hidden. Once the mob starts dying, it wraps the normal draw in a tinted, fading shader
 * colour. getRenderType and getTextureLocation read the same deathTime, so the fading body uses a
 * translucent type and, for elemental bosses, the villager texture.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** Shared boss renderer style with glow + optional death-dissolve tint. */
public class BossHorrorRenderer<T extends Mob, M extends HierarchicalModel<T>> extends MobRenderer<T, M> {
    private final ResourceLocation baseTexture;
    private final ResourceLocation villagerTexture;
    private final float renderScale;

    public BossHorrorRenderer(EntityRendererProvider.Context context, M model, float shadowRadius,
            float renderScale, String texturePrefix) {
        super(context, model, shadowRadius);
        this.renderScale = renderScale;
        // Both textures come from texturePrefix under the "ashes" namespace: a prefix "frost"
        // gives textures/entity/boss/frost.png here and frost_emissive.png for the layer below.
        this.baseTexture = ResourceLocation.fromNamespaceAndPath(
                "ashes", "textures/entity/boss/" + texturePrefix + ".png");
        this.villagerTexture = ResourceLocation.fromNamespaceAndPath(
                "ashes", "textures/entity/hearth_villager.png");
        ResourceLocation emissive = ResourceLocation.fromNamespaceAndPath(
                "ashes", "textures/entity/boss/" + texturePrefix + "_emissive.png");
        this.addLayer(new EmissiveBossLayer<>(this, emissive));
    }

    @Override
    protected float getFlipDegrees(T entity) {
        return 0.0F;
    }

    @Override
    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The death fade needs a translucent type so the shader alpha is blended.
        if (entity.deathTime > 0 && bodyVisible)
            return RenderType.entityTranslucent(getTextureLocation(entity));
        return super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        if (entity instanceof AbstractElementalBoss boss && boss.isIntroHidden())
            return;
        // prog reaches 1 at 38 ticks, so at deathTime 19 with partialTick 0 the alpha is 0.5.
        // wobble pulses the RGB between 0.2 and 1.0. Ending the batch first flushes geometry
        // already queued, so it is drawn before the tint is set. Full-bright light keeps the
        // fading body from darkening.
        if (entity.deathTime > 0) {
            float prog = Math.min(1f, (entity.deathTime + partialTick) / 38f);
            float wobble = 0.6f + 0.4f * (float) Math.sin((entity.deathTime + partialTick) * 0.6);
            if (buffer instanceof MultiBufferSource.BufferSource source)
                source.endBatch();
            RenderSystem.setShaderColor(wobble, wobble, wobble, 1f - prog);
            packedLight = 0xF000F0;
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // Flushing again while the tint is still set draws this mob faded. Resetting to white
        // afterwards matters because the shader colour is global state, and later entities would
        // otherwise be tinted too.
        if (entity.deathTime > 0) {
            if (buffer instanceof MultiBufferSource.BufferSource source)
                source.endBatch();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    @Override
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
        // Scaling before super.scale enlarges the whole model uniformly; the shadow radius is
        // passed to the constructor separately and does not follow it.
        poseStack.scale(renderScale, renderScale, renderScale);
        super.scale(entity, poseStack, partialTick);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        if (entity instanceof AbstractElementalBoss boss && boss.deathTime > 0)
            return villagerTexture;
        return baseTexture;
    }
}
