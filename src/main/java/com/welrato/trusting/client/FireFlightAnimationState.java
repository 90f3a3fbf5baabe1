/*
 * Holds per-player fire-flight animation state on the client and drives the local player's sonic
 * boom. Setters and clientTick update a map of PlayerPose records keyed by UUID, and render code
 * reads values eased between the previous and current tick using partialTick. clientTick is meant
 * to run once per client tick. It counts down the sound timers, eases each present player's
 * flight, speed and bank toward their targets, drops players who left the level, and then checks
 * whether to fire a sonic boom. Thruster, supersonic and camera values exist only for the local
 * player.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.FireFlightPhase;
import com.welrato.trusting.element.AerialAbilityMath;
import com.welrato.trusting.network.C2SFlightSonicBoomPacket;
import com.welrato.trusting.network.ModNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class FireFlightAnimationState {
    private static final Map<UUID, PlayerPose> PLAYERS = new HashMap<>();
    /**
     * Shared camera easing for the local player, ticked only from the local player's pose and read
     * by cameraShake and cameraFov.
     */
    private static final FireFlightMath.CameraFeedback CAMERA = new FireFlightMath.CameraFeedback();

    private FireFlightAnimationState() {}

    public static void setFireFlying(UUID playerId, boolean fireFlying) {
        PlayerPose pose = PLAYERS.computeIfAbsent(playerId, ignored -> new PlayerPose());
        // The launch timer restarts only on a false-to-true change, so repeated true calls do not
        // replay the launch animation.
        if (fireFlying && !pose.fireFlying) pose.launchTicks = 17;
        pose.fireFlying = fireFlying;
        pose.phase = fireFlying ? FireFlightPhase.FLIGHT : FireFlightPhase.IDLE;
    }

    public static void setPhase(UUID playerId, FireFlightPhase phase) {
        PlayerPose pose = PLAYERS.computeIfAbsent(playerId, ignored -> new PlayerPose());
        // Launch and landing timers restart only when the phase changes, so calling this again
        // with the same phase leaves running animations alone. Any phase other than FLIGHT also
        // clears fireFlying.
        if (phase == FireFlightPhase.FLIGHT && pose.phase != phase) pose.launchTicks = 17;
        if (phase == FireFlightPhase.SUPERHERO_LANDING && pose.phase != phase) {
            pose.impactTicks = 7;
            pose.landingTicks = 20;
        }
        pose.phase = phase;
        pose.fireFlying = phase == FireFlightPhase.FLIGHT;
    }

    public static FireFlightPhase phase(AbstractClientPlayer player) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        return pose == null ? FireFlightPhase.IDLE : pose.phase;
    }

    public static float landingBlend(AbstractClientPlayer player, float partialTick) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        // timerProgress receives the remaining ticks and the full length of 20, matching the value
        // setPhase loads for a landing.
        return pose == null ? 0.0F : FireFlightMath.timerProgress(pose.landingTicks, partialTick, 20);
    }

    public static float impactBlend(float partialTick) {
        // Impact shake applies only to the local player, so no player argument is taken; with no
        // local player or no pose it returns 0.
        PlayerPose pose = Minecraft.getInstance().player == null ? null : PLAYERS.get(Minecraft.getInstance().player.getUUID());
        return pose == null ? 0.0F : FireFlightMath.timerProgress(pose.impactTicks, partialTick, 7);
    }

    public static boolean isDescent(AbstractClientPlayer player) {
        return phase(player) == FireFlightPhase.SUPERHERO_DESCENT;
    }

    public static float descentShake(float tick, double downwardSpeed) {
        // Only falling faster than 0.15 blocks per tick shakes, reaching full strength at 1.15.
        // For example, downwardSpeed -0.65 gives (0.65 - 0.15) / 1.0 = 0.5. The two sines of
        // different frequency keep the wobble from looking periodic, with peak amplitude 0.55 +
        // 0.28 = 0.83 before scaling.
        float speed = Mth.clamp((float) ((-downwardSpeed - 0.15) / 1.0), 0.0F, 1.0F);
        return speed * ((float)Math.sin(tick * 1.7F) * 0.55F + (float)Math.sin(tick * 2.9F) * 0.28F);
    }

    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // After a boom sets this to 12, later ticks count down 11, 10 and so on. The extra thunder
        // plays when the value reaches 8 and again at 4, but not at 0.
        if (sonicBoomTicks > 0) {
            sonicBoomTicks--;
            if (sonicBoomTicks > 0 && sonicBoomTicks % 4 == 0 && minecraft.level != null && minecraft.player != null) {
                double px = minecraft.player.getX();
                double py = minecraft.player.getY() + minecraft.player.getBbHeight() * 0.5;
                double pz = minecraft.player.getZ();
                minecraft.level.playLocalSound(
                        px,
                        py,
                        pz,
                        net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        0.9F,
                        0.62F,
                        false
                );
            }
        }
        if (sonicRumbleTicks > 0) sonicRumbleTicks--;
        // Set to 5 by fireSonicBoom, so this louder, lower thunder lands on the fifth tick after
        // the boom, at the player's current position.
        if (sonicBoomThunderDelay > 0) {
            sonicBoomThunderDelay--;
            if (sonicBoomThunderDelay == 0 && minecraft.level != null && minecraft.player != null) {
                double px = minecraft.player.getX();
                double py = minecraft.player.getY() + minecraft.player.getBbHeight() * 0.5;
                double pz = minecraft.player.getZ();
                minecraft.level.playLocalSound(
                        px,
                        py,
                        pz,
                        net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        1.35F,
                        0.58F,
                        false
                );
            }
        }
        ClientLevel level = minecraft.level;
        // With no level, all pose data and the supersonic state are reset. The early return skips
        // the sonic boom check, while the sound timers above still count down.
        if (level == null) {
            PLAYERS.clear();
            supersonicActive = false;
            sustainedBoostTicks = 0;
            return;
        }
        Set<UUID> present = new HashSet<>();
        for (AbstractClientPlayer player : level.players()) {
            present.add(player.getUUID());
            PlayerPose pose = PLAYERS.computeIfAbsent(player.getUUID(), ignored -> new PlayerPose());
            // Previous values are saved before any update so the blend methods can interpolate
            // from last tick to this tick.
            pose.previousFlight = pose.flight;
            pose.previousBank = pose.bank;
            pose.previousSpeed = pose.speed;

            // The local player is treated as flying whenever fire mastery is unlocked and ability
            // flight is on outside creative and spectator, even without a FLIGHT phase having been
            // set.
            boolean localMasteryFlight = player == minecraft.player
                    && ClientCampaignState.get().hasMastery(ElementType.FIRE)
                    && player.getAbilities().flying
                    && !player.isCreative()
                    && !player.isSpectator();
            // Flight animation never counts as active on the ground, so touching down always eases
            // flight toward zero.
            boolean active = (pose.phase == FireFlightPhase.FLIGHT || localMasteryFlight) && !player.onGround();
            // Mastery flight promotes the phase to FLIGHT, except during the superhero descent and
            // landing animations.
            if (localMasteryFlight && pose.phase != FireFlightPhase.SUPERHERO_DESCENT
                    && pose.phase != FireFlightPhase.SUPERHERO_LANDING) {
                pose.phase = FireFlightPhase.FLIGHT;
            }
            // A FLIGHT phase held only by mastery flight falls back to IDLE once that flight ends.
            // A phase set through setFireFlying or setPhase, which also sets fireFlying, is kept.
            if (!localMasteryFlight && pose.phase == FireFlightPhase.FLIGHT && !pose.fireFlying) {
                pose.phase = FireFlightPhase.IDLE;
            }
            // Landing counts down from 20 and returns to IDLE once the timer reaches 0.
            if (pose.phase == FireFlightPhase.SUPERHERO_LANDING) {
                if (pose.landingTicks > 0) pose.landingTicks--;
                if (pose.landingTicks == 0) pose.phase = FireFlightPhase.IDLE;
            }
            // Taking off again after flight has eased to almost nothing replays the launch
            // animation.
            if (active && pose.flight <= 0.001F) pose.launchTicks = 17;
            boolean boosting = player.isSprinting();
            boolean airUnlocked = player == minecraft.player && ClientCampaignState.get().hasElement(ElementType.AIR);
            double horizontalSpeed = player.getDeltaMovement().horizontalDistance();
            float targetSpeed = FireFlightMath.speedTarget(horizontalSpeed, active, boosting, airUnlocked);

            Vec3 forward = horizontalForward(player);
            // Horizontal vector perpendicular to forward; projecting the velocity onto it gives
            // the sideways drift used for banking.
            Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
            float lateralSpeed = (float)player.getDeltaMovement().dot(right);
            float yawTurn = Mth.wrapDegrees(player.getYRot() - player.yRotO);
            // Turn rate and sideways drift both add to the bank, clamped to ±18 degrees. For
            // example, a 10 degree yaw change with 0.2 lateral speed gives 7 + 3.6 = 10.6 degrees.
            float targetBank = active ? Mth.clamp(yawTurn * 0.70F + lateralSpeed * 18.0F, -18.0F, 18.0F) : 0.0F;

            pose.flight = FireFlightMath.approach(pose.flight, active ? 1.0F : 0.0F,
                    FireFlightMath.landingFlightRate(player.onGround() && !active));
            pose.speed = FireFlightMath.approach(pose.speed, targetSpeed, 0.24F);
            pose.bank = FireFlightMath.approach(pose.bank, targetBank, 0.22F);

            // The brake check compares last tick's eased speed with the new target, so a sudden
            // drop in target speed starts the 13-tick brake animation.
            float brakeTrigger = FireFlightMath.brakeTrigger(pose.previousSpeed, targetSpeed);
            if (brakeTrigger > 0.0F) pose.brakeTicks = 13;
            // Timers set earlier in this same tick are decremented straight away, so a launch
            // started here reads 16 when rendered.
            if (pose.launchTicks > 0) pose.launchTicks--;
            if (pose.brakeTicks > 0) pose.brakeTicks--;
            if (pose.impactTicks > 0) pose.impactTicks--;
            pose.boosting = boosting;

            if (player == minecraft.player) CAMERA.tick(active, pose.speed, boosting, airUnlocked);
        }
        // Poses of players no longer in the level are removed so the map does not grow with
        // departed players.
        PLAYERS.keySet().removeIf(id -> !present.contains(id));
        tickSonicBoom(minecraft);
    }

    private static float localThruster = 100f;
    private static int localThrusterCooldown = 0;

    public static void setThruster(UUID playerId, float value, int cooldownTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.getUUID().equals(playerId)) return;
        // Values for any player other than the local one are ignored. The charge is clamped to
        // 0..100 and a negative cooldown is stored as 0.
        localThruster = Mth.clamp(value, 0f, 100f);
        localThrusterCooldown = Math.max(0, cooldownTicks);
    }

    public static float thruster() {
        return localThruster;
    }

    public static int thrusterCooldown() {
        return localThrusterCooldown;
    }

    private static int sonicBoomTicks = 0;
    private static int sonicRumbleTicks = 0;
    private static int sonicBoomThunderDelay = 0;
    private static double sonicBoomThunderX = 0;
    private static double sonicBoomThunderY = 0;
    private static double sonicBoomThunderZ = 0;

    public static void triggerSonicBoom() {
        // Starts the camera timers: 12 ticks of sonic shake and FOV kick, and 40 ticks of rumble.
        sonicBoomTicks = 12;
        sonicRumbleTicks = 40;
    }

    private static int sustainedBoostTicks = 0;
    private static int sonicCooldownTicks = 0;
    private static boolean supersonicActive = false;
    /**
     * Ticks between booms, 100 ticks or five seconds at 20 ticks per second.
     */
    private static final int SONIC_COOLDOWN = 100;

    public static int sustainedBoostTicks() {
        return sustainedBoostTicks;
    }

    public static int sonicCooldownTicks() {
        return sonicCooldownTicks;
    }

    public static boolean isSupersonicActive() {
        return supersonicActive;
    }

    public static void resetSupersonic() {
        supersonicActive = false;
        sustainedBoostTicks = 0;
    }

    private static void tickSonicBoom(Minecraft minecraft) {
        if (sonicCooldownTicks > 0) --sonicCooldownTicks;
        LocalPlayer player = minecraft.player;
        // The boost conditions follow the local player's key state rather than server state.
        // Moving forward counts if the forward key is held or horizontal speed is above 0.3 blocks
        // per tick.
        boolean mastered = ClientCampaignState.get().hasMastery(ElementType.FIRE);
        boolean flying = player != null && mastered && player.getAbilities().flying && !player.isCreative()
                && !player.isSpectator() && !player.onGround();
        boolean sprintKey = minecraft.options.keySprint.isDown();
        boolean movingForward = minecraft.options.keyUp.isDown()
                || (player != null && player.getDeltaMovement().horizontalDistance() > 0.3);
        boolean qualifying = AerialAbilityMath.qualifiesSonicBoost(
                flying, sprintKey, movingForward, mastered);
        sustainedBoostTicks = AerialAbilityMath.nextSonicBoostTicks(sustainedBoostTicks, qualifying);
        // Supersonic state ends as soon as the boost stops qualifying. A successful boom sets it
        // again through fireSonicBoom.
        if (!qualifying) supersonicActive = false;
        if (player != null && AerialAbilityMath.clientSonicBoomReady(sustainedBoostTicks, sonicCooldownTicks)) {
            fireSonicBoom(player);
        }
    }

    private static void fireSonicBoom(LocalPlayer player) {
        // Clearing the sustained ticks and starting the cooldown before anything else means the
        // next boom needs both a fresh run of boosting and an expired cooldown.
        sustainedBoostTicks = 0;
        sonicCooldownTicks = SONIC_COOLDOWN;
        supersonicActive = true;
        triggerSonicBoom();

        ClientLevel level = player.clientLevel;
        float yaw = player.getYRot() * ((float)Math.PI / 180F);
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        double cx = player.getX();
        double cy = player.getY() + player.getBbHeight() * 0.5;
        double cz = player.getZ();

        // Expanding particle rings trailing behind the player
        for (int ring = 0; ring < 4; ring++) {
            // Four rings with radii 1.1, 1.95, 2.8 and 3.65 and 20, 24, 28 and 32 points, for 104
            // particles. Each ring sits further behind the player, and every third point is a
            // cloud.
            double radius = 1.1 + ring * 0.85;
            int points = 20 + ring * 4;
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2.0 * i / points;
                double side = Math.cos(angle) * radius;
                // The vertical offset is scaled by 0.8, so each ring is an ellipse. Its side
                // offset runs along the horizontal perpendicular (-forward.z, forward.x), and each
                // particle drifts backward at 0.42.
                double vertical = Math.sin(angle) * radius * 0.8;
                double px = cx - forward.x * (0.7 + ring * 0.4) - forward.z * side;
                double pz = cz - forward.z * (0.7 + ring * 0.4) + forward.x * side;
                level.addParticle(i % 3 == 0 ? ParticleTypes.CLOUD : ParticleTypes.SONIC_BOOM,
                        px, cy + vertical, pz, -forward.x * 0.42, 0.02, -forward.z * 0.42);
            }
        }
        // A small ring of radius 0.9 centred on the player, laid out in the world X-Y plane
        // whatever the facing.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0 * i / 10.0;
            level.addParticle(ParticleTypes.SONIC_BOOM,
                    cx + Math.cos(angle) * 0.9, cy + Math.sin(angle) * 0.9, cz, 0.0, 0.0, 0.0);
        }

        level.playLocalSound(cx, cy, cz, net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 2.0F, 0.72F, false);
        level.playLocalSound(cx, cy, cz, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.05F, 0.42F, false);
        level.playLocalSound(cx, cy, cz, SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 0.85F, 0.78F, false);
        sonicBoomThunderDelay = 5;
        sonicBoomThunderX = cx;
        sonicBoomThunderY = cy;
        sonicBoomThunderZ = cz;

        // Adds a 0.35 forward horizontal push on the client and sets hurtMarked. The packet then
        // reports the boom to the server.
        player.setDeltaMovement(player.getDeltaMovement().add(forward.scale(0.35)));
        player.hurtMarked = true;
        ModNetwork.sendToServer(new C2SFlightSonicBoomPacket());
    }

    public static float flightBlend(AbstractClientPlayer player, float partialTick) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        // Linear interpolation between the last two tick values. A player with no pose yet gives
        // 0.
        return pose == null ? 0.0F : Mth.lerp(partialTick, pose.previousFlight, pose.flight);
    }

    public static float speedBlend(AbstractClientPlayer player, float partialTick) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        return pose == null ? 0.0F : Mth.lerp(partialTick, pose.previousSpeed, pose.speed);
    }

    public static float bankAngle(AbstractClientPlayer player, float partialTick) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        return pose == null ? 0.0F : Mth.lerp(partialTick, pose.previousBank, pose.bank);
    }

    public static float launchProgress(AbstractClientPlayer player, float partialTick) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        return pose == null ? 0.0F : FireFlightMath.timerProgress(pose.launchTicks, partialTick, 17);
    }

    public static float brakeBlend(AbstractClientPlayer player, float partialTick) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        return pose == null ? 0.0F : FireFlightMath.timerProgress(pose.brakeTicks, partialTick, 13);
    }

    public static boolean isFireFlying(AbstractClientPlayer player) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        return pose != null && pose.fireFlying;
    }

    public static Vec3 horizontalForward(AbstractClientPlayer player) {
        // Converts the yaw in degrees to a horizontal unit vector: yaw 0 gives (0, 0, 1) and yaw
        // 90 gives (-1, 0, 0).
        float yaw = player.getYRot() * ((float)Math.PI / 180F);
        return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
    }

    public static float cameraShake(float tick) {
        PlayerPose pose = Minecraft.getInstance().player == null ? null : PLAYERS.get(Minecraft.getInstance().player.getUUID());
        float ordinary = pose == null ? 0.0F : CAMERA.shake(tick, pose.speed, pose.bank);
        // Ordinary flight shake is added to the sonic shake and rumble. The sonic terms still
        // apply when the local player has no pose.
        return ordinary + FireFlightMath.sonicCameraShake(tick, sonicBoomTicks) + FireFlightMath.sonicRumble(tick, sonicRumbleTicks);
    }

    public static float cameraFov() {
        PlayerPose pose = Minecraft.getInstance().player == null ? null : PLAYERS.get(Minecraft.getInstance().player.getUUID());
        float ordinary = pose == null ? 0.0F : CAMERA.fov(pose.speed);
        return ordinary + FireFlightMath.sonicCameraFov(sonicBoomTicks);
    }

    public static boolean isBoosting(AbstractClientPlayer player) {
        PlayerPose pose = PLAYERS.get(player.getUUID());
        return pose != null && pose.boosting;
    }

    /**
     * The timer fields hold remaining ticks counted down by clientTick, and their lengths match
     * the divisors passed to timerProgress. landingTicks starts at 20.
     */
    private static final class PlayerPose {
        private boolean fireFlying;
        private float previousFlight;
        private float flight;
        private float previousSpeed;
        private float speed;
        private float previousBank;
        private float bank;
        private int launchTicks;
        private int brakeTicks;
        private int landingTicks = 20;
        private int impactTicks;
        private FireFlightPhase phase = FireFlightPhase.IDLE;
        private boolean boosting;
    }
}
