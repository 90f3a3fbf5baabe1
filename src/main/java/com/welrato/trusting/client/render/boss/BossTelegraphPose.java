/*
 * Poses a boss model's arms to telegraph an attack, picking the pose from the boss's attack state
 * and blending it by animation ticks. Arm xRot is assigned rather than added, so callers must
 * apply this after their walk swing or the swing would overwrite it. Torso pitch, when a torso is
 * given, is added to the value already set.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.AbstractElementalBoss;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class BossTelegraphPose {
    private BossTelegraphPose() {}

    public static void applyWindupPose(AbstractElementalBoss boss, ModelPart armRight, ModelPart armLeft,
                                       @Nullable ModelPart torso) {
        int state = boss.getAttackState();
        if (state == AbstractElementalBoss.ATTACK_IDLE)
            return;
        // weight falls linearly from 1 at 0 ticks to 0 at 20 ticks and beyond; at 10 ticks a slam
        // windup sets both arms to -0.975 radians.
        float weight = 1f - Mth.clamp(boss.getAttackAnimTicks() / 20f, 0f, 1f);
        switch (state) {
            case AbstractElementalBoss.ATTACK_WINDUP_SLAM, AbstractElementalBoss.ATTACK_WINDUP_SUMMON -> {
                float arms = -1.95f * weight;
                armRight.xRot = arms;
                armLeft.xRot = arms;
                armRight.zRot = 0.25f * weight;
                armLeft.zRot = -0.25f * weight;
                if (torso != null) torso.xRot -= 0.22f * weight;
            }
            case AbstractElementalBoss.ATTACK_WINDUP_RANGED -> {
                armRight.xRot = -1.35f * weight;
                armLeft.xRot = -0.55f * weight;
            }
            case AbstractElementalBoss.ATTACK_WINDUP_DASH -> {
                armRight.xRot = 0.85f * weight;
                armLeft.xRot = 0.85f * weight;
                if (torso != null) torso.xRot += 0.35f * weight;
            }
            // The kneel pose ignores weight and holds fixed angles. States without a case leave
            // every part untouched.
            case AbstractElementalBoss.ATTACK_KNEEL_QTE -> {
                if (torso != null) torso.xRot = 0.55f;
                armRight.xRot = -0.85f;
                armLeft.xRot = -0.85f;
            }
            default -> {}
        }
    }
}
