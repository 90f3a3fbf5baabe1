/*
 * Replaces the vanilla player render with a custom flight pose whenever the flight blend calls for
 * it or the player is in the superhero descent or landing phase. On RenderPlayerEvent.Pre it
 * cancels the vanilla draw and reads animation values from FireFlightAnimationState. It then
 * builds the pose stack by hand (bob, body yaw, pitch and bank around a mid-body pivot, then the
 * usual flip and scale of a player renderer) and sets the limb rotations for the current phase.
 * Finally it draws the model with the player's skin and runs every render layer, which it finds
 * through a reflected list field, inside the same pose.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.AshesMod;
import com.welrato.trusting.data.FireFlightPhase;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ashes", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FireFlightClientRenderer {

    /**
     * Holds each player UUID whose takeover has been logged, so the info line appears once per
     * player; nothing here removes entries.
     */
    private static final Set<UUID> LOGGED = new HashSet<>();
    /**
     * Caches the reflected layer-list field after the first lookup; volatile makes a write from
     * one thread visible to others.
     */
    private static volatile Field renderLayersField;

    private FireFlightClientRenderer() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(final RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        if (player.isCreative() || player.isSpectator() || player.isFallFlying() || player.isPassenger()) {
            return;
        }

        final float pt = event.getPartialTick();
        final FireFlightPhase phase = FireFlightAnimationState.phase(player);
        final float blend = FireFlightAnimationState.flightBlend(player, pt);
        final boolean descent = phase == FireFlightPhase.SUPERHERO_DESCENT;
        final boolean landing = phase == FireFlightPhase.SUPERHERO_LANDING;
        // Vanilla rendering stays in charge unless the player is in the descent or landing phase
        // or the flight blend passes FireFlightMath's threshold.
        if (!descent && !landing && !FireFlightMath.shouldCancelVanillaRender(blend)) {
            return;
        }

        // Cancelling first stops vanilla from drawing a second copy of the player under the custom
        // one.
        event.setCanceled(true);

        if (LOGGED.add(player.getUUID())) {
            AshesMod.LOGGER.info("[AshesFlight] Forge RenderPlayerEvent active for {}", player.getName().getString());
        }

        final PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        final float speed = FireFlightAnimationState.speedBlend(player, pt);
        final float bank = FireFlightAnimationState.bankAngle(player, pt);
        final float launch = FireFlightAnimationState.launchProgress(player, pt);
        final float brake = FireFlightAnimationState.brakeBlend(player, pt);
        final float bob = FireFlightMath.bob(player.tickCount + pt, speed, blend);

        final PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            pose.translate(0.0D, bob, 0.0D);
            final float bodyYaw = Mth.rotLerp(pt, player.yBodyRotO, player.yBodyRot);
            // Faces the model along the interpolated body yaw, using the same 180 − yaw turn that
            // vanilla living renderers apply.
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));

            // Pitch and bank the body around a pivot near its middle.
            pose.translate(0.0D, 0.95D, 0.0D);
            // Vertical speed becomes degrees at 24 per block per tick, clamped to ±12, and is
            // subtracted from the pitch below. For example, rising at 0.25 gives 6°, and 1.0 is
            // clamped to 12.
            final float clientVerticalVel = Mth.clamp((float) player.getDeltaMovement().y * 24.0F, -12.0F, 12.0F);
            final float landingBlend = FireFlightAnimationState.landingBlend(player, pt);
            // Descent holds a fixed 12° lean, landing ramps up to 40° with landingBlend, and free
            // flight combines the speed pitch, vertical speed, braking (up to −22°) and launch (up
            // to +8°).
            final float bodyPitch = descent
                    ? 12.0F
                    : landing
                    ? 40.0F * landingBlend
                    : FireFlightMath.pitch(speed, blend) - clientVerticalVel - brake * 22.0F + launch * 8.0F;
            if (landing) {
                // Lowers the body by up to 0.42 blocks as the landing crouch blends in.
                pose.translate(0.0D, -0.42D * landingBlend, 0.0D);
            }
            pose.mulPose(Axis.XP.rotationDegrees(-bodyPitch));
            pose.mulPose(Axis.ZP.rotationDegrees(bank * blend));
            // Undoes the pivot offset so the pitch and bank turn about a point 0.95 above the
            // feet.
            pose.translate(0.0D, -0.95D, 0.0D);
            // The flip, the 0.9375 scale and the −1.501 offset reproduce vanilla's player model
            // setup, so the model sits in its usual model space.
            pose.scale(-1.0F, -1.0F, 1.0F);
            pose.scale(0.9375F, 0.9375F, 0.9375F);
            pose.translate(0.0F, -1.501F, 0.0F);

            final float ageInTicks = player.tickCount + pt;
            // Head yaw is given relative to the body, as setupAnim expects.
            final float netHeadYaw = Mth.rotLerp(pt, player.yHeadRotO, player.yHeadRot) - bodyYaw;
            final float headPitch = Mth.lerp(pt, player.xRotO, player.getXRot());

            // Clear vanilla model state so walking/idle limb swing does not leak into our rig
            model.attackTime = player.getAttackAnim(pt);
            model.riding = false;
            model.young = false;
            // Zero limb swing and swing amount keep walking motion out of the flight pose.
            model.prepareMobModel(player, 0.0F, 0.0F, pt);
            model.setupAnim(player, 0.0F, 0.0F, ageInTicks, netHeadYaw, headPitch);

            if (descent) {
                // Descent uses a fixed pose in radians: right arm raised forward, left arm swept
                // out, legs slightly split.
                model.rightArm.xRot = -0.5F;
                model.rightArm.zRot = -0.1F;
                model.leftArm.xRot = 0.25F;
                model.leftArm.zRot = -0.55F;
                model.leftLeg.xRot = -0.28F;
                model.rightLeg.xRot = 0.12F;
                model.leftLeg.zRot = -0.04F;
                model.rightLeg.zRot = 0.04F;
            } else if (landing) {
                model.rightArm.xRot = FireFlightMath.landingRightArmX();
                model.rightArm.zRot = -0.10F;
                model.leftArm.xRot = 0.95F;
                model.leftArm.zRot = -0.45F;
                model.leftLeg.xRot = FireFlightMath.landingLeftLegX();
                model.leftLeg.zRot = -0.12F;
                model.rightLeg.xRot = FireFlightMath.landingRightLegX();
                model.rightLeg.zRot = 0.12F;
                model.leftArm.xRot = FireFlightMath.landingLeftArmX();
            }

            if (!descent && !landing) {
                // Gentle breathing sway of ±0.025 rad, with a period of about 78 ticks (2π /
                // 0.08).
                final float breathe = net.minecraft.util.Mth.sin((player.tickCount + pt) * 0.08F) * 0.025F;
                model.rightArm.xRot = FireFlightMath.limb(0.16F + breathe, 0.2F, speed);
                model.leftArm.xRot = FireFlightMath.limb(0.16F + breathe, 0.2F, speed);
                model.leftArm.zRot = FireFlightMath.limb(-0.42F, -0.2F, speed);
                model.rightArm.zRot = FireFlightMath.limb(0.42F, 0.2F, speed);
                model.rightLeg.xRot = FireFlightMath.limb(0.08F, 0.1F, speed);
                model.leftLeg.xRot = FireFlightMath.limb(0.26F, 0.05F, speed);
                model.leftLeg.zRot = FireFlightMath.limb(-0.05F, -0.03F, speed);
                model.rightLeg.zRot = FireFlightMath.limb(0.05F, 0.03F, speed);

                if (launch > 0.0F) {
                    // The launch pose ramps in over the first 70% of launch. At launch 0.35, open
                    // is 0.5, so the arms move 0.425 and the legs 0.225 of the way to their push
                    // pose.
                    final float open = launch < 0.7F ? launch / 0.7F : 1.0F;
                    model.leftArm.xRot = Mth.lerp(open * 0.85F, model.leftArm.xRot, FireFlightMath.launchPushArmX(launch));
                    model.rightArm.xRot = Mth.lerp(open * 0.85F, model.rightArm.xRot, FireFlightMath.launchPushArmX(launch));
                    model.leftLeg.xRot = Mth.lerp(open * 0.45F, model.leftLeg.xRot, -0.35F);
                    model.rightLeg.xRot = Mth.lerp(open * 0.45F, model.rightLeg.xRot, -0.28F);
                }
                // Braking is applied last, so it overrides both the cruise and the launch limb
                // values.
                if (brake > 0.0F) {
                    model.leftArm.xRot = FireFlightMath.brakeArmX(brake, model.leftArm.xRot);
                    model.rightArm.xRot = FireFlightMath.brakeArmX(brake, model.rightArm.xRot);
                    model.leftArm.zRot = Mth.lerp(brake, model.leftArm.zRot, -0.16F);
                    model.rightArm.zRot = Mth.lerp(brake, model.rightArm.zRot, 0.16F);
                    model.leftLeg.xRot = FireFlightMath.brakeLegX(brake, model.leftLeg.xRot, true);
                    model.rightLeg.xRot = FireFlightMath.brakeLegX(brake, model.rightLeg.xRot, false);
                }
            }

            // Tilts the head back against the body pitch by 85% of it in radians, clamped to
            // −1.25..0.5. For example, a 40° body pitch takes 0.59 rad off.
            model.head.xRot = Mth.clamp(model.head.xRot - bodyPitch * Mth.DEG_TO_RAD * 0.85F, -1.25F, 0.5F);
            if (landing) {
                model.head.xRot = FireFlightMath.landingHeadPitch(landingBlend);
            }
            // The outer skin layers copy their base parts' final rotations so they stay aligned.
            model.hat.copyFrom(model.head);
            model.jacket.copyFrom(model.body);
            model.leftSleeve.copyFrom(model.leftArm);
            model.rightSleeve.copyFrom(model.rightArm);
            model.leftPants.copyFrom(model.leftLeg);
            model.rightPants.copyFrom(model.rightLeg);
            // Shows or hides the outer layers per the player's skin customization settings.
            setPartVisibility(model, player);

            final PlayerRenderer renderer = event.getRenderer();
            final int packedLight = event.getPackedLight();
            final MultiBufferSource buffers = event.getMultiBufferSource();
            final ResourceLocation skin = renderer.getTextureLocation(player);
            // The model is drawn with a translucent render type; the overlay is
            // LivingEntityRenderer.getOverlayCoords called with 0.
            model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), packedLight,
                    LivingEntityRenderer.getOverlayCoords(player, 0.0F));

            // Layers render inside the same pushed pose, so they follow the custom body transform.
            renderLayers(renderer, player, pose, buffers, packedLight, pt, ageInTicks, netHeadYaw, headPitch);
        } finally {
            // Popping in finally keeps the pose stack balanced even if drawing throws.
            pose.popPose();
        }
    }

    private static void setPartVisibility(final PlayerModel<?> model, final AbstractClientPlayer player) {
        model.hat.visible = player.isModelPartShown(PlayerModelPart.HAT);
        model.jacket.visible = player.isModelPartShown(PlayerModelPart.JACKET);
        model.leftSleeve.visible = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        model.rightSleeve.visible = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        model.leftPants.visible = player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        model.rightPants.visible = player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
    }

    /**
     * Draws every layer of the renderer, with limb swing zeroed to match the model. If the layer
     * field can't be found, no layers are drawn; reflection or runtime errors are logged as
     * warnings instead of being thrown.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderLayers(final PlayerRenderer renderer, final AbstractClientPlayer player, final PoseStack pose,
                                     final MultiBufferSource buffers, final int packedLight, final float pt,
                                     final float ageInTicks, final float netHeadYaw, final float headPitch) {
        try {
            Field field = renderLayersField;
            if (field == null) {
                field = FireFlightMath.findListField(LivingEntityRenderer.class);
                renderLayersField = field;
            }
            if (field == null) {
                return;
            }
            final List<RenderLayer<?, ?>> layers = (List<RenderLayer<?, ?>>) field.get(renderer);
            for (RenderLayer<?, ?> layer : layers) {
                ((RenderLayer) layer).render(pose, buffers, packedLight, player, 0.0F, 0.0F, pt, ageInTicks,
                        netHeadYaw, headPitch);
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            AshesMod.LOGGER.warn("[AshesFlight] Could not render player layers", ex);
        }
    }
}
