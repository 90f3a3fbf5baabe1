/*
 * Builds and animates a floating, bobbing boss figure. createBodyLayer defines a part tree on a
 * 64x64 texture: a body with head, jaw, coral, barnacles, two arms with sleeves, four tendrils and
 * a ring of four chain links. The constructor looks up the animated parts from the baked tree by
 * the same names. Each frame setupAnim sets a fresh pose from ageInTicks and the head angles, then
 * hands the arms and body to BossTelegraphPose before the remaining parts are posed.
 */
package com.welrato.trusting.client.render.boss;

import com.welrato.trusting.entity.boss.TidecallerEntity;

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

public class TidecallerModel extends HierarchicalModel<TidecallerEntity> {

    /**
     * Layer id "ashes:tidecaller" with layer "main"; the baked part passed to the constructor must
     * come from this location paired with createBodyLayer, or the child lookups will not find
     * their names.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("ashes", "tidecaller"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart sleeveLeft;
    private final ModelPart sleeveRight;
    private final ModelPart tendril1;
    private final ModelPart tendril2;
    private final ModelPart tendril3;
    private final ModelPart tendril4;
    /**
     * Fixed at four entries, matching both four-step loops in the constructor and createBodyLayer
     * and the loop bound in setupAnim.
     */
    private final ModelPart[] chainLinks = new ModelPart[4];

