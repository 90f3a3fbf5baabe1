/*
 * Defines a hostile melee mob that shares its ally rules with AshboundSoldierEntity, runs a
 * telegraphed area cleave, drops loot and credits campaign progress to the player who kills it.
 * Every attack and targeting path first asks AshboundSoldierEntity.isCrownAllyWithCinder whether
 * the other entity counts as an ally. On the server, aiStep counts cleaveCooldownTicks down to
 * zero, then starts an 18-tick windup in synced data once a target is within 4.4 blocks. The
 * windup ticks down to 1, fires executeCinderCleave and resets the cooldown to 85. On death, a
 * player killer gets focus and a kill counted against the island found from the knight's X
 * position.
 */
package com.welrato.trusting.entity.enemy;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.OrrinBossEntity;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AshboundDreadknightEntity extends Monster {

    /**
     * Synced windup counter that the server writes and clients can read through getCleaveWindup.
     * Zero means no cleave is being prepared.
     */
    private static final EntityDataAccessor<Integer> DATA_CLEAVE_WINDUP =
            SynchedEntityData.defineId(AshboundDreadknightEntity.class, EntityDataSerializers.INT);

    /**
     * Server-side ticks left before a cleave may start. The starting value of 45 delays the first
     * cleave after spawn.
     */
    private int cleaveCooldownTicks = 45;

    public AshboundDreadknightEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 22;
        this.setCustomName(Component.translatable("entity.ashes.ashbound_dreadknight"));
        this.setCustomNameVisible(true);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_SWORD));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
    }

    public static AttributeSupplier.Builder createDreadknightAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 65.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.FOLLOW_RANGE, 28.0D);
    }

    /**
     * Null data returns false. Completing the boss_tidecaller objective unlocks progression
     * whatever the act. Otherwise it compares enum ordinals, so any CampaignAct declared at or
     * after ACT2_EARTH passes, and the result depends on the enum's declaration order.
     */
    public static boolean isProgressionUnlocked(PlayerCampaignData data) {
        if (data == null) {
            return false;
        }
        if (data.hasObjective("boss_tidecaller")) {
            return true;
        }
        return data.getCurrentAct().ordinal() >= CampaignAct.ACT2_EARTH.ordinal();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at 0, so a fresh knight is not winding up.
        builder.define(DATA_CLEAVE_WINDUP, 0);
    }

    public int getCleaveWindup() {
        return this.entityData.get(DATA_CLEAVE_WINDUP);
    }

    private void setCleaveWindup(int ticks) {
        // Clamps to 0, so a negative value simply ends the windup.
        this.entityData.set(DATA_CLEAVE_WINDUP, Math.max(0, ticks));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // The ally check runs before the vanilla rules, so an ally is refused even where
        // super.canAttack would allow it.
        if (AshboundSoldierEntity.isCrownAllyWithCinder(this, target)) {
            return false;
        }
        return super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        if (AshboundSoldierEntity.isCrownAllyWithCinder(this, entity)) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Passing null rather than ignoring the call also drops any target the knight already had.
        if (AshboundSoldierEntity.isCrownAllyWithCinder(this, target)) {
            super.setTarget(null);
            return;
        }
        super.setTarget(target);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.20D, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.75D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 12.0F));
        // Retaliation has the highest target priority, so an entity that hurts the knight is
        // chosen before the goals below.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate ignores the candidate and only checks for a nearby allied player, so Orrin
        // is hunted only while one is present. The value 10 is the random check interval, and true
        // requires line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, OrrinBossEntity.class,
                10, true, false, target -> AshboundSoldierEntity.hasNearbyAlliedCrownPlayer(this)));
        // Lantern guards are targeted only while in hostile mode and only with an allied player
        // nearby.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LanternGuardNpc.class,
                10, true, false, target -> target instanceof LanternGuardNpc guard
                && guard.isHostileMode() && AshboundSoldierEntity.hasNearbyAlliedCrownPlayer(this)));
        // Players are targeted unless the shared ally check exempts them.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class,
                10, true, false, target -> !AshboundSoldierEntity.isCrownAllyWithCinder(this, target)));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (AshboundSoldierEntity.isCrownAllyWithCinder(this, target)) {
            return false;
        }
        // On the server, super.doHurtTarget is skipped: damage comes from the attack attribute
        // (falling back to 8.0) under the custom damage type, and a living target burns for 2
        // seconds only if the hurt call succeeded.
        if (this.level() instanceof ServerLevel sl) {
            float dmg = this.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)
                    ? (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE)
                    : 8.0F;
            boolean hit = target.hurt(
                    ModDamageTypes.source(sl, ModDamageTypes.ASHBOUND_STRIKE, this), dmg);
            if (hit && target instanceof LivingEntity living) {
                living.igniteForSeconds(2.0F);
            }
            return hit;
        }
        // The client path hands off to vanilla only when the attack attribute exists.
        return this.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) && super.doHurtTarget(target);
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Client-only ambient effects: smoke every 3 ticks, plus flame nested inside on every 6th
        // tick. The return keeps clients out of the windup logic, which belongs to the server.
        if (this.level().isClientSide()) {
            if (this.tickCount % 3 == 0) {
                this.level().addParticle(ParticleTypes.SMOKE,
                        this.getRandomX(0.4D),
                        this.getY() + 1.1D + this.random.nextDouble() * 0.7D,
                        this.getRandomZ(0.4D),
                        0.0D, 0.02D, 0.0D);
                if (this.tickCount % 6 == 0) {
                    this.level().addParticle(ParticleTypes.FLAME,
                            this.getRandomX(0.35D),
                            this.getY() + 1.2D + this.random.nextDouble() * 0.5D,
                            this.getRandomZ(0.35D),
                            0.0D, 0.015D, 0.0D);
                }
            }
            return;
        }

        if (this.level() instanceof ServerLevel sl) {
            // Allied aggro is cleared each server tick before any cleave decision.
            AshboundSoldierEntity.clearAlliedAggroIfNeeded(this);

            if (this.tickCount % 5 == 0) {
                sl.sendParticles(ParticleTypes.SMOKE,
                        this.getX(), this.getY() + 1.2D, this.getZ(),
                        2, 0.35D, 0.5D, 0.35D, 0.01D);
                sl.sendParticles(ParticleTypes.FLAME,
                        this.getX(), this.getY() + 1.0D, this.getZ(),
                        1, 0.3D, 0.35D, 0.3D, 0.01D);
            }

            // While winding up the cleave, stand still and face the target
            int windup = this.getCleaveWindup();
            // The early return below means the cooldown does not tick and no new windup can start
            // while one is running.
            if (windup > 0) {
                this.getNavigation().stop();
                LivingEntity target = this.getTarget();
                if (target != null) {
                    this.getLookControl().setLookAt(target, 45.0F, 45.0F);
                }

                // Draws a 16-point flame ring of radius 3.2 on every third windup value. Starting
                // from 18 that is values 18, 15, 12, 9, 6 and 3, so six bursts.
                if (windup % 3 == 0) {
                    for (int i = 0; i < 16; i++) {
                        double ang = (Math.PI * 2.0D) * i / 16.0D;
                        double r = 3.2D;
                        sl.sendParticles(ParticleTypes.FLAME,
                                this.getX() + Math.cos(ang) * r,
                                this.getY() + 0.2D,
                                this.getZ() + Math.sin(ang) * r,
                                1, 0.06D, 0.05D, 0.06D, 0.01D);
                    }
                    sl.sendParticles(ParticleTypes.LAVA,
                            this.getX(), this.getY() + 1.2D, this.getZ(),
                            2, 0.25D, 0.25D, 0.25D, 0.02D);
                }

                // The counter goes 18, 17 … 2 across seventeen ticks, and the cleave fires on the
                // eighteenth, when the value read is 1.
                if (windup == 1) {
                    executeCinderCleave(sl);
                    this.setCleaveWindup(0);
                    this.cleaveCooldownTicks = 85;
                } else {
                    this.setCleaveWindup(windup - 1);
                }
                return;
            }

            // Once the cooldown reaches 0 it stays there, and every tick retries the range check
            // until a target is close enough.
            if (this.cleaveCooldownTicks > 0) {
                this.cleaveCooldownTicks--;
            } else {
                LivingEntity target = this.getTarget();
                // Compares squared distances, so the limit is 4.4 × 4.4 = 19.36 and no square root
                // is needed.
                if (target != null && target.isAlive() && this.distanceToSqr(target) <= 4.4D * 4.4D) {
                    // The cooldown is still 0 here but is not read again until the windup ends,
                    // where it is set to 85.
                    this.setCleaveWindup(18);
                    sl.playSound(null, this.blockPosition(),
                            SoundEvents.BLAZE_AMBIENT, SoundSource.HOSTILE, 1.0F, 0.65F);
                }
            }
        }
    }

    /**
     * Flattens the facing to a horizontal direction and draws a fan of effects. It then damages,
     * ignites and knocks back eligible entities in a box ahead of the knight, skipping those
     * behind it.
     */
    private void executeCinderCleave(ServerLevel sl) {
        this.swing(InteractionHand.MAIN_HAND, true);
        Vec3 forward = this.getLookAngle();
        Vec3 horiz = new Vec3(forward.x, 0.0D, forward.z);
        // A near-vertical look leaves almost no horizontal length, so +Z is used instead of
        // normalizing a near-zero vector.
        if (horiz.lengthSqr() < 1.0E-4D) {
            horiz = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            horiz = horiz.normalize();
        }

        // The hit box is centred 2 blocks ahead, so with the 3.2 inflate it reaches about 5.2
        // blocks forward and 1.2 blocks behind.
        final Vec3 waveCenter = this.position().add(horiz.scale(2.0D));

        sl.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 1.15F, 0.65F);
        sl.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 0.6F, 0.85F);

        // Nine rays at i = -4…4, 0.22 rad apart, spread ±0.88 rad around the facing. Each is the
        // horizontal direction rotated by a 2D rotation in the XZ plane.
        for (int i = -4; i <= 4; i++) {
            double angOffset = i * 0.22D;
            double cos = Math.cos(angOffset);
            double sin = Math.sin(angOffset);
            Vec3 ray = new Vec3(
                    horiz.x * cos - horiz.z * sin,
                    0.0D,
                    horiz.x * sin + horiz.z * cos);
            // Sample distances are 1.4, 2.3, 3.2 and 4.1, since 5.0 exceeds 4.2. That gives four
            // points per ray and 36 points in all.
            for (double d = 1.4D; d <= 4.2D; d += 0.9D) {
                Vec3 pt = this.position().add(ray.scale(d));
                sl.sendParticles(ParticleTypes.FLAME, pt.x, this.getY() + 0.85D, pt.z,
                        2, 0.15D, 0.2D, 0.15D, 0.04D);
                sl.sendParticles(ParticleTypes.LAVA, pt.x, this.getY() + 0.5D, pt.z,
                        1, 0.1D, 0.1D, 0.1D, 0.02D);
            }
        }
        sl.sendParticles(ParticleTypes.SWEEP_ATTACK,
                waveCenter.x, this.getY() + 1.1D, waveCenter.z,
                3, 0.7D, 0.2D, 0.7D, 0.0D);

        AABB arcBox = new AABB(waveCenter, waveCenter).inflate(3.2D, 1.8D, 3.2D);
        // Excludes the knight itself, dead entities, other dreadknights, soldiers, story NPCs and
        // anything the ally check accepts.
        for (LivingEntity victim : sl.getEntitiesOfClass(LivingEntity.class, arcBox,
                e -> e != this && e.isAlive()
                        && !(e instanceof AshboundDreadknightEntity)
                        && !(e instanceof AshboundSoldierEntity)
                        && !(e instanceof AbstractStoryNpc)
                        && !AshboundSoldierEntity.isCrownAllyWithCinder(this, e))) {
            Vec3 toVictim = new Vec3(victim.getX() - this.getX(), 0.0D, victim.getZ() - this.getZ());
            // Skip entities standing behind the knight
            if (toVictim.lengthSqr() > 1.0E-4D
                    && toVictim.normalize().dot(horiz) < -0.15D) {
                continue;
            }
            // The damage is a flat 11, independent of the attack attribute, and the burn is 3
            // seconds.
            victim.hurt(ModDamageTypes.source(sl, ModDamageTypes.ASHBOUND_STRIKE, this), 11.0F);
            victim.igniteForSeconds(3.0F);
            // Pushes away from the knight, or along the facing when the victim is at its centre.
            // Setting hurtMarked makes the server send the new velocity to clients.
            Vec3 away = toVictim.lengthSqr() > 1.0E-4D ? toVictim.normalize() : horiz;
            victim.push(away.x * 1.15D, 0.38D, away.z * 1.15D);
            victim.hurtMarked = true;
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        this.spawnAtLocation(new ItemStack(ModItems.CINDERITE_SHARD.get(), 2 + this.getRandom().nextInt(2)));
        this.spawnAtLocation(new ItemStack(ModItems.CHARRED_ASH.get(), 2 + this.getRandom().nextInt(2)));
        this.spawnAtLocation(new ItemStack(Items.IRON_INGOT, 1 + this.getRandom().nextInt(3)));
        if (this.getRandom().nextFloat() < 0.35F) {
            this.spawnAtLocation(new ItemStack(Items.NETHERITE_SCRAP, 1));
        }
    }

    @Override
    public void die(DamageSource damageSource) {
        super.die(damageSource);
        if (this.level() instanceof ServerLevel sl) {
            AshboundSoldierEntity.clearAlliedAggroIfNeeded(this);
            // Campaign credit is given only for a player kill: 25 focus, plus an island kill if an
            // island matches, otherwise the total Ashbound kill count.
            if (damageSource.getEntity() instanceof ServerPlayer player && player.getServer() != null) {
                CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
                // Resolved before the lambda so the callback captures a fixed value.
                String islandId = this.resolveIslandId();
                savedData.mutateAndSync(player, data -> {
                    data.regenerateFocus(25);
                    if (islandId != null) {
                        data.incrementIslandKills(islandId);
                    } else {
                        data.incrementTotalAshboundKilled();
                    }
                });
                sl.sendParticles(ParticleTypes.FLAME,
                        this.getX(), this.getY() + 1.0D, this.getZ(),
                        18, 0.45D, 0.55D, 0.45D, 0.05D);
                sl.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.65F, 1.3F);
            }
        }
    }

    /**
     * Returns null in the overworld. Elsewhere, X within 180 blocks of 2000, 2500 or 3000 selects
     * an island; the bands are 500 apart and do not overlap. For example, x = 2150 gives
     * hollowstone, while x = 2250 is 250 from both 2000 and 2500, so it gives null.
     */
    private String resolveIslandId() {
        if (this.level().dimension().equals(net.minecraft.world.level.Level.OVERWORLD)) {
            return null;
        }
        double x = this.getX();
        if (Math.abs(x - 2000.0D) <= 180.0D) {
            return "hollowstone";
        }
        if (Math.abs(x - 2500.0D) <= 180.0D) {
            return "windless_heights";
        }
        if (Math.abs(x - 3000.0D) <= 180.0D) {
            return "crown_of_sky";
        }
        return null;
    }
}
