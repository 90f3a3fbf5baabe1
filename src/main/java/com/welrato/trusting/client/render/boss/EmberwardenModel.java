/*
 * Builds the Emberwarden's bone tree and texture boxes in a static builder, binds the baked parts
 * by child name in the constructor, and re-poses them on every frame in setupAnim. The head,
 * molten core, pauldrons and arms are children of the torso, so the torso's tilt carries them,
 * while the legs hang from the root and stay upright. setupAnim overwrites each rotation it
 * touches on every call. It writes the torso's idle tilt before calling
 * BossTelegraphPose.applyWindupPose, so whatever that call sets on the arms or torso is not
 * overwritten later in the method.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.EmberwardenEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Emberwarden model.
 * - The molten core is a child of the torso; chest plates are static boxes on the torso.
 */
public class EmberwardenModel extends HierarchicalModel<EmberwardenEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("ashes", "emberwarden"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart torso;
    private final ModelPart moltenCore;
    private final ModelPart pauldronLeft;
    private final ModelPart pauldronRight;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart legLeft;
    private final ModelPart legRight;

    public EmberwardenModel(ModelPart root) {
        this.root = root;
        // Each name must match a child added in createBodyLayer under the same parent. The head,
        // core, pauldrons and arms are looked up on torso, not root, because that is where they
        // were defined.
        this.torso = root.getChild("torso");
        this.head = torso.getChild("head");
        this.moltenCore = torso.getChild("molten_core");
        this.pauldronLeft = torso.getChild("pauldron_left");
        this.pauldronRight = torso.getChild("pauldron_right");
        this.armLeft = torso.getChild("arm_left");
        this.armRight = torso.getChild("arm_right");
        this.legLeft = root.getChild("leg_left");
        this.legRight = root.getChild("leg_right");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // The torso's boxes run upward from y -13 to 0, so its pivot at y 11 sits at its base and
        // the 0.18 rad forward tilt leans it over the hips. The three chest plates share texture
        // region (0, 36); the middle one sits at z -4.6, 0.2 further forward than the other two.
        PartDefinition torso = root.addOrReplaceChild("torso",
                CubeListBuilder.create()
                        .texOffs(0, 17).addBox(-5F, -13F, -3F, 10, 13, 6)
                        // Chest plates
                        .texOffs(0, 36).addBox(-5.5F, -11.5F, -4.4F, 11, 2, 2)
                        .texOffs(0, 36).addBox(-5.5F, -8.0F, -4.6F, 11, 2, 2)
                        .texOffs(0, 36).addBox(-5.5F, -4.5F, -4.4F, 11, 2, 2)
                        .texOffs(26, 36).addBox(-5.2F, -12.0F, -4.0F, 2, 10, 2)
                        .texOffs(26, 36).addBox(3.2F, -12.0F, -4.0F, 2, 10, 2),
                PartPose.offsetAndRotation(0F, 11F, 0F, 0.18F, 0F, 0F));

        // Molten core: sticks slightly out of the torso front.
        torso.addOrReplaceChild("molten_core",
                CubeListBuilder.create()
                        .texOffs(32, 0)
                        .addBox(-3.0F, -11.0F, -3.4F, 6.0F, 8.0F, 4.0F),
                PartPose.ZERO);

        // The pauldrons mirror each other at x ±5.5 on the torso top with a ±0.22 roll; setupAnim
        // keeps that roll as its base and adds breathing and arm-swing terms to it.
        torso.addOrReplaceChild("pauldron_left",
                CubeListBuilder.create()
                        .texOffs(34, 34).addBox(-1.0F, -2.5F, -3.0F, 6, 3, 6)
                        .texOffs(34, 43).addBox(0.5F, 0.2F, -2.5F, 5, 3, 5),
                PartPose.offsetAndRotation(5.5F, -12.0F, 0F, 0F, 0F, 0.22F));
        torso.addOrReplaceChild("pauldron_right",
                CubeListBuilder.create()
                        .texOffs(34, 34).addBox(-5.0F, -2.5F, -3.0F, 6, 3, 6)
                        .texOffs(34, 43).addBox(-5.5F, 0.2F, -2.5F, 5, 3, 5),
                PartPose.offsetAndRotation(-5.5F, -12.0F, 0F, 0F, 0F, -0.22F));

        // The pivot at y -13 is the top face of the torso box. The rest pose of 0.1 pitch and 0.06
        // roll is reused as the base values in setupAnim.
        PartDefinition head = torso.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, -9F, -4F, 8, 9, 8)
                        .texOffs(20, 53).addBox(-3.0F, -9.5F, -4.8F, 6, 2, 2),
                PartPose.offsetAndRotation(0F, -13F, -1.2F, 0.1F, 0F, 0.06F));

        // The horns are children of head, so they follow its yaw and pitch without fields of their
        // own.
        head.addOrReplaceChild("horn_left",
                CubeListBuilder.create()
                        .texOffs(52, 6).addBox(-1.0F, -2.0F, -1.0F, 4, 2, 2)
                        .texOffs(52, 0).addBox(1.5F, -5.5F, -1.0F, 2, 4, 2),
                PartPose.offsetAndRotation(3.5F, -8.0F, 0F, -0.15F, 0F, 0.26F));
        head.addOrReplaceChild("horn_right",
                CubeListBuilder.create()
                        .texOffs(52, 6).addBox(-3.0F, -2.0F, -1.0F, 4, 2, 2)
                        .texOffs(52, 0).addBox(-3.5F, -5.5F, -1.0F, 2, 4, 2),
                PartPose.offsetAndRotation(-3.5F, -8.0F, 0F, -0.15F, 0F, -0.26F));

        // Arms: upper arm, gauntlet and three claws, parented to the torso.
        torso.addOrReplaceChild("arm_left",
                CubeListBuilder.create()
                        .texOffs(32, 17).addBox(-2F, -1.0F, -2F, 4, 13, 4)
                        .texOffs(0, 40).addBox(-2.5F, 9.5F, -2.5F, 5, 6, 5)
                        .texOffs(20, 48).addBox(-2.2F, 15.2F, -2.3F, 1.0F, 3.0F, 2.0F)
                        .texOffs(20, 48).addBox(-0.5F, 15.5F, -2.3F, 1.0F, 3.0F, 2.0F)
                        .texOffs(20, 48).addBox(1.2F, 15.2F, -2.3F, 1.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(7F, -10.5F, 0F, -0.18F, 0F, -0.08F));
        // Only the offset and roll are mirrored here; the box coordinates match arm_left exactly,
        // so both gauntlets have the same claw layout.
        torso.addOrReplaceChild("arm_right",
                CubeListBuilder.create()
                        .texOffs(32, 17).addBox(-2F, -1.0F, -2F, 4, 13, 4)
                        .texOffs(0, 40).addBox(-2.5F, 9.5F, -2.5F, 5, 6, 5)
                        .texOffs(20, 48).addBox(-2.2F, 15.2F, -2.3F, 1.0F, 3.0F, 2.0F)
                        .texOffs(20, 48).addBox(-0.5F, 15.5F, -2.3F, 1.0F, 3.0F, 2.0F)
                        .texOffs(20, 48).addBox(1.2F, 15.2F, -2.3F, 1.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(-7F, -10.5F, 0F, -0.18F, 0F, 0.08F));

        // The leg pivot at y 11 matches the torso pivot, but the legs are parented to root, so the
        // torso's tilt and breathing do not move them.
        root.addOrReplaceChild("leg_left",
                CubeListBuilder.create()
                        .texOffs(48, 17).addBox(-2F, 0F, -2F, 4, 13, 4)
                        .texOffs(0, 51).addBox(-2.5F, 6.5F, -2.5F, 5, 5, 5),
                PartPose.offset(2.8F, 11F, 0.4F));
        root.addOrReplaceChild("leg_right",
                CubeListBuilder.create()
                        .texOffs(48, 17).addBox(-2F, 0F, -2F, 4, 13, 4)
                        .texOffs(0, 51).addBox(-2.5F, 6.5F, -2.5F, 5, 5, 5),
                PartPose.offset(-2.8F, 11F, 0.4F));

        // Every texOffs region above must fit inside this 64×64 texture.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(EmberwardenEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Core pulse: the core scales up and down over time.
        float pulse = 1.0F + Mth.sin(ageInTicks * 0.18F) * 0.09F;
        // The pulse ranges from 0.91 to 1.09, with a period of about 2π/0.18 ≈ 35 ticks. zScale is
        // not set, so the depth stays fixed. The core's pose is ZERO, so it scales about the torso
        // pivot: at 1.09 its span of y -11..-3 becomes about -12..-3.3, and it drifts up as well
        // as growing.
        moltenCore.xScale = pulse;
        moltenCore.yScale = pulse;

        // This converts degrees to radians; for example, 30° becomes about 0.524.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = 0.10F + headPitch * ((float) Math.PI / 180F);
        // The head rolls between 0.02 and 0.10 around the 0.06 rest roll.
        head.zRot = 0.06F + Mth.sin(ageInTicks * 0.08F) * 0.04F;

        // Adding π negates the cosine, so the two arms swing in opposite directions. When
        // limbSwingAmount is 0, both arms rest at -0.2.
        float armSwingR = Mth.cos(limbSwing * 0.6F + (float) Math.PI) * 1.05F * limbSwingAmount;
        float armSwingL = Mth.cos(limbSwing * 0.6F) * 1.05F * limbSwingAmount;
        armRight.xRot = -0.2F + armSwingR;
        armLeft.xRot = -0.2F + armSwingL;

        // The left pauldron's roll is 0.22 plus breathing minus 0.12 times its arm's swing; for
        // example, armSwingL = 0.5 gives 0.16 before breathing. The right pauldron negates the
        // base and the breathing, but subtracts its arm term the same way.
        pauldronLeft.zRot = 0.22F + Mth.sin(ageInTicks * 0.10F) * 0.05F - armSwingL * 0.12F;
        pauldronRight.zRot = -0.22F - Mth.sin(ageInTicks * 0.10F) * 0.05F - armSwingR * 0.12F;

        // ModelPart fields persist between calls, so the rolls are restated here on every frame.
        armRight.zRot = 0.08F;
        armLeft.zRot = -0.08F;

        // The torso pitch is 0.18 ± 0.04. It has to be written before the windup call so that the
        // call's adjustment is the final value.
        torso.xRot = 0.18F + Mth.sin(ageInTicks * 0.08F) * 0.04F;
        BossTelegraphPose.applyWindupPose(entity, armRight, armLeft, torso);

        // The right leg uses the unshifted cosine, as the left arm does, and the left leg uses the
        // π-shifted one, as the right arm does. The legs' 0.66 frequency differs from the arms'
        // 0.6, so the two pairs slowly drift in phase.
        legRight.xRot = Mth.cos(limbSwing * 0.66F) * 1.0F * limbSwingAmount;
        legLeft.xRot = Mth.cos(limbSwing * 0.66F + (float) Math.PI) * 1.0F * limbSwingAmount;
    }
}
