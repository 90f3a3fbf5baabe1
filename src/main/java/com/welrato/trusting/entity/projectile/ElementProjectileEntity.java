/*
 * Drives a thrown elemental projectile whose behaviour is picked by one element kept in synced
 * entity data. Each tick it ages out, puts out fire projectiles in water, lets water projectiles
 * clash with fire, wet the world and turn nearby enemy projectiles back, and then draws a trail.
 * When it hits an entity or a block, it applies per-element damage, knockback, block changes,
 * particles and sounds, and in the paths that get past the early checks it discards itself. The
 * public static helpers hold the fire rules (spreading flames, lighting furnaces, campfires,
 * candles and TNT, placing fire, melting ash barriers) so they can be used outside a projectile.
 * World effects only run where the level is a ServerLevel.
 */
package com.welrato.trusting.entity.projectile;

import com.welrato.trusting.block.AshBarrierBlock;
import com.welrato.trusting.block.WaterGateSwitchBlock;
import com.welrato.trusting.config.AshesCommonConfig;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.element.ElementalHitUtil;
import com.welrato.trusting.element.ElementalReactionHandler;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.GalewraithEntity;
import com.welrato.trusting.entity.boss.TidecallerEntity;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModTags;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ElementProjectileEntity extends ThrowableProjectile {
    /**
     * The element is stored as its enum ordinal, not its name, so the value sent to clients
     * depends on the order of the ElementType constants. Reordering them changes what existing
     * projectiles read back.
     */
    private static final EntityDataAccessor<Integer> DATA_ELEMENT =
            SynchedEntityData.defineId(ElementProjectileEntity.class, EntityDataSerializers.INT);
    /**
     * Scales the base damage of each named element branch in onHitEntity; the fallback branch and
     * the splash fire damage ignore it.
     */
    private float damageMultiplier = 1.0f;

    public void setDamageMultiplier(float multiplier) {
        // Clamped to a floor of 0.1, so zero or negative input becomes 0.1 and a FIRE hit still
        // deals 0.8 damage.
        this.damageMultiplier = Math.max(0.1f, multiplier);
    }

    public ElementProjectileEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Builds the projectile at the owner's eye height minus 0.15, but sets no velocity and does
     * not add it to the level, so the caller must aim it and spawn it.
     */
    public static ElementProjectileEntity create(Level level, LivingEntity owner, ElementType element) {
        ElementProjectileEntity proj = new ElementProjectileEntity(ModEntities.ELEMENT_PROJECTILE.get(), level);
        proj.setOwner(owner);
        proj.setElement(element);
        proj.setPos(owner.getX(), owner.getEyeY() - 0.15D, owner.getZ());
        return proj;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // FIRE is the default, so a projectile whose element was never set behaves as fire.
        builder.define(DATA_ELEMENT, ElementType.FIRE.ordinal());
    }

    public ElementType getElement() {
        int ord = this.entityData.get(DATA_ELEMENT);
        ElementType[] values = ElementType.values();
        // Any ordinal outside the enum's range reads back as FIRE instead of throwing.
        return ord >= 0 && ord < values.length ? values[ord] : ElementType.FIRE;
    }

    public void setElement(ElementType element) {
        // A null element is stored as FIRE, matching the default and the fallback in getElement.
        this.entityData.set(DATA_ELEMENT, (element == null ? ElementType.FIRE : element).ordinal());
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        if (entity == this.getOwner()) {
            return false;
        }
        if (entity instanceof TrainingDummyEntity dummy) {
            return dummy.isAlive();
        }
        if (entity instanceof AbstractElementalBoss boss && boss.isFinaleAllyBoss()) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    @Override
    protected double getDefaultGravity() {
        ElementType elem = this.getElement();
        // AIR and SKY fly in straight lines. Every other element drops 0.008 blocks per tick per
        // tick.
        return (elem == ElementType.AIR || elem == ElementType.SKY) ? 0.0D : 0.008D;
    }

    @Override
    public void tick() {
        super.tick();
        ElementType elem = this.getElement();
        // Because the test is strictly greater, an AIR projectile lives through tick 70 and is
        // removed on tick 71. Other elements are removed on tick 51.
        int maxAge = elem == ElementType.AIR ? 70 : 50;
        if (this.tickCount > maxAge) {
            this.discard();
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            // Fire cannot survive water.
            if (elem == ElementType.FIRE && (this.isInWater() || ElementalReactionHandler.isBlockWatered(serverLevel, this.blockPosition()))) {
                // The fizzle effect is played at the projectile's own position, and discarding it
                // keeps it from dealing any hit later.
                ElementalReactionHandler.fizzleFireInWater(serverLevel, this.position());
                this.discard();
                return;
            }
            if (elem == ElementType.WATER) {
                // When the clash helper returns true, this tick skips the water world effects, the
                // deflection and the trail. What happens to the projectile itself is left to the
                // helper.
                if (ElementalReactionHandler.clashWaterProjectileWithFire(serverLevel, this, this.position(), 1.75D)) {
                    return;
                }
                // The water effect is applied every tick along the path with radius 1.5, which is
                // smaller than the 2.5 radius used on impact.
                ElementalReactionHandler.applyWaterWorldEffects(serverLevel, this.position(), 1.5D);
                deflectNearbyEnemyProjectiles(serverLevel);
            }
            spawnTrailParticles(serverLevel, elem);
        }
    }

    private void deflectNearbyEnemyProjectiles(ServerLevel serverLevel) {
        // The search box is the projectile's bounding box grown by 2.2 blocks on every side.
        AABB box = this.getBoundingBox().inflate(2.2D);
        List<Projectile> nearby = serverLevel.getEntitiesOfClass(Projectile.class, box,
                p -> p != this && p.isAlive() && (this.getOwner() == null || !this.getOwner().equals(p.getOwner())));
        for (Projectile enemyProj : nearby) {
            // The velocity is reversed and boosted by 1.25, so (0.4, 0, 0) becomes (-0.5, 0, 0).
            // If the result is too slow, it is replaced: (0.2, 0, 0) reverses to (-0.25, 0, 0),
            // whose squared length 0.0625 is below 0.1, so the projectile is sent along this
            // projectile's heading at speed 1.1 instead.
            Vec3 reversed = enemyProj.getDeltaMovement().scale(-1.25D);
            if (reversed.lengthSqr() < 0.1D) {
                reversed = this.getDeltaMovement().normalize().scale(1.1D);
            }
            enemyProj.setDeltaMovement(reversed);
            // Taking ownership means the deflected projectile now shares this owner, so the
            // same-owner filter skips it on later ticks and it is not bounced back and forth.
            enemyProj.setOwner(this.getOwner());
            // Marks the entity so its changed velocity is sent to clients.
            enemyProj.hurtMarked = true;
            serverLevel.sendParticles(ParticleTypes.SPLASH, enemyProj.getX(), enemyProj.getY(), enemyProj.getZ(),
                    10, 0.25, 0.25, 0.25, 0.08);
            serverLevel.playSound(null, enemyProj.blockPosition(), SoundEvents.SHIELD_BLOCK,
                    SoundSource.PLAYERS, 0.7F, 1.3F);
        }
    }

    private void spawnTrailParticles(ServerLevel serverLevel, ElementType elem) {
        // The angle advances 0.7 radians per tick, and the 0.14-block offset makes the second
        // particle of each pair circle around the flight path.
        double angle = this.tickCount * 0.7D;
        double ox = Math.cos(angle) * 0.14D;
        double oz = Math.sin(angle) * 0.14D;
        switch (elem) {
            case FIRE -> {
                serverLevel.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 3, 0.08, 0.08, 0.08, 0.02);
                serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX() + ox, this.getY(), this.getZ() + oz, 2, 0.04, 0.04, 0.04, 0.01);
            }
            case WATER -> {
                serverLevel.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY(), this.getZ(), 4, 0.1, 0.1, 0.1, 0.03);
                serverLevel.sendParticles(ParticleTypes.BUBBLE_POP, this.getX() + ox, this.getY(), this.getZ() + oz, 2, 0.05, 0.05, 0.05, 0.02);
            }
            case EARTH -> serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()), this.getX(), this.getY(), this.getZ(), 3, 0.1, 0.1, 0.1, 0.02);
            case AIR -> {
                serverLevel.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY(), this.getZ(), 3, 0.06, 0.06, 0.06, 0.02);
                serverLevel.sendParticles(ParticleTypes.CRIT, this.getX() + ox, this.getY(), this.getZ() + oz, 1, 0.03, 0.03, 0.03, 0.01);
            }
            case SKY -> {
                serverLevel.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 3, 0.08, 0.08, 0.08, 0.02);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX() + ox, this.getY(), this.getZ() + oz, 2, 0.06, 0.06, 0.06, 0.02);
            }
            // Catches any element value without its own case.
            default -> serverLevel.sendParticles(ParticleTypes.ASH, this.getX(), this.getY(), this.getZ(), 2, 0.06, 0.06, 0.06, 0.01);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        // Hitting the owner returns without discarding. An allied friendly-fire pair below is
        // instead removed without any effect.
        if (target == this.getOwner()) return;
        if (isAlliedFriendlyFire(this.getOwner(), target)) {
            this.discard();
            return;
        }

        // Damage and effects only run on the server. A client copy returns here without
        // discarding.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        ElementType elem = this.getElement();
        Entity owner = this.getOwner();

        switch (elem) {
            case FIRE -> {
                // A target standing in water puts out the fire projectile, so it deals no damage
                // and applies no burning.
                if (target.isInWater()) {
                    ElementalReactionHandler.fizzleFireInWater(serverLevel, result.getLocation());
                    this.discard();
                    return;
                }
                // Base 8 times the multiplier, so a multiplier of 1.5 gives 12 damage. The same
                // value is passed on to the reaction handler.
                float dmg = 8.0F * damageMultiplier;
                ElementalHitUtil.hurt(serverLevel, target, ModDamageTypes.source(serverLevel, ModDamageTypes.CINDER_BURN, this, owner), dmg);
                // Dummies are cleared of fire instead of set alight, while other targets get
                // exactly 120 ticks of burning.
                if (target instanceof TrainingDummyEntity dummy) {
                    dummy.clearFire();
                } else {
                    target.setRemainingFireTicks(120);
                }
                if (target instanceof LivingEntity livingTarget) {
                    ElementalReactionHandler.processEntityReaction(serverLevel, livingTarget, owner,
                            ElementType.FIRE, dmg, true);
                }

                // Knockback uses the flight direction scaled to 0.65 horizontally, plus a fixed
                // 0.25 lift. If the velocity is near zero, Vec3.normalize returns the zero vector,
                // and only the lift applies.
                Vec3 push = this.getDeltaMovement().normalize().scale(0.65D);
                target.push(push.x, 0.25D, push.z);
                target.hurtMarked = true;
                // The splash radius is 1.5, and the direct target is passed as alreadyHit so the
                // splash does not burn or damage it a second time.
                igniteTargetsAround(serverLevel, result.getLocation(), owner, 1.5D, 120, target);
                // Fire is placed in the target's own block only if the config allows it, the spot
                // is not watered and is empty, fire can stand there, and the block beneath is not
                // story-protected.
                BlockPos singleFirePos = target.blockPosition();
                if (AshesCommonConfig.FLAME_BURST_PLACES_FIRE.get()
                        && !ElementalReactionHandler.isBlockWatered(serverLevel, singleFirePos)
                        && serverLevel.isEmptyBlock(singleFirePos)
                        && BaseFireBlock.canBePlacedAt(serverLevel, singleFirePos, Direction.UP)
                        && !isProtectedStoryBlock(serverLevel.getBlockState(singleFirePos.below()))) {
                    serverLevel.setBlockAndUpdate(singleFirePos, BaseFireBlock.getState(serverLevel, singleFirePos));
                }
                // A radius of 2 scans a 5 by 5 by 5 cube, 125 positions, around the target's
                // block.
                meltNearbyAshBarriers(serverLevel, target.blockPosition(), 2);
                trySmeltNearbyDrop(serverLevel, result.getLocation(), owner);

                serverLevel.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 0.8D, target.getZ(), 24, 0.45, 0.45, 0.45, 0.08);
                serverLevel.sendParticles(ParticleTypes.LAVA, target.getX(), target.getY() + 0.6D, target.getZ(), 6, 0.3, 0.3, 0.3, 0.05);
                serverLevel.playSound(null, target.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.85F, 1.1F);
            }
            case WATER -> {
                float dmg = 7.0F * damageMultiplier;
                // The persistent-data flag is set by whatever spawned the projectile. It only
                // boosts damage against a Tidecaller that is not the owner, raising the base to 18
                // and adding slowness at amplifier 2 (level III) for 60 ticks.
                if (this.getPersistentData().getBoolean("TidecallerWave") && target instanceof TidecallerEntity tidecaller && this.getOwner() != tidecaller) {
                    dmg = 18.0F * damageMultiplier;
                    tidecaller.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                    serverLevel.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.9F, 0.7F);
                }
                target.hurt(ModDamageTypes.source(serverLevel, ModDamageTypes.TIDAL_CRUSH, this, owner), dmg);
                if (target instanceof LivingEntity livingTarget) {
                    ElementalReactionHandler.processEntityReaction(serverLevel, livingTarget, owner,
                            ElementType.WATER, dmg, true);
                }
                // The impact water effect uses radius 2.5, wider than the 1.5 used in flight.
                ElementalReactionHandler.applyWaterWorldEffects(serverLevel, result.getLocation(), 2.5D);
                Vec3 push = this.getDeltaMovement().normalize().scale(1.25D);
                target.push(push.x, 0.35D, push.z);
                target.hurtMarked = true;
                serverLevel.sendParticles(ParticleTypes.SPLASH, target.getX(), target.getY() + 0.8D, target.getZ(), 22, 0.4, 0.4, 0.4, 0.1);
                serverLevel.playSound(null, target.blockPosition(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.85F, 1.1F);
            }
            case EARTH -> {
                // A projectile flagged as a boulder doubles the base damage from 7 to 14 before
                // the multiplier is applied.
                float dmg = (this.getPersistentData().getBoolean("StonebreakerBoulder") ? 14.0F : 7.0F) * damageMultiplier;
                target.hurt(ModDamageTypes.source(serverLevel, ModDamageTypes.SEISMIC_SHATTER, this, owner), dmg);
                if (target instanceof LivingEntity livingTarget) {
                    ElementalReactionHandler.processEntityReaction(serverLevel, livingTarget, owner,
                            ElementType.EARTH, dmg, true);
                }
                Vec3 push = this.getDeltaMovement().normalize().scale(0.95D);
                target.push(push.x, 0.35D, push.z);
                target.hurtMarked = true;
                serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()), target.getX(), target.getY() + 0.8D, target.getZ(), 18, 0.35, 0.35, 0.35, 0.08);
                serverLevel.playSound(null, target.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 0.9F, 0.75F);
            }
            case AIR -> {
                float dmg = 9.0F * damageMultiplier;
                // Against a Galewraith that is not the owner, the flagged projectile raises the
                // base to 20 and turns off the wind shield before the damage call below.
                if (this.getPersistentData().getBoolean("GalewraithCyclone") && target instanceof GalewraithEntity wraith && this.getOwner() != wraith) {
                    dmg = 20.0F * damageMultiplier;
                    wraith.setWindShield(false);
                }
                target.hurt(ModDamageTypes.source(serverLevel, ModDamageTypes.GALE_REND, this, owner), dmg);
                if (target instanceof LivingEntity livingTarget) {
                    ElementalReactionHandler.processEntityReaction(serverLevel, livingTarget, owner,
                            ElementType.AIR, dmg, true);
                }
                Vec3 push = this.getDeltaMovement().normalize().scale(0.6D);
                target.push(push.x, 0.2D, push.z);
                target.hurtMarked = true;
                serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 0.9D, target.getZ(), 2, 0.1, 0.1, 0.1, 0.0);
                serverLevel.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 0.8D, target.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
                serverLevel.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 1.4F);
            }
            case SKY -> {
                float dmg = 10.0F * damageMultiplier;
                target.hurt(ModDamageTypes.source(serverLevel, ModDamageTypes.SOVEREIGN_THUNDER, this, owner), dmg);
                if (target instanceof LivingEntity livingTarget) {
                    ElementalReactionHandler.processEntityReaction(serverLevel, livingTarget, owner,
                            ElementType.SKY, dmg, true);
                }
                Vec3 push = this.getDeltaMovement().normalize().scale(0.8D);
                target.push(push.x, 0.25D, push.z);
                target.hurtMarked = true;
                serverLevel.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 0.8D, target.getZ(), 20, 0.35, 0.45, 0.35, 0.08);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 0.8D, target.getZ(), 14, 0.35, 0.35, 0.35, 0.06);
                serverLevel.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.8F, 1.5F);
            }
            // Unlisted elements deal a flat 4 indirect magic damage, with no multiplier, knockback
            // or reaction.
            default -> target.hurt(this.damageSources().indirectMagic(this, owner), 4.0F);
        }
        // Every path that reaches the switch ends by removing the projectile, including the
        // fallback branch.
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        ElementType elem = this.getElement();
        BlockPos pos = result.getBlockPos();

        if (elem == ElementType.FIRE) {
            // firePos is the neighbouring block on the face that was struck, where a flame would
            // appear.
            BlockPos firePos = pos.relative(result.getDirection());
            // Water in either the struck block or the neighbour fizzles the projectile before
            // anything is ignited or melted.
            if (ElementalReactionHandler.isBlockWatered(serverLevel, pos) || ElementalReactionHandler.isBlockWatered(serverLevel, firePos)) {
                ElementalReactionHandler.fizzleFireInWater(serverLevel, result.getLocation());
                this.discard();
                return;
            }
            BlockState hitState = serverLevel.getBlockState(pos);
            // The first matching case wins: melt an ash barrier, remove an ash-burnable block,
            // light an interactive block, or place fire. The interactive check runs before the
            // story-protection check, so a protected furnace or campfire still gets lit.
            if (hitState.is(ModBlocks.ASH_BARRIER.get())) {
                AshBarrierBlock.melt(serverLevel, pos);
            } else if (hitState.is(ModTags.Blocks.ASH_BURNABLE)) {
                serverLevel.removeBlock(pos, false);
            } else if (!tryIgniteInteractiveBlock(serverLevel, pos, result.getDirection())
                    && !isProtectedStoryBlock(hitState)
                    && AshesCommonConfig.FLAME_BURST_PLACES_FIRE.get()
                    && serverLevel.isEmptyBlock(firePos)
                    && BaseFireBlock.canBePlacedAt(serverLevel, firePos, result.getDirection())
                    && !isProtectedStoryBlock(serverLevel.getBlockState(firePos.below()))) {
                serverLevel.setBlockAndUpdate(firePos, BaseFireBlock.getState(serverLevel, firePos));
            }
            // Passing null as alreadyHit means the splash can ignite every eligible living entity
            // near the impact.
            igniteTargetsAround(serverLevel, result.getLocation(), this.getOwner(), 1.5D, 120, null);
            trySmeltNearbyDrop(serverLevel, result.getLocation(), this.getOwner());
            serverLevel.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D, 18, 0.4, 0.4, 0.4, 0.06);
            serverLevel.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D, 5, 0.25, 0.25, 0.25, 0.04);
            serverLevel.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8F, 1.1F);
        } else if (elem == ElementType.WATER) {
            ElementalReactionHandler.applyWaterWorldEffects(serverLevel, result.getLocation(), 2.5D);
            // Checks the 3 by 3 by 3 cube around the struck block, so a switch next to the hit
            // block or diagonal from it is also triggered.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos check = pos.offset(dx, dy, dz);
                        if (serverLevel.getBlockState(check).is(ModBlocks.WATER_GATE_SWITCH.get())) {
                            WaterGateSwitchBlock.activateSwitch(serverLevel, check);
                        }
                    }
                }
            }
            serverLevel.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5D, pos.getY() + 0.8D, pos.getZ() + 0.5D, 14, 0.35, 0.35, 0.35, 0.06);
        } else if (elem == ElementType.EARTH) {
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()), pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 16, 0.35, 0.35, 0.35, 0.08);
            serverLevel.playSound(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.85F, 0.85F);
        } else if (elem == ElementType.AIR) {
            serverLevel.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 10, 0.25, 0.25, 0.25, 0.03);
        } else if (elem == ElementType.SKY) {
            serverLevel.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 14, 0.3, 0.3, 0.3, 0.05);
        }
        this.discard();
    }

    /**
     * The search area is a cube grown by radius, not a sphere, so entities up to radius times the
     * square root of three away in the corners are included. Radius 1.5 reaches about 2.6 blocks
     * diagonally.
     */
    public static void igniteTargetsAround(ServerLevel level, Vec3 center, Entity owner, double radius, int fireTicks, Entity alreadyHit) {
        AABB box = new AABB(center, center).inflate(radius);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, living -> living != owner && living != alreadyHit && living.isAlive())) {
            // Entities in water and allied friendly-fire pairs are skipped entirely.
            if (e.isInWater() || isAlliedFriendlyFire(owner, e)) {
                continue;
            }
            if (e instanceof TrainingDummyEntity dummy) {
                // Dummies only record the hit, crediting a server player owner or nobody, and
                // receive the primer; they are never set on fire or damaged here.
                dummy.registerAbilityHit(owner instanceof ServerPlayer sp ? sp : null, true);
                ElementalReactionHandler.applyBurningPrimer(dummy, level);
                continue;
            }
            // Burning is only ever extended, never shortened. With fireTicks 120, an entity with
            // 40 ticks left goes to 120, while one with 200 keeps 200.
            e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), fireTicks));
            e.hurt(ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, owner), 4.0F);
            ElementalReactionHandler.applyBurningPrimer(e, level);
        }
    }

    /**
     * Only two pairs count: an allied Cinder boss's projectile hitting a player, and a player's
     * projectile hitting an allied Cinder boss. A null owner never matches.
     */
    private static boolean isAlliedFriendlyFire(Entity owner, Entity target) {
        if (owner instanceof CinderBossEntity cinder && cinder.isAllied() && target instanceof Player) {
            return true;
        }
        return owner instanceof Player && target instanceof CinderBossEntity cinder && cinder.isAllied();
    }

    /**
     * Returns true whenever the block was handled as an interactive fire target. Every furnace
     * with its block entity counts, but a campfire or candle only counts while unlit, so an
     * already lit one falls through to normal fire placement.
     */
    private static boolean tryIgniteInteractiveBlock(ServerLevel level, BlockPos pos, Direction face) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof AbstractFurnaceBlock
                && level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace) {
            // The burn time is changed by saving the furnace to a tag, editing it and loading it
            // back. Values under 200 are raised to 200, and higher ones are left alone.
            CompoundTag tag = furnace.saveWithoutMetadata(level.registryAccess());
            int burn = tag.getInt("BurnTime");
            if (burn < 200) {
                tag.putInt("BurnTime", 200);
                furnace.loadWithComponents(tag, level.registryAccess());
            }
            // The LIT state is set separately, because changing the stored burn time does not
            // change the block state.
            if (state.hasProperty(AbstractFurnaceBlock.LIT) && !state.getValue(AbstractFurnaceBlock.LIT)) {
                level.setBlockAndUpdate(pos, state.setValue(AbstractFurnaceBlock.LIT, true));
            }
            furnace.setChanged();
            level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D, 12, 0.3, 0.3, 0.3, 0.04);
            return true;
        }
        if (state.getBlock() instanceof CampfireBlock && state.hasProperty(CampfireBlock.LIT) && !state.getValue(CampfireBlock.LIT)) {
            level.setBlockAndUpdate(pos, state.setValue(CampfireBlock.LIT, true));
            return true;
        }
        if (state.getBlock() instanceof AbstractCandleBlock && state.hasProperty(AbstractCandleBlock.LIT) && !state.getValue(AbstractCandleBlock.LIT)) {
            level.setBlockAndUpdate(pos, state.setValue(AbstractCandleBlock.LIT, true));
            return true;
        }
        if (state.getBlock() instanceof TntBlock tnt) {
            // TNT is primed through its own catch-fire hook with no igniting entity, and then the
            // block is removed.
            tnt.onCaughtFire(state, level, pos, face, null);
            level.removeBlock(pos, false);
            return true;
        }
        return false;
    }

    private static void trySmeltNearbyDrop(ServerLevel level, Vec3 center, Entity owner) {
        // Items are searched within a box 2.4 blocks out from the impact point in each direction.
        AABB itemBox = new AABB(center, center).inflate(2.4D);
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, itemBox, ie -> ie.isAlive() && !ie.getItem().isEmpty())) {
            ItemStack src = itemEntity.getItem();
            // The recipe is looked up with a single-item copy, so the stack size of the dropped
            // item never affects the match.
            SingleRecipeInput input = new SingleRecipeInput(src.copyWithCount(1));
            Optional<RecipeHolder<SmeltingRecipe>> recipeOpt = level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, input, level);
            if (recipeOpt.isEmpty()) continue;
            // Items with no smelting recipe, or whose recipe gives an empty result, are skipped
            // without being changed.
            ItemStack result = recipeOpt.get().value().assemble(input, level.registryAccess());
            if (result.isEmpty()) continue;
            // Only one item is consumed, and only after a valid result is known. An emptied entity
            // is removed, and otherwise the shrunk stack is set back.
            src.shrink(1);
            if (src.isEmpty()) {
                itemEntity.discard();
            } else {
                itemEntity.setItem(src);
            }
            // The smelted item is spawned 0.15 blocks above the source as a single item.
            ItemEntity smelted = new ItemEntity(level, itemEntity.getX(), itemEntity.getY() + 0.15D, itemEntity.getZ(), result.copyWithCount(1));
            level.addFreshEntity(smelted);
            level.sendParticles(ParticleTypes.FLAME, itemEntity.getX(), itemEntity.getY() + 0.25D, itemEntity.getZ(), 10, 0.2, 0.2, 0.2, 0.04);
            level.sendParticles(ParticleTypes.SMOKE, itemEntity.getX(), itemEntity.getY() + 0.35D, itemEntity.getZ(), 6, 0.15, 0.15, 0.15, 0.02);
            level.playSound(null, itemEntity.blockPosition(), SoundEvents.LAVA_EXTINGUISH, SoundSource.PLAYERS, 0.7F, 1.4F);
            // Only a server player owner is told about the result, shown in the action bar.
            if (owner instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.ashes.smelted_drop", result.getHoverName()), true);
            }
            // Returning after the first success limits each call to smelting one item.
            return;
        }
    }

    /**
     * Checks run in this order: config and water, story protection, interactive ignition, fluid or
     * block-entity refusal, then plain fire placement. Returns true only when something was lit or
     * placed.
     */
    public static boolean tryPlaceFireSafe(ServerLevel level, BlockPos pos) {
        if (!AshesCommonConfig.FLAME_BURST_PLACES_FIRE.get() || ElementalReactionHandler.isBlockWatered(level, pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (isProtectedStoryBlock(state)) {
            return false;
        }
        if (tryIgniteInteractiveBlock(level, pos, Direction.UP)) {
            return true;
        }
        // This refusal comes after interactive ignition, so furnaces, which have block entities,
        // still get lit above. Waterlogged or fluid blocks and other block entities are never
        // replaced by fire.
        if (!state.getFluidState().isEmpty() || level.getBlockEntity(pos) != null) {
            return false;
        }
        // An existing fire block is not replaced, so calling this on a burning spot returns false.
        if ((state.isAir() || (state.canBeReplaced() && !state.is(Blocks.FIRE)))
                && BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
            BlockPos below = pos.below();
            // Fire is not placed on top of a story-protected block, in the same way as the entity
            // and block hit paths.
            if (!isProtectedStoryBlock(level.getBlockState(below))) {
                level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                return true;
            }
        }
        return false;
    }

    private static boolean isProtectedStoryBlock(BlockState state) {
        return state.is(ModTags.Blocks.STORY_PROTECTED);
    }

    /**
     * Radius r scans (2r + 1) cubed positions, so r = 2 checks 125 blocks. Zero checks only the
     * centre, and a negative radius checks nothing and returns 0.
     */
    public static int meltNearbyAshBarriers(ServerLevel serverLevel, BlockPos center, int radius) {
        int melted = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos check = center.offset(dx, dy, dz);
                    BlockState st = serverLevel.getBlockState(check);
                    if (st.is(ModBlocks.ASH_BARRIER.get())) {
                        AshBarrierBlock.melt(serverLevel, check);
                        // The count includes both melted barriers and removed ash-burnable blocks.
                        melted++;
                    } else if (st.is(ModTags.Blocks.ASH_BURNABLE)) {
                        serverLevel.removeBlock(check, false);
                        melted++;
                    }
                }
            }
        }
        return melted;
    }
}
