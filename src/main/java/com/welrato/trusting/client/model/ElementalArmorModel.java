/*
 * Builds a client-only humanoid model for elemental armour, with one model layer per pair of
 * ArmorStyle and slot. createBodyLayer lets ElementalArmorGeometry fill six cube lists. It then
 * attaches them to the seven parts that HumanoidModel looks up by name, at the humanoid pivot
 * offsets, and sizes the texture from ElementalArmorGeometry.textureSize(). layerFor builds the
 * matching layer location, so the same style and slot pair must be used for both calls.
 */
package com.welrato.trusting.client.model;

import com.welrato.trusting.item.ArmorStyle;

import java.util.Locale;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Voxel armour model of one style and one slot. The humanoid parts stand at the humanoid pivots,
 * and ElementalArmorGeometry fills the cubes of the parts that the slot covers.
 */
@OnlyIn(Dist.CLIENT)
public class ElementalArmorModel extends HumanoidModel<LivingEntity> {

    public ElementalArmorModel(ModelPart root) {
        super(root);
    }

    /** One layer per style and slot, e.g. ashes:armor/stone_helmet. */
    public static ModelLayerLocation layerFor(ArmorStyle style, ElementalArmorGeometry.SlotView slot) {
        // Locale.ROOT keeps the lowercased enum names, and with them the layer paths, the same
        // under any system locale.
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("ashes",
                "armor/" + style.name().toLowerCase(Locale.ROOT) + "_" + slot.name().toLowerCase(Locale.ROOT)), "main");
    }

    public static LayerDefinition createBodyLayer(ArmorStyle style, ElementalArmorGeometry.SlotView slot) {
        CubeListBuilder head = CubeListBuilder.create();
        CubeListBuilder body = CubeListBuilder.create();
        CubeListBuilder rightArm = CubeListBuilder.create();
        CubeListBuilder leftArm = CubeListBuilder.create();
        CubeListBuilder rightLeg = CubeListBuilder.create();
        CubeListBuilder leftLeg = CubeListBuilder.create();
        // The builders are filled in place and must be complete before they are attached to the
        // mesh below.
        ElementalArmorGeometry.build(style, slot, head, body, rightArm, leftArm, rightLeg, leftLeg);

        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", head, PartPose.offset(0.0F, 0.0F, 0.0F));
        // The hat part has no cubes but must exist, because HumanoidModel's constructor looks it
        // up by name.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("body", body, PartPose.offset(0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("right_arm", rightArm, PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", leftArm, PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", rightLeg, PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", leftLeg, PartPose.offset(1.9F, 12.0F, 0.0F));
        // One value serves as both width and height, so the texture is square.
        int size = ElementalArmorGeometry.textureSize();
        return LayerDefinition.create(mesh, size, size);
    }
}
