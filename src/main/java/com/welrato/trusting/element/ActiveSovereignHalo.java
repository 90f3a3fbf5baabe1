/*
 * Runs a two-phase ability effect owned by one player, advanced by one tick call per game tick;
 * tick returns false once the effect should be dropped. While orbiting it follows the owner, turns
 * incoming projectiles back at their shooters, damages valid targets near the owner at a fixed
 * interval and draws a tilted spinning ring. Any deflection sets supercharged, which raises all
 * later damage and changes the colours. After SOVEREIGN_HALO_ORBIT_TICKS it calls launch, which
 * fixes a direction and start point. Each later tick moves that point forward, hits each target at
 * most once, and bursts on a block hit or after 13 launch ticks.
 */
package com.welrato.trusting.element;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.registry.ModDamageTypes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Sovereign Halo: 50-tick orbit with projectile deflection, then a launched cleave. */
public final class ActiveSovereignHalo {

    public enum Phase { ORBITING, LAUNCHED }

    private final ServerLevel level;
    public final UUID ownerId;
    private final float damageMult;
    /**
     * Public, and tick branches on it every call; inside this class only launch sets LAUNCHED.
     */
    public Phase phase = Phase.ORBITING;

    // Orbit phase
    int ageTicks = 0;
    boolean supercharged = false;
    /**
     * Keeps each projectile from being redirected more than once, since a turned-around projectile
     * can still be inside the parry radius on the next tick; the set is never cleared.
     */
    final Set<UUID> deflectedProjectileIds = new HashSet<>();

    // Launched phase
    Vec3 launchDir = null;
    Vec3 launchPos = null;
    int launchTicks = 0;
    boolean detonateNow = false;
    /**
     * The moving cleave box overlaps itself from tick to tick, so this set limits each entity to
     * one cleave hit per launch; the final splash does not consult it.
     */
    final Set<UUID> cleavedTargets = new HashSet<>();

    public ActiveSovereignHalo(ServerLevel level, UUID ownerId, float damageMult) {
        this.level = level;
        this.ownerId = ownerId;
        this.damageMult = damageMult;
    }

