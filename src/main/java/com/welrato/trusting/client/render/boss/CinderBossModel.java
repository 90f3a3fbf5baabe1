/*
 * Defines the cinder boss mesh and animates it each frame. createBodyLayer builds the part tree,
 * and the constructor looks parts up in the baked ModelPart by the same names. The torso hangs
 * from the root and carries the head, the arms and a group of five ember cubes, so torso rotation
 * moves all of them; the legs hang from the root and swing independently. setupAnim sets the walk
 * swing, lets BossTelegraphPose override the arms, then places the embers on a circle whose speed
 * and radius grow as health drops.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.CinderBossEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class CinderBossModel extends HierarchicalModel<CinderBossEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("ashes", "cinder_boss"), "main");

    private final ModelPart root;
    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart legLeft;
    private final ModelPart legRight;
    private final ModelPart haloGroup;
    /**
     * The five slots must match the halo_0 to halo_4 children built in createBodyLayer and the
     * five-step loops in the constructor and setupAnim.
     */
    private final ModelPart[] haloCubes = new ModelPart[5];

    public CinderBossModel(ModelPart root) {
        this.root = root;
        this.torso = root.getChild("torso");
        this.head = torso.getChild("head");
        this.armLeft = torso.getChild("arm_left");
        this.armRight = torso.getChild("arm_right");
        this.legLeft = root.getChild("leg_left");
        this.legRight = root.getChild("leg_right");
        this.haloGroup = torso.getChild("halo_group");
        for (int i = 0; i < 5; i++)
            this.haloCubes[i] = haloGroup.getChild("halo_" + i);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The torso pivot sits 11 units down from the root origin, so most boxes extend upward
        // with negative y. The 10 by 25 slab at z 2 runs from y -12 to 13, past the pivot.
        PartDefinition torso = root.addOrReplaceChild("torso", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-4.0f, -13.0f, -2.0f, 8.0f, 13.0f, 4.0f)
                .texOffs(32, 8).addBox(-4.2f, -13.5f, -2.5f, 8.0f, 3.0f, 5.0f)
                .texOffs(38, 42).addBox(-5.0f, -16.5f, 2.0f, 10.0f, 4.0f, 1.0f)
                .texOffs(38, 47).addBox(-5.0f, -16.5f, -1.8f, 1.0f, 4.0f, 4.0f)
                .texOffs(38, 47).addBox(4.0f, -16.5f, -1.8f, 1.0f, 4.0f, 4.0f)
                .texOffs(38, 33).addBox(-6.5f, -13.5f, -2.5f, 3.0f, 4.0f, 5.0f)
                .texOffs(38, 33).addBox(3.5f, -13.5f, -2.5f, 3.0f, 4.0f, 5.0f)
                .texOffs(0, 33).addBox(-5.0f, -12.0f, 2.0f, 10.0f, 25.0f, 2.0f)
                .texOffs(24, 33).addBox(1.5f, -11.5f, 3.4f, 6.0f, 18.0f, 1.0f),
                PartPose.offset(0, 11, 0));

        torso.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f)
                .texOffs(52, 16).addBox(-4.5f, -12.0f, -3.5f, 2.0f, 4.0f, 2.0f)
                .texOffs(54, 22).addBox(-1.0f, -13.0f, -4.0f, 2.0f, 5.0f, 2.0f)
                .texOffs(52, 16).addBox(2.5f, -11.5f, -3.5f, 2.0f, 4.0f, 2.0f),
                PartPose.offset(0, -13, 0));

        torso.addOrReplaceChild("arm_left", CubeListBuilder.create()
                .texOffs(24, 16).addBox(-1.0f, -1.0f, -1.5f, 3.0f, 14.0f, 3.0f),
                PartPose.offset(5, -11.5f, 0));
        torso.addOrReplaceChild("arm_right", CubeListBuilder.create()
                .texOffs(24, 16).addBox(-2.0f, -1.0f, -1.5f, 3.0f, 14.0f, 3.0f),
                PartPose.offset(-5, -11.5f, 0));

        // The halo group pivots behind the torso at z 4.8. Each ember starts at PartPose.ZERO
        // because setupAnim writes its position every frame. The 0.25 deformation inflates each
        // 2-unit cube slightly.
        PartDefinition haloGroup = torso.addOrReplaceChild("halo_group", CubeListBuilder.create(),
                PartPose.offset(0, -11.5f, 4.8f));
        int[][] emberUv = {{32, 0}, {40, 0}, {48, 0}, {32, 4}, {40, 4}};
        for (int i = 0; i < 5; i++) {
            haloGroup.addOrReplaceChild("halo_" + i, CubeListBuilder.create()
                    .texOffs(emberUv[i][0], emberUv[i][1])
                    .addBox(-1.2f, -1.2f, -1.2f, 2.0f, 2.0f, 2.0f, new CubeDeformation(0.25f)),
                    PartPose.ZERO);
        }

        root.addOrReplaceChild("leg_left", CubeListBuilder.create()
                .texOffs(36, 16).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 13.0f, 4.0f, new CubeDeformation(-0.15f)),
                PartPose.offset(2, 11, 0));
        root.addOrReplaceChild("leg_right", CubeListBuilder.create()
                .texOffs(36, 16).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 13.0f, 4.0f, new CubeDeformation(-0.15f)),
                PartPose.offset(-2, 11, 0));

        // All texOffs values above assume a 64 by 64 texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    public ModelPart root() { return this.root; }

    @Override
    public void setupAnim(CinderBossEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Yaw and pitch arrive in degrees and are converted to radians.
        head.yRot = netHeadYaw * ((float)Math.PI / 180f);
        head.xRot = headPitch * ((float)Math.PI / 180f);

        // The arms swing half a cycle apart, and each leg moves opposite the arm on its own side.
        armRight.xRot = Mth.cos(limbSwing * 0.6f + (float)Math.PI) * 0.9f * limbSwingAmount;
        armLeft.xRot = Mth.cos(limbSwing * 0.6f) * 0.9f * limbSwingAmount;
        // zRot must be cleared every frame because only the slam and summon windups set it;
        // without the reset their tilt would persist after the attack ends. Passing null for the
        // torso leaves its pitch alone.
        armRight.zRot = 0f; armLeft.zRot = 0f;
        BossTelegraphPose.applyWindupPose(entity, armRight, armLeft, null);
        legRight.xRot = Mth.cos(limbSwing * 0.6f) * 0.85f * limbSwingAmount;
        legLeft.xRot = Mth.cos(limbSwing * 0.6f + (float)Math.PI) * 0.85f * limbSwingAmount;

        // Clamping max health to at least 1 avoids dividing by zero. At 150 of 300 health the lost
        // fraction is 0.5, giving an active-battle speed of 0.09 radians per tick and a radius of
        // 11. Outside battle the speed stays 0.025, but the radius still widens.
        float healthLostFraction = 1f - (entity.getHealth() / Math.max(1f, entity.getMaxHealth()));
        float orbSpeed = entity.isBattleActive() ? 0.05f + healthLostFraction * 0.08f : 0.025f;
        float radius = 9.5f + healthLostFraction * 3.0f;
        for (int i = 0; i < 5; i++) {
            // Adding i times 72 degrees spaces the five embers evenly around the circle. x and y
            // are assigned rather than added, so the embers trace a fixed orbit around the group
            // pivot.
            float angle = ageInTicks * orbSpeed + i * (float)(Math.PI * 2 / 5);
            haloCubes[i].x = Mth.cos(angle) * radius;
            haloCubes[i].y = Mth.sin(angle) * radius;
            // Adding i offsets each ember's tumble so the embers do not spin in step.
            haloCubes[i].yRot = ageInTicks * 0.09f + i;
            haloCubes[i].xRot = ageInTicks * 0.07f;
        }
    }
}
