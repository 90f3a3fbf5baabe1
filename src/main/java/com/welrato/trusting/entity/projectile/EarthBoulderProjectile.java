/*
 * Flies as a thrown earth boulder with light gravity, trailing stone particles and breaking memory
 * crystals within one block of it as it flies. On its first server-side impact it damages the
 * target it hit, smashes a breakable block, and splashes nearby living entities, then removes
 * itself. The detonated flag makes sure the impact path runs at most once, even if both hit
 * callbacks fire. All damage scales by damageMultiplier, so it must be set before impact. create
 * sets the owner, the spin seed and the start position but no velocity.
 */
package com.welrato.trusting.entity.projectile;

import com.welrato.trusting.block.MemoryCrystalBlock;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.element.ElementAbilityHandler;
import com.welrato.trusting.element.ElementalReactionHandler;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CCameraShakePacket;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class EarthBoulderProjectile extends ThrowableProjectile {

    /**
     * Synced to clients and read back through getSpinSeed; create fills it with 0 to 359, and the
     * default is 0.
     */
    private static final EntityDataAccessor<Integer> DATA_SPIN_SEED =
            SynchedEntityData.defineId(EarthBoulderProjectile.class, EntityDataSerializers.INT);

    /**
     * Set before any impact effects so that a later onHitEntity or onHitBlock call in the same
     * tick returns early.
     */
    private boolean detonated = false;
    private float damageMultiplier = 1.0f;

    public void setDamageMultiplier(float m) {
        // Clamped to at least 0.1, so an input of 0 still gives a primary hit of 14 × 0.1 = 1.4
        // damage.
        this.damageMultiplier = Math.max(0.1f, m);
    }

    public EarthBoulderProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    public static EarthBoulderProjectile create(Level level, LivingEntity owner) {
        EarthBoulderProjectile boulder = new EarthBoulderProjectile(ModEntities.EARTH_BOULDER.get(), level);
        boulder.setOwner(owner);
        boulder.entityData.set(DATA_SPIN_SEED, level.random.nextInt(360));
        // Starts 0.12 below the owner's eye height, centred on the owner's feet in X and Z.
        boulder.setPos(owner.getX(), owner.getEyeY() - 0.12, owner.getZ());
        return boulder;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SPIN_SEED, 0);
    }

    public int getSpinSeed() {
        return entityData.get(DATA_SPIN_SEED);
    }

    @Override
    protected double getDefaultGravity() {
        // Downward acceleration per tick.
        return 0.028;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The owner is never hit. Training dummies count only while alive, and bosses flagged as
        // finale allies are passed through. All other entities use the parent rules.
        if (entity == getOwner()) return false;
        if (entity instanceof TrainingDummyEntity dummy) return dummy.isAlive();
        if (entity instanceof AbstractElementalBoss boss && boss.isFinaleAllyBoss()) return false;
        return super.canHitEntity(entity);
    }

    @Override
    public void tick() {
        super.tick();
        if (detonated) return;
        // After 80 ticks the boulder is discarded quietly, with no detonation, damage or block
        // breaking.
        if (tickCount > 80) {
            discard();
            return;
        }
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()), getX(), getY(), getZ(), 2,
                    0.16, 0.16, 0.16, 0.04);
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()), getX(), getY(), getZ(), 2,
                    0.14, 0.14, 0.14, 0.03);
            sl.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 2,
                    0.15, 0.15, 0.15, 0.04);
            // The rolling sound plays on every third tick; particles are sent every tick.
            if (tickCount % 3 == 0) {
                sl.playSound(null, blockPosition(), SoundEvents.STONE_STEP, SoundSource.PLAYERS, 0.45F, 0.62F);
            }
            // Radius 1 checks a 3×3×3 cube, 27 positions, around the current block on each tick.
            shatterMemoryCrystalsNear(sl, blockPosition(), 1);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Clients skip everything; only the server applies damage and effects.
        if (detonated || !(level() instanceof ServerLevel sl)) return;
        Entity target = result.getEntity();
        if (target == getOwner()) return;

        detonated = true;
        Entity owner = getOwner();
        // Example: a multiplier of 1.5 gives 14 × 1.5 = 21 damage.
        float primaryDmg = 14.0f * damageMultiplier;
        target.hurt(ModDamageTypes.source(sl, ModDamageTypes.SEISMIC_SHATTER, this, owner), primaryDmg);

        // Knockback follows the horizontal travel direction. A near-zero velocity falls back to
        // +Z. The vertical lift is always 0.42, whatever the Y component of the direction.
        Vec3 knockDir = getDeltaMovement().lengthSqr() > 1.0E-4
                ? getDeltaMovement().normalize()
                : new Vec3(0.0, 0.2, 1.0);
        target.push(knockDir.x * 1.15, 0.42, knockDir.z * 1.15);
        // hurtMarked makes the server send the pushed velocity to the client.
        target.hurtMarked = true;

        if (target instanceof LivingEntity livingTarget) {
            // Slowness with amplifier 1, which is level II, for 40 ticks.
            livingTarget.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            ElementalReactionHandler.processEntityReaction(sl, livingTarget, owner, ElementType.EARTH, primaryDmg, true);
        }

        // The struck entity is passed on so the splash pass skips it and it is not damaged twice.
        detonateImpact(sl, result.getLocation(), target);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (detonated || !(level() instanceof ServerLevel sl)) return;

        detonated = true;
        // The block is broken before the splash runs, so the crystal and entity checks in
        // detonateImpact see the world after the break.
        smashHitBlock(sl, result.getBlockPos());
        detonateImpact(sl, result.getLocation(), null);
        discard();
    }

    private void smashHitBlock(ServerLevel sl, BlockPos hitPos) {
        if (!ElementAbilityHandler.isBlockSafelyDestructible(sl, hitPos)) return;
        BlockState hitState = sl.getBlockState(hitPos);
        float destroySpeed = hitState.getDestroySpeed(sl, hitPos);
        // A negative destroy speed marks an unbreakable block, and speeds of 20 or more are
        // treated as too hard, so neither breaks. Stone at 1.5 takes the soft path; obsidian at 50
        // is left alone.
        if (destroySpeed < 0.0f || destroySpeed >= 20.0f) return;

        Entity breaker = getOwner();
        // Blocks broken in the floating isles dimension drop no items.
        boolean dropItems = !sl.dimension().equals(FloatingIslesDimension.DIMENSION_KEY);
        // Soft blocks, with a destroy speed of 1.5 or less, break and may also take neighbours
        // with them.
        if (destroySpeed <= 1.5f) {
            sl.destroyBlock(hitPos, dropItems, breaker);
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, hitState),
                    hitPos.getX() + 0.5, hitPos.getY() + 0.5, hitPos.getZ() + 0.5, 18, 0.35, 0.35, 0.35, 0.14);
            // Soft blocks also break up to two soft neighbours
            int extraBroken = 0;
            // Neighbours are tried in this fixed order, and the first two that qualify are broken.
            BlockPos[] neighbors = new BlockPos[]{
                    hitPos.north(), hitPos.south(), hitPos.east(), hitPos.west(), hitPos.above(), hitPos.below()
            };
            for (BlockPos nb : neighbors) {
                if (extraBroken >= 2) break;
                if (!ElementAbilityHandler.isBlockSafelyDestructible(sl, nb)) continue;
                BlockState nbState = sl.getBlockState(nb);
                float nbSpeed = nbState.getDestroySpeed(sl, nb);
                // A neighbour must itself be soft, with a speed from 0 to 1.5, so one soft hit
                // never spreads into harder blocks.
                if (nbSpeed < 0.0f || nbSpeed > 1.5f) continue;
                sl.destroyBlock(nb, dropItems, breaker);
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, nbState),
                        nb.getX() + 0.5, nb.getY() + 0.5, nb.getZ() + 0.5, 12, 0.3, 0.3, 0.3, 0.12);
                extraBroken++;
            }
            return;
        }

        // Blocks with a destroy speed above 1.5 and below 20 break alone, with a denser particle
        // burst.
        sl.destroyBlock(hitPos, dropItems, breaker);
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, hitState),
                hitPos.getX() + 0.5, hitPos.getY() + 0.5, hitPos.getZ() + 0.5, 24, 0.4, 0.4, 0.4, 0.18);
    }

    private void detonateImpact(ServerLevel sl, Vec3 impactPos, @Nullable Entity directTarget) {
        BlockPos center = BlockPos.containing(impactPos);
        shatterMemoryCrystalsNear(sl, center, 2);

        Entity owner = getOwner();
        // A 5×5×5 box centred on the impact point, so corners up to about 4.3 blocks away are
        // still included.
        AABB splashBox = new AABB(impactPos, impactPos).inflate(2.5);
        List<LivingEntity> splashTargets = sl.getEntitiesOfClass(LivingEntity.class, splashBox, e ->
                e.isAlive() && e != owner && e != directTarget && !(e instanceof AbstractStoryNpc));
        for (LivingEntity splash : splashTargets) {
            // Splash damage is 6 × multiplier, so 6 at the default multiplier of 1.0.
            float splashDmg = 6.0f * damageMultiplier;
            splash.hurt(ModDamageTypes.source(sl, ModDamageTypes.SEISMIC_SHATTER, this, owner), splashDmg);
            Vec3 away = splash.position().subtract(impactPos);
            Vec3 horiz = new Vec3(away.x, 0.0, away.z);
            // The push is horizontal and away from the impact. An entity directly above or below
            // gets +Z instead of a zero vector that cannot be normalized.
            Vec3 dir = horiz.lengthSqr() > 1.0E-4 ? horiz.normalize() : new Vec3(0.0, 0.0, 1.0);
            splash.push(dir.x * 0.75, 0.28, dir.z * 0.75);
            splash.hurtMarked = true;
            ElementalReactionHandler.processEntityReaction(sl, splash, owner, ElementType.EARTH, splashDmg, true);
        }

        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()),
                impactPos.x, impactPos.y + 0.35, impactPos.z, 22, 0.55, 0.45, 0.55, 0.22);
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                impactPos.x, impactPos.y + 0.35, impactPos.z, 18, 0.5, 0.45, 0.5, 0.2);
        // 18 cloud puffs form a ring of radius 1.65, one every 20 degrees, each offset outward
        // along its own angle.
        for (int i = 0; i < 18; i++) {
            double ang = Math.PI * 2.0 * i / 18.0;
            double r = 1.65;
            sl.sendParticles(ParticleTypes.CLOUD,
                    impactPos.x + Math.cos(ang) * r, impactPos.y + 0.22, impactPos.z + Math.sin(ang) * r,
                    1, Math.cos(ang) * 0.14, 0.02, Math.sin(ang) * 0.14, 0.08);
        }

        sl.playSound(null, center, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.35F, 0.45F);
        sl.playSound(null, center, SoundEvents.BASALT_BREAK, SoundSource.PLAYERS, 1.25F, 0.45F);
        sl.playSound(null, center, SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.PLAYERS, 1.1F, 0.50F);

        // Camera shake for players within 16 blocks, weaker with distance
        for (net.minecraft.server.level.ServerPlayer nearby : sl.getPlayers(sp -> sp.position().distanceToSqr(impactPos) <= 256.0)) {
            double dist = Math.sqrt(nearby.position().distanceToSqr(impactPos));
            // The strength falls off linearly over 16 blocks with a floor of 0.35. At 8 blocks the
            // factor is 0.5, giving a shake of 1.05; at 12 blocks 0.25 is raised to 0.35, giving
            // 0.735.
            float factor = (float) Math.max(0.35, 1.0 - dist / 16.0);
            ModNetwork.sendToPlayer(nearby, new S2CCameraShakePacket(2.1F * factor, 10));
        }
    }

    private void shatterMemoryCrystalsNear(ServerLevel sl, BlockPos center, int radius) {
        // The owner is passed to the shatter call only when it is a server player; any other owner
        // gives null.
        net.minecraft.server.level.ServerPlayer sp = getOwner() instanceof net.minecraft.server.level.ServerPlayer player ? player : null;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    // The cube has side 2r+1, so radius 2 scans 125 positions and shatters every
                    // memory crystal among them.
                    if (sl.getBlockState(p).is(ModBlocks.MEMORY_CRYSTAL.get())) {
                        MemoryCrystalBlock.shatter(sl, p, sp);
                    }
                }
            }
        }
    }
}