    /**
     * Every getChild name here must match a name given in createBodyLayer exactly, including the
     * nesting, since head and jaw are looked up through body and head, and the sleeves through
     * their arms.
     */
    public TidecallerModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.armLeft = body.getChild("arm_left");
        this.armRight = body.getChild("arm_right");
        this.sleeveLeft = armLeft.getChild("sleeve_left");
        this.sleeveRight = armRight.getChild("sleeve_right");
        this.tendril1 = body.getChild("tendril_1");
        this.tendril2 = body.getChild("tendril_2");
        this.tendril3 = body.getChild("tendril_3");
        this.tendril4 = body.getChild("tendril_4");
        // The ring itself is not kept because only its links move; the links are positioned
        // relative to the ring's pivot.
        ModelPart chainRing = body.getChild("chain_ring");
        for (int i = 0; i < 4; i++) {
            chainLinks[i] = chainRing.getChild("chain_" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body pivot sits at y 9, which setupAnim uses as the centre of its vertical bob, so
        // changing one means changing the other.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 16)
                .addBox(-4.0F, -12.0F, -2.5F, 8.0F, 12.0F, 5.0F)
                // Chromatophore reef band around the hips
                .texOffs(26, 16)
                .addBox(-4.5F, -3.5F, -3.0F, 9.0F, 5.0F, 6.0F)
                // Anglerfish lure thread on the chest
                .texOffs(34, 43)
                .addBox(-2.0F, -10.0F, -3.1F, 4.0F, 5.0F, 1.0F),
                PartPose.offset(0.0F, 9.0F, 0.0F));

        // Barnacles and coral are children of body or head but are never looked up, so they follow
        // their parent's motion without animation of their own.
        body.addOrReplaceChild("barnacle_left", CubeListBuilder.create()
                .texOffs(38, 35)
                .addBox(-1.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(54, 35)
                .addBox(1.5F, -4.5F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(4.2F, -11.5F, 0.0F, 0.1F, 0.0F, 0.25F));

        body.addOrReplaceChild("barnacle_right", CubeListBuilder.create()
                .texOffs(38, 35)
                .addBox(-3.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(54, 35)
                .addBox(-3.5F, -4.5F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(-4.2F, -11.5F, 0.0F, -0.1F, 0.0F, -0.25F));

        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-4.5F, -8.5F, -4.5F, 9.0F, 7.0F, 9.0F),
                PartPose.offset(0.0F, -12.0F, 0.0F));

        // The 0.22 rad rest tilt only shows before the first animation pass, because setupAnim
        // sets jaw.xRot on every frame.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(36, 0)
                .addBox(-3.5F, 0.0F, -4.0F, 7.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -1.8F, 0.0F, 0.22F, 0.0F, 0.0F));

        // Branching sea coral crowning the skull
        head.addOrReplaceChild("coral_left", CubeListBuilder.create()
                .texOffs(38, 27)
                .addBox(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F)
                .texOffs(46, 27)
                .addBox(0.5F, -5.0F, -1.0F, 4.0F, 2.0F, 2.0F)
                .texOffs(38, 27)
                .addBox(3.5F, -9.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(2.8F, -8.0F, 0.5F, -0.15F, 0.1F, 0.24F));

        head.addOrReplaceChild("coral_right", CubeListBuilder.create()
                .texOffs(38, 27)
                .addBox(-1.0F, -5.0F, -1.0F, 2.0F, 6.0F, 2.0F)
                .texOffs(46, 27)
                .addBox(-4.5F, -3.5F, -1.0F, 4.0F, 2.0F, 2.0F)
                .texOffs(38, 27)
                .addBox(-5.0F, -7.5F, -0.5F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(-2.5F, -8.0F, -0.5F, -0.2F, -0.15F, -0.32F));

        PartDefinition armLeft = body.addOrReplaceChild("arm_left", CubeListBuilder.create()
                .texOffs(0, 33)
                .addBox(-1.5F, -1.0F, -1.5F, 3.0F, 12.0F, 3.0F)
                // Gripping tidal hand
                .texOffs(12, 33)
                .addBox(-2.0F, 7.5F, -2.0F, 4.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(5.5F, -10.5F, 0.0F, -0.28F, 0.0F, -0.12F));
        // As a child of the arm, the sleeve inherits the arm's swing, and its own xRot in
        // setupAnim adds on top of it.
        armLeft.addOrReplaceChild("sleeve_left", CubeListBuilder.create()
                .texOffs(12, 39)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 4.0F),
                PartPose.offset(0.0F, 4.0F, 0.5F));

        PartDefinition armRight = body.addOrReplaceChild("arm_right", CubeListBuilder.create()
                .texOffs(0, 33)
                .addBox(-1.5F, -1.0F, -1.5F, 3.0F, 12.0F, 3.0F)
                // Gripping tidal hand
                .texOffs(12, 33)
                .addBox(-2.0F, 7.5F, -2.0F, 4.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(-5.5F, -10.5F, 0.0F, -0.28F, 0.0F, 0.12F));
        armRight.addOrReplaceChild("sleeve_right", CubeListBuilder.create()
                .texOffs(12, 39)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 4.0F),
                PartPose.offset(0.0F, 4.0F, 0.5F));

        // All four tendrils share one texture region and box; only their pivots differ, giving two
        // front and two rear tendrils mirrored across x.
        body.addOrReplaceChild("tendril_1", CubeListBuilder.create()
                .texOffs(28, 27)
                .addBox(-1.5F, 0.0F, -1.0F, 3.0F, 12.0F, 2.0F),
                PartPose.offset(-2.8F, 1.0F, -1.8F));
        body.addOrReplaceChild("tendril_2", CubeListBuilder.create()
                .texOffs(28, 27)
                .addBox(-1.5F, 0.0F, -1.0F, 3.0F, 12.0F, 2.0F),
                PartPose.offset(2.8F, 1.0F, -1.8F));
        body.addOrReplaceChild("tendril_3", CubeListBuilder.create()
                .texOffs(28, 27)
                .addBox(-1.5F, 0.0F, -1.0F, 3.0F, 12.0F, 2.0F),
                PartPose.offset(-2.2F, 1.0F, 1.8F));
        body.addOrReplaceChild("tendril_4", CubeListBuilder.create()
                .texOffs(28, 27)
                .addBox(-1.5F, 0.0F, -1.0F, 3.0F, 12.0F, 2.0F),
                PartPose.offset(2.2F, 1.0F, 1.8F));

        // An empty box list makes the ring a pure pivot group one unit above the body origin.
        PartDefinition chainRing = body.addOrReplaceChild("chain_ring", CubeListBuilder.create(),
                PartPose.offset(0.0F, -1.0F, 0.0F));
        for (int i = 0; i < 4; i++) {
            chainRing.addOrReplaceChild("chain_" + i, CubeListBuilder.create()
                    .texOffs(26, 43)
                    .addBox(-1.5F, -2.0F, -0.5F, 3.0F, 4.0F, 1.0F)
                    .texOffs(26, 43)
                    .addBox(-1.0F, 1.2F, -0.5F, 3.0F, 4.0F, 1.0F),
                    PartPose.ZERO);
        }

        // Every texOffs above must fit inside this 64x64 texture size.
        return LayerDefinition.create(mesh, 64, 64);
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(TidecallerEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Body height swings between 7 and 11 around the pivot of 9, one cycle every 2π/0.11,
        // about 57 ticks.
        body.y = 9.0F + Mth.sin(ageInTicks * 0.11F) * 2.0F;
        // Head yaw and pitch arrive in degrees and are converted to radians here.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);

        // abs keeps the jaw at or beyond its 0.20 rest, opening to at most 0.46 rad; it also
        // halves the cycle to π/0.13, about 24 ticks.
        jaw.xRot = 0.20F + Math.abs(Mth.sin(ageInTicks * 0.13F)) * 0.26F;

        // The arms swing in opposite phase between -0.52 and -0.08 rad around -0.30.
        armLeft.xRot = -0.30F + Mth.sin(ageInTicks * 0.10F) * 0.22F;
        armRight.xRot = -0.30F - Mth.sin(ageInTicks * 0.10F) * 0.22F;

        // Resting arm roll and upright body before the telegraph wind-up pose is applied
        armLeft.zRot = -0.12F;
        armRight.zRot = 0.12F;

        body.xRot = 0.0F;
        // Arm rotations and the body tilt are all reset before this call, so any change it makes
        // to them lasts for this frame only.
        BossTelegraphPose.applyWindupPose(entity, armRight, armLeft, body);

        // Cos on one sleeve and sin on the other puts them a quarter cycle apart, each ranging
        // from 0.04 to 0.40 rad.
        sleeveLeft.xRot = 0.22F + Mth.cos(ageInTicks * 0.15F) * 0.18F;
        sleeveRight.xRot = 0.22F + Mth.sin(ageInTicks * 0.15F) * 0.18F;

        // Trailing ink-silk tendrils undulate like reef weeds in deep water
        tendril1.xRot = 0.18F + Mth.sin(ageInTicks * 0.14F) * 0.32F;
        // Tendrils 1 and 2 sway front to back a quarter cycle apart, while 3 and 4 roll sideways
        // in mirror image up to 0.26 rad.
        tendril2.xRot = 0.18F + Mth.cos(ageInTicks * 0.14F) * 0.32F;
        tendril3.zRot = Mth.sin(ageInTicks * 0.12F) * 0.26F;
        tendril4.zRot = -Mth.sin(ageInTicks * 0.12F) * 0.26F;

        // Spectral chains orbit the caller with a gentle vertical bob
        for (int i = 0; i < chainLinks.length; i++) {
            // Each link is offset by π/2, so the four sit 90° apart on a 7.2-unit circle that
            // completes one turn every 2π/0.05, about 126 ticks.
            float angle = ageInTicks * 0.05F + i * ((float) Math.PI / 2.0F);
            chainLinks[i].x = Mth.cos(angle) * 7.2F;
            chainLinks[i].z = Mth.sin(angle) * 7.2F;
            // Adding i to the phase staggers each link's 1.1-unit bob, so the links do not rise
            // and fall together.
            chainLinks[i].y = Mth.sin(ageInTicks * 0.12F + i) * 1.1F;
            // yRot changes by the same amount as the orbit angle but with opposite sign, so each
            // link's turn follows its place around the ring.
            chainLinks[i].yRot = -angle + (float) Math.PI / 2.0F;
            chainLinks[i].zRot = 0.25F * Mth.sin(ageInTicks * 0.10F + i);
        }
    }
}
