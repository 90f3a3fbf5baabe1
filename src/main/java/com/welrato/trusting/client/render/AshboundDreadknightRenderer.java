/*
 * Draws the dreadknight as the shared humanoid NPC with its own texture, a larger shadow and an
 * 18% larger body.
 */
package com.welrato.trusting.client.render;

import com.welrato.trusting.entity.enemy.AshboundDreadknightEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class AshboundDreadknightRenderer extends HumanoidNpcRenderer<AshboundDreadknightEntity> {

    public AshboundDreadknightRenderer(EntityRendererProvider.Context context) {
        super(context, "ashbound_dreadknight");
        this.shadowRadius = 0.62f;
    }

    @Override
    protected void scale(AshboundDreadknightEntity entity, PoseStack poseStack, float partialTick) {
        // The 1.18 scale goes on the pose first, and any scaling from the parent renderer
        // multiplies on top of it.
        poseStack.scale(1.18f, 1.18f, 1.18f);
        super.scale(entity, poseStack, partialTick);
    }
}
