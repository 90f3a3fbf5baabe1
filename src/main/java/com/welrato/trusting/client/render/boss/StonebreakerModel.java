/*
 * Defines the Stonebreaker boss model. createBodyLayer builds a wide, tall bone tree on a 64 by 64
 * texture, the constructor fetches the parts by name, and setupAnim poses them each frame. Head
 * and arms hang from body, so body rotations carry them, while the legs hang from root. setupAnim
 * sets each rotation it uses before BossTelegraphPose receives the arms and body.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.StonebreakerEntity;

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
 * Stonebreaker — hulking stone brute.
 *
 * Bones (root → children):
 * body
 * ├─ head
 * ├─ arm_left
 * └─ arm_right
 * leg_left
 * leg_right
 */
public class StonebreakerModel extends HierarchicalModel<StonebreakerEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("ashes", "stonebreaker"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart legLeft;
    private final ModelPart legRight;

    public StonebreakerModel(ModelPart root) {
        this.root = root;
        // These names must match createBodyLayer, or getChild throws when the model is built. Head
        // and arms are children of body.
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.armLeft = body.getChild("arm_left");
        this.armRight = body.getChild("arm_right");
        this.legLeft = root.getChild("leg_left");
        this.legRight = root.getChild("leg_right");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // The 14-wide torso rises from the hip pivot at model y 10 to y -4. With the head on top
        // reaching y -11 and legs down to y 24, the figure is 35 units tall.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-7F, -14F, -4F, 14, 14, 8),
                PartPose.offset(0F, 10F, 0F));
        // The z offset of -1 and the box running from z -4.5 to 3.5 set the head forward of the
        // torso's centre line.
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 22).addBox(-4F, -7F, -4.5F, 8, 7, 8),
                PartPose.offset(0F, -14F, -1F));
        // The arm pivots sit on the torso's side faces at x ±7, at model y -2. Each 18-long arm
        // hangs to y 14, below the hips at y 10.
        body.addOrReplaceChild("arm_left",
                CubeListBuilder.create().texOffs(44, 0).addBox(0F, -2F, -2.5F, 5, 18, 5),
                PartPose.offset(7F, -12F, 0F));
        body.addOrReplaceChild("arm_right",
                CubeListBuilder.create().texOffs(44, 0).addBox(-5F, -2F, -2.5F, 5, 18, 5),
                PartPose.offset(-7F, -12F, 0F));
        // The legs at x ±3.5 and 5 wide span x 1 to 6 and -6 to -1, which leaves a 2-unit gap
        // between them.
        root.addOrReplaceChild("leg_left",
                CubeListBuilder.create().texOffs(32, 22).addBox(-2.5F, 0F, -2.5F, 5, 14, 5),
                PartPose.offset(3.5F, 10F, 0F));
        root.addOrReplaceChild("leg_right",
                CubeListBuilder.create().texOffs(32, 22).addBox(-2.5F, 0F, -2.5F, 5, 14, 5),
                PartPose.offset(-3.5F, 10F, 0F));

        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(StonebreakerEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // The head angles arrive in degrees, and the factor converts them to radians.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);

        // Heavy stride: legs and arms swing in opposite phase.
        float swing = Mth.cos(limbSwing * 0.5F) * 0.8F * limbSwingAmount;
        // At full limbSwingAmount, the legs reach 0.8 radians and the arms 0.48. The 0.5 rate
        // means one full stride cycle takes about 12.6 units of limbSwing.
        legLeft.xRot = swing;
        legRight.xRot = -swing;
        armLeft.xRot = -swing * 0.6F;
        armRight.xRot = swing * 0.6F;
        // Model parts keep their angles between frames, so these are reset each time. Otherwise a
        // value left from the previous frame's pose would carry over.
        armLeft.zRot = 0.0F;
        armRight.zRot = 0.0F;

        // body.xRot is reset before applyWindupPose, which adds to it.
        body.xRot = 0.0F;
        BossTelegraphPose.applyWindupPose(entity, armRight, armLeft, body);
    }
}