    public boolean tick() {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(ownerId);
        // A missing, dead or spectating owner, or one in another level, ends the effect at once
        // with no detonation.
        if (player == null || !player.isAlive() || player.isSpectator()) return false;
        if (player.level() != level) return false;

        if (phase == Phase.ORBITING) {
            ageTicks++;
            // Point about 1.05 blocks above the owner's feet; it centres both the shred box and
            // the orbit ring.
            Vec3 center = new Vec3(player.getX(), player.getY() + 1.05, player.getZ());

            List<Projectile> projectiles = level.getEntitiesOfClass(Projectile.class,
                player.getBoundingBox().inflate(SkyElementMath.SOVEREIGN_HALO_PARRY_RADIUS));
            for (Projectile proj : projectiles) {
                if (proj.isRemoved() || !proj.isAlive() || deflectedProjectileIds.contains(proj.getUUID())) continue;
                if (proj.getOwner() == player) continue;
                Entity owner = proj.getOwner();
                // Projectiles shot by a living entity that is not a valid target are left alone,
                // while ownerless projectiles fall through and are deflected.
                if (owner instanceof LivingEntity le && !ElementAbilityHandler.isHostileOrValidTarget(player, le)) continue;
                if (owner != null && owner instanceof ServerPlayer sp && sp.getUUID().equals(player.getUUID())) continue;
                deflectedProjectileIds.add(proj.getUUID());

                Vec3 returnDir;
                // Aims at the living shooter's eyes; otherwise it reverses the current velocity,
                // and a near-zero velocity falls back to +Z.
                if (owner != null && owner.isAlive()) {
                    returnDir = owner.getEyePosition().subtract(proj.position()).normalize();
                } else {
                    Vec3 v = proj.getDeltaMovement();
                    double len = v.length();
                    returnDir = len < 1e-9 ? new Vec3(0, 0, 1) : v.scale(-1.0 / len);
                }
                // Speed is 1.45 times the old speed but never below 1.25: 2.0 becomes 2.9, while
                // 0.5 becomes 1.25.
                double newSpeed = Math.max(1.25, proj.getDeltaMovement().length() * 1.45);
                // Reassigning the owner credits later hits to the player and makes the owner check
                // above skip this projectile afterwards.
                proj.setOwner(player);
                proj.setDeltaMovement(returnDir.scale(newSpeed));
                // Flags the entity so the new velocity is sent to clients.
                proj.hurtMarked = true;
                // Once set, supercharged stays true for the rest of the effect, including the
                // launched phase.
                supercharged = true;
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, proj.getX(), proj.getY(), proj.getZ(),
                    6, 0, 0, 0, 0);
                level.playSound(null, BlockPos.containing(proj.position()),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.1f, 1.7f);
                level.playSound(null, BlockPos.containing(proj.position()),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.45f, 1.45f);
            }

            // Shred fires only on multiples of the interval; its damage is the base or super value
            // times damageMult.
            if (ageTicks % SkyElementMath.SOVEREIGN_HALO_SHRED_INTERVAL_TICKS == 0) {
                List<LivingEntity> hostiles = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(center, center).inflate(SkyElementMath.SOVEREIGN_HALO_SHRED_RADIUS),
                    e -> e != player && e.isAlive() && ElementAbilityHandler.isHostileOrValidTarget(player, e));
                for (LivingEntity foe : hostiles) {
                    float dmg = supercharged ? SkyElementMath.SOVEREIGN_HALO_SHRED_DAMAGE_SUPER : SkyElementMath.SOVEREIGN_HALO_SHRED_DAMAGE_BASE;
                    dmg *= damageMult;
                    ElementalHitUtil.hurt(level, foe,
                        ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player), dmg);
                    ElementalReactionHandler.processEntityReaction(
                        level, foe, player, ElementType.SKY, dmg, true);
                    ElementalSynergyHandler.tryConvergenceBurst(level, foe, player, dmg);
                    // Pushes each foe 0.25 outward horizontally from the centre and 0.12 upward.
                    Vec3 away = ElementAbilityHandler.safeHorizontalDir(center, foe.position()).scale(0.25);
                    foe.push(away.x, 0.12, away.z);
                    foe.hurtMarked = true;
                }
            }

            // The ring is drawn only on even ticks, advancing 0.35 radians per tick.
            if (ageTicks % 2 == 0) {
                double spin = ageTicks * 0.35;
                double r = 2.3;
                double tilt = Math.toRadians(14.0);
                var dustColor = supercharged
                    ? new org.joml.Vector3f(1.0f, 0.97f, 0.86f)
                    : new org.joml.Vector3f(1.0f, 0.847f, 0.349f);
                float dustScale = supercharged ? 0.95f : 0.8f;
                var dust = new net.minecraft.core.particles.DustParticleOptions(dustColor, dustScale);
                for (int i = 0; i < 18; i++) {
                    double a = spin + i * Math.PI * 2.0 / 18.0;
                    double lx = Math.cos(a) * r;
                    double lz = Math.sin(a) * r;
                    // The vertical offset is bounded by 2.3 × sin(14°), about ±0.56 blocks, and
                    // its phase drifts with spin, so the ring wobbles as it turns.
                    double ly = Math.sin(a + spin * 0.5) * r * Math.sin(tilt);
                    level.sendParticles(dust, center.x + lx, center.y + ly, center.z + lz, 1, 0, 0, 0, 0);
                }
                // Four end-rod markers sit at the quarter points of the same ring.
                for (int k = 0; k < 4; k++) {
                    double ang = spin + k * Math.PI / 2.0;
                    double lx = Math.cos(ang) * r;
                    double lz = Math.sin(ang) * r;
                    double ly = Math.sin(ang + spin * 0.5) * r * Math.sin(tilt);
                    level.sendParticles(ParticleTypes.END_ROD, center.x + lx, center.y + ly, center.z + lz,
                        1, 0, 0, 0, 0);
                }
            }

            // Launch happens on the same tick the orbit ends, but the first forward step waits for
            // the next call because this branch returns true.
            if (ageTicks >= SkyElementMath.SOVEREIGN_HALO_ORBIT_TICKS) {
                launch(player.getLookAngle().normalize());
            }
            return true;
        }

        launchTicks++;
        // Because phase is public, it may be switched to LAUNCHED without launch having run;
        // calling launch here sets the direction and start point first.
        if (launchPos == null) {
            launch(player.getLookAngle().normalize());
        }

        // Steps 1.65 blocks per tick and ray-traces block colliders, ignoring fluids; on a block
        // hit the point stops at the hit location and detonates this same tick.
        Vec3 nextPos = launchPos.add(launchDir.scale(1.65));
        BlockHitResult hit = level.clip(new ClipContext(
            launchPos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.MISS) {
            launchPos = hit.getLocation();
            detonateNow = true;
        } else {
            launchPos = nextPos;
        }

        // The box extends cleaveR horizontally and 1.8 vertically on each side of the current
        // point.
        double cleaveR = SkyElementMath.sovereignHaloCleaveRadius(supercharged);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
            new AABB(launchPos, launchPos).inflate(cleaveR, 1.8, cleaveR),
            e -> e != player && e.isAlive() && ElementAbilityHandler.isHostileOrValidTarget(player, e)
                && !cleavedTargets.contains(e.getUUID()));
        for (LivingEntity foe : targets) {
            cleavedTargets.add(foe.getUUID());
            float dmg = SkyElementMath.sovereignHaloCleaveDamage(supercharged);
            dmg *= damageMult;
            ElementalHitUtil.hurt(level, foe,
                ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player), dmg);
            ElementalReactionHandler.processEntityReaction(
                level, foe, player, ElementType.SKY, dmg, true);
            ElementalSynergyHandler.tryConvergenceBurst(level, foe, player, dmg);
            // Knockback follows the launch direction at 0.6, plus 0.25 upward.
            Vec3 knock = launchDir.scale(0.6).add(0, 0.25, 0);
            foe.push(knock.x, knock.y, knock.z);
            foe.hurtMarked = true;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                foe.getX(), foe.getY() + foe.getBbHeight() * 0.5, foe.getZ(), 8, 0, 0, 0, 0);
        }

        // The ring is drawn at the cleave radius around the moving point, so the particles trace
        // the area being hit.
        double spin = launchTicks * 0.6;
        var ringColor = supercharged
            ? new org.joml.Vector3f(1.0f, 0.97f, 0.86f)
            : new org.joml.Vector3f(1.0f, 0.847f, 0.349f);
        float ringScale = supercharged ? 0.75f : 0.65f;
        for (int i = 0; i < 16; i++) {
            double a = spin + i * Math.PI * 2.0 / 16.0;
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(ringColor, ringScale),
                launchPos.x + Math.cos(a) * cleaveR, launchPos.y, launchPos.z + Math.sin(a) * cleaveR,
                1, 0, 0, 0, 0);
        }
        for (int k = 0; k < 4; k++) {
            double ang = spin + k * Math.PI / 2.0;
            level.sendParticles(ParticleTypes.END_ROD,
                launchPos.x + Math.cos(ang) * cleaveR, launchPos.y,
                launchPos.z + Math.sin(ang) * cleaveR, 1, 0, 0, 0, 0);
        }

        // Detonation caps travel at 13 steps, which is 13 × 1.65 = 21.45 blocks from the start
        // point. The splash reaches cleaveR + 1 and hits every valid target, including already
        // cleaved ones, for 7 or 4.5 times damageMult.
        if (detonateNow || launchTicks >= 13) {
            double splashR = cleaveR + 1.0;
            List<LivingEntity> splash = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(launchPos, launchPos).inflate(splashR, 2.0, splashR),
                e -> e != player && e.isAlive() && ElementAbilityHandler.isHostileOrValidTarget(player, e));
            for (LivingEntity foe : splash) {
                float dmg = supercharged ? 7.0f : 4.5f;
                dmg *= damageMult;
                ElementalHitUtil.hurt(level, foe,
                    ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player), dmg);
            }
            for (int i = 0; i < 20; i++) {
                double ang = i * Math.PI * 2.0 / 20.0;
                level.sendParticles(ParticleTypes.END_ROD, launchPos.x + Math.cos(ang) * splashR, launchPos.y,
                    launchPos.z + Math.sin(ang) * splashR, 1, 0, 0, 0, 0);
            }
            for (int i = 0; i < 20; i++) {
                double ang = i * Math.PI * 2.0 / 20.0;
                level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                        new org.joml.Vector3f(1.0f, 0.847f, 0.349f), 0.7f),
                    launchPos.x + Math.cos(ang) * splashR, launchPos.y, launchPos.z + Math.sin(ang) * splashR,
                    1, 0, 0, 0, 0);
            }
            level.playSound(null, BlockPos.containing(launchPos),
                SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.85f, 1.0f);
            if (supercharged) {
                level.playSound(null, BlockPos.containing(launchPos),
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.95f, 1.35f);
                ElementAbilityHandler.sendProximityCameraShake(level, launchPos, 12.0, 1.5f, 6);
            }
            // Returning false after the burst tells the caller to discard the effect.
            return false;
        }
        return true;
    }

    /**
     * Fixes the throw: it normalises the direction, starts 1.2 blocks ahead of the owner's eyes
     * and resets launchTicks and detonateNow. The world origin and BlockPos.ZERO are used only
     * when the owner cannot be found.
     */
    void launch(Vec3 dir) {
        this.launchDir = dir.normalize();
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(ownerId);
        if (player != null) {
            this.launchPos = player.getEyePosition().add(launchDir.scale(1.2));
        } else {
            this.launchPos = new Vec3(0, 0, 0);
        }
        this.phase = Phase.LAUNCHED;
        this.launchTicks = 0;
        this.detonateNow = false;
        BlockPos soundPos = player != null ? player.blockPosition() : BlockPos.ZERO;
        level.playSound(null, soundPos, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, soundPos, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
            SoundSource.PLAYERS, 0.85f, 1.15f);
    }
}
