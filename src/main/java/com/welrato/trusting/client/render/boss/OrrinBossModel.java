/*
 * Defines the Orrin boss model. createBodyLayer builds the bone tree and cubes on a 64 by 64
 * texture, the constructor fetches the parts by the same names, and setupAnim poses them each
 * frame. Head and arms hang from body, so any body rotation carries them along, while the legs
 * hang from root and stay put when the body leans. setupAnim sets each rotation it uses before
 * BossTelegraphPose gets the parts.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.OrrinBossEntity;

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
 * Orrin — the Gilded Elder, robed and upright.
 *
 * Bones (root → children):
 * body (robe over the torso)
 * ├─ head
 * ├─ arm_left
 * └─ arm_right
 * leg_left
 * leg_right
 */
public class OrrinBossModel extends HierarchicalModel<OrrinBossEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("ashes", "orrin_boss"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart legLeft;
    private final ModelPart legRight;

    public OrrinBossModel(ModelPart root) {
        this.root = root;
        // These names must match createBodyLayer, or getChild throws when the model is built. Head
        // and arms are looked up under body because that is where they are attached.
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

        // The body pivot sits at model y 12, the hip line, and the torso box rises from there to y
        // 0. The second box, 9 by 20 by 5, reaches 8 units below the pivot to y 20, over the upper
        // legs.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(16, 16).addBox(-4F, -12F, -2F, 8, 12, 4)
                        .texOffs(0, 32).addBox(-4.5F, -12F, -2.5F, 9, 20, 5),
                PartPose.offset(0F, 12F, 0F));
        // The offset of -12 puts the neck at the top of the torso. The second box is a 9 by 3 by 9
        // band, half a unit wider on each side, around the top of the head.
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4F, -8F, -4F, 8, 8, 8)
                        .texOffs(32, 0).addBox(-4.5F, -9F, -4.5F, 9, 3, 9),
                PartPose.offset(0F, -12F, 0F));
        // The arm pivots sit at x ±5, 2 units below the body top. The mirrored boxes put each arm
        // on the outer side of its pivot, and both arms share one texture area.
        body.addOrReplaceChild("arm_left",
                CubeListBuilder.create().texOffs(40, 16).addBox(-1F, -2F, -2F, 4, 12, 4),
                PartPose.offset(5F, -10F, 0F));
        body.addOrReplaceChild("arm_right",
                CubeListBuilder.create().texOffs(40, 16).addBox(-3F, -2F, -2F, 4, 12, 4),
                PartPose.offset(-5F, -10F, 0F));
        root.addOrReplaceChild("leg_left",
                CubeListBuilder.create().texOffs(0, 16).addBox(-2F, 0F, -2F, 4, 12, 4),
                PartPose.offset(1.9F, 12F, 0F));
        root.addOrReplaceChild("leg_right",
                CubeListBuilder.create().texOffs(0, 16).addBox(-2F, 0F, -2F, 4, 12, 4),
                PartPose.offset(-1.9F, 12F, 0F));

        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(OrrinBossEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // The head angles arrive in degrees, and the factor converts them to radians.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);

        // Measured stride: legs and arms swing in opposite phase.
        float swing = Mth.cos(limbSwing * 0.6662F) * 0.7F * limbSwingAmount;
        // At full limbSwingAmount of 1, the legs swing up to 0.7 radians and the arms up to 0.42.
        // When standing still, with an amount of 0, every swing is zero.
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
