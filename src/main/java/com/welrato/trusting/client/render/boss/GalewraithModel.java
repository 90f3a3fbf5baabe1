/*
 * Builds the Galewraith's winged bone tree, binds the baked parts by name, and animates a hovering
 * idle on each frame. Every stored part hangs from body, so moving body.y in setupAnim bobs the
 * whole figure. The six wing segments attach directly to body rather than to each other, so
 * setupAnim gives each lower segment its own phase lag instead of inheriting motion. body.xRot is
 * reset to zero before BossTelegraphPose.applyWindupPose runs, so only that call's tilt, if any,
 * shows.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.GalewraithEntity;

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
 * Galewraith — hierarchical winged model.
 *
 * Bones (root → children):
 * body
 * ├─ head
 * │ ├─ owl_horn_left
 * │ └─ owl_horn_right
 * ├─ tail
 * ├─ ribbon_left
 * ├─ ribbon_right
 * ├─ arm_left
 * ├─ arm_right
 * ├─ wing_l1
 * ├─ wing_l2
 * ├─ wing_l3
 * ├─ wing_r1
 * ├─ wing_r2
 * └─ wing_r3
 */
public class GalewraithModel extends HierarchicalModel<GalewraithEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("ashes", "galewraith"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart ribbonLeft;
    private final ModelPart ribbonRight;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart wingL1, wingL2, wingL3;
    private final ModelPart wingR1, wingR2, wingR3;

    public GalewraithModel(ModelPart root) {
        this.root = root;
        // The owl horns get no fields; they are posed only in createBodyLayer and follow the head.
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.tail = body.getChild("tail");
        this.ribbonLeft = body.getChild("ribbon_left");
        this.ribbonRight = body.getChild("ribbon_right");
        this.armLeft = body.getChild("arm_left");
        this.armRight = body.getChild("arm_right");
        this.wingL1 = body.getChild("wing_l1");
        this.wingL2 = body.getChild("wing_l2");
        this.wingL3 = body.getChild("wing_l3");
        this.wingR1 = body.getChild("wing_r1");
        this.wingR2 = body.getChild("wing_r2");
        this.wingR3 = body.getChild("wing_r3");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // The body has a main block, a one-deep front plate at z -3.1, and a lower hip block from
        // y -1 to 4. Its pivot at y 8 is the base value that setupAnim's bob oscillates around.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-4F, -12F, -2.5F, 8, 12, 5)
                        .texOffs(40, 0).addBox(-3.0F, -11.0F, -3.1F, 6, 11, 1)
                        .texOffs(26, 16).addBox(-3.5F, -1.0F, -2F, 7, 5, 4),
                PartPose.offset(0F, 8F, 0F));

        // The defined roll of ±0.18 only holds until the first setupAnim call, which sets it to
        // ∓0.12.
        body.addOrReplaceChild("arm_left",
                CubeListBuilder.create()
                        .texOffs(54, 0).addBox(-1F, -1.0f, -1.5F, 2, 12, 3),
                PartPose.offsetAndRotation(5.2F, -10.5F, 0F, -0.25F, 0F, -0.18F));
        body.addOrReplaceChild("arm_right",
                CubeListBuilder.create()
                        .texOffs(54, 0).addBox(-1F, -1.0f, -1.5F, 2, 12, 3),
                PartPose.offsetAndRotation(-5.2F, -10.5F, 0F, -0.25F, 0F, 0.18F));

        // The head's pivot sits 0.5 above the body's top face at y -12. Its 0.06 pitch and -0.14
        // roll are reused as setupAnim's bases.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, -8F, -4F, 8, 8, 8)
                        .texOffs(26, 35).addBox(-1.0F, -3.5F, -4.8F, 2, 2, 2),
                PartPose.offsetAndRotation(0F, -12.5F, -0.5F, 0.06F, 0F, -0.14F));

        head.addOrReplaceChild("owl_horn_left",
                CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-1F, -4F, -1F, 2, 4, 2),
                PartPose.offsetAndRotation(3.0F, -7.5F, -1F, -0.35F, 0F, 0.42F));
        head.addOrReplaceChild("owl_horn_right",
                CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-1F, -4F, -1F, 2, 4, 2),
                PartPose.offsetAndRotation(-3.0F, -7.5F, -1F, -0.35F, 0F, -0.42F));

        // The tail box runs from y 0 to 11 below the pivot, so pitch swings it like a pendulum.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        .texOffs(0, 33).addBox(-2.5F, 0.0F, -1.5F, 5, 11, 3),
                PartPose.offsetAndRotation(0F, 3.5F, 0.5F, 0.25F, 0F, 0F));

        body.addOrReplaceChild("ribbon_left",
                CubeListBuilder.create()
                        .texOffs(16, 33).addBox(-1F, 0.0F, -0.5F, 2, 10, 1),
                PartPose.offsetAndRotation(3.0F, 3.0F, 0.2F, 0.3F, 0F, -0.18F));
        body.addOrReplaceChild("ribbon_right",
                CubeListBuilder.create()
                        .texOffs(16, 33).addBox(-1F, 0.0F, -0.5F, 2, 10, 1),
                PartPose.offsetAndRotation(-3.0F, 3.0F, 0.2F, 0.3F, 0F, 0.18F));

        // Wings: 3 segments per side, each attached directly to the body.
        body.addOrReplaceChild("wing_l1",
                CubeListBuilder.create()
                        .texOffs(26, 25).addBox(0F, -1.5F, -0.5F, 12, 3, 1),
                PartPose.offset(4F, -11F, 3.5F));
        // Segment lengths shrink from 12 to 10 to 8 going down, and each pivot sits a little
        // further back in z.
        body.addOrReplaceChild("wing_l2",
                CubeListBuilder.create()
                        .texOffs(26, 29).addBox(0F, -1.0F, -0.5F, 10, 2, 1),
                PartPose.offset(4F, -7F, 4F));
        body.addOrReplaceChild("wing_l3",
                CubeListBuilder.create()
                        .texOffs(26, 32).addBox(0F, -1.0F, -0.5F, 8, 2, 1),
                PartPose.offset(3.5F, -3.5F, 4.2F));

        // The right boxes extend from -length to 0 while the left ones extend from 0 to +length,
        // so every segment grows outward from its pivot on its own side.
        body.addOrReplaceChild("wing_r1",
                CubeListBuilder.create()
                        .texOffs(26, 25).addBox(-12F, -1.5F, -0.5F, 12, 3, 1),
                PartPose.offset(-4F, -11F, 3.5F));
        body.addOrReplaceChild("wing_r2",
                CubeListBuilder.create()
                        .texOffs(26, 29).addBox(-10F, -1.0F, -0.5F, 10, 2, 1),
                PartPose.offset(-4F, -7F, 4F));
        body.addOrReplaceChild("wing_r3",
                CubeListBuilder.create()
                        .texOffs(26, 32).addBox(-8F, -1.0F, -0.5F, 8, 2, 1),
                PartPose.offset(-3.5F, -3.5F, 4.2F));

        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(GalewraithEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Body bobs up and down over time
        body.y = 8.0F + Mth.sin(ageInTicks * 0.13F) * 2.4F;

        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = 0.06F + headPitch * ((float) Math.PI / 180F);
        // The head roll swings ±0.07 around -0.14.
        head.zRot = -0.14F + Mth.sin(ageInTicks * 0.11F) * 0.07F;

        // The arms move in opposite phase on age alone, so walking speed does not affect them.
        armLeft.xRot = -0.25F + Mth.sin(ageInTicks * 0.12F) * 0.18F;
        armRight.xRot = -0.25F - Mth.sin(ageInTicks * 0.12F) * 0.18F;
        armLeft.zRot = -0.12F;
        armRight.zRot = 0.12F;

        body.xRot = 0.0F;
        BossTelegraphPose.applyWindupPose(entity, armRight, armLeft, body);

        // The tail pitch ranges from -0.01 to 0.51.
        tail.xRot = 0.25F + Mth.sin(ageInTicks * 0.17F) * 0.26F;

        // Cosine against sine puts the ribbons a quarter period apart, so they never peak
        // together.
        ribbonLeft.xRot = 0.28F + Mth.cos(ageInTicks * 0.19F) * 0.32F;
        ribbonRight.xRot = 0.28F + Mth.sin(ageInTicks * 0.19F) * 0.32F;

        // Wing flap: each lower segment lags the one above it in phase.
        float flap = Mth.sin(ageInTicks * 0.16F) * 0.32F;
        // The top segment's yaw is -0.3 ± 0.32, and its roll follows the same flap at 0.35 scale.
        wingL1.yRot = -0.3F + flap;
        wingL1.zRot = -0.32F + flap * 0.35F;
        // A lag of 0.6 rad is 0.6/0.16 = 3.75 ticks behind the top segment, and the 1.2 rad lag
        // below it is 7.5 ticks. Amplitudes shrink from 0.32 to 0.28 to 0.24 down the wing.
        wingL2.yRot = -0.45F + Mth.sin(ageInTicks * 0.16F - 0.6F) * 0.28F;
        wingL2.zRot = 0.05F;
        wingL3.yRot = -0.6F + Mth.sin(ageInTicks * 0.16F - 1.2F) * 0.24F;
        wingL3.zRot = 0.35F;

        // Every right-wing value is the negated left value, so the wings mirror each other across
        // the body.
        wingR1.yRot = 0.3F - flap;
        wingR1.zRot = 0.32F - flap * 0.35F;
        wingR2.yRot = 0.45F - Mth.sin(ageInTicks * 0.16F - 0.6F) * 0.28F;
        wingR2.zRot = -0.05F;
        wingR3.yRot = 0.6F - Mth.sin(ageInTicks * 0.16F - 1.2F) * 0.24F;
        wingR3.zRot = -0.35F;
    }
}
