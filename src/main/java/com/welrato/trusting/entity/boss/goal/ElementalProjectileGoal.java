/*
 * Lets an elemental boss fire a ranged attack at a target within a maximum range, after a charging
 * wind-up that shows particles at eye height. canUse counts down a cooldown and checks range.
 * start sets the wind-up attack state, and tick counts the wind-up down while facing the target.
 * When it reaches zero, fireAction runs and canContinueToUse turns false, so stop restores the
 * idle state and arms a new cooldown. Only the LOOK flag is claimed, so movement goals can keep
 * running during the charge.
 */
package com.welrato.trusting.entity.boss.goal;

import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.registry.ModSounds;

import java.util.EnumSet;
import java.util.function.BiConsumer;
import java.util.function.IntSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class ElementalProjectileGoal extends Goal {
    private final AbstractElementalBoss boss;
    private final double maxRangeSqr;
    private final int windupTicks;
    private final IntSupplier cooldownSupplier;
    private final ParticleOptions chargeParticle;
    private final BiConsumer<ServerLevel, LivingEntity> fireAction;
    /**
     * Decremented only by canUse calls that pass the readiness and target checks, so 35 such calls
     * must pass before the first shot.
     */
    private int cooldown = 35;
    private int windupRemaining = 0;

    public ElementalProjectileGoal(AbstractElementalBoss boss, double maxRangeBlocks, int windupTicks,
                                   IntSupplier cooldownSupplier, ParticleOptions chargeParticle,
                                   BiConsumer<ServerLevel, LivingEntity> fireAction) {
        this.boss = boss;
        this.maxRangeSqr = maxRangeBlocks * maxRangeBlocks;
        // Wind-ups below 15 ticks are raised to 15.
        this.windupTicks = Math.max(15, windupTicks);
        this.cooldownSupplier = cooldownSupplier;
        this.chargeParticle = chargeParticle;
        this.fireAction = fireAction;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!boss.isBossCombatReady() || boss.isTelegraphing()) return false;
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive() || !boss.canAttack(target)) {
            if (target != null && !boss.canAttack(target)) boss.setTarget(null);
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // The range is inclusive and compared in squares. With maxRangeBlocks 16 the limit is 256,
        // so a target exactly 16 blocks away still qualifies.
        return boss.distanceToSqr(target) <= maxRangeSqr;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = boss.getTarget();
        return boss.isBossCombatReady() && target != null && target.isAlive() && boss.canAttack(target) && windupRemaining > 0;
    }

    @Override
    public void start() {
        // Navigation is not stopped here, which fits the LOOK-only flag: the boss may keep walking
        // while it charges.
        windupRemaining = windupTicks;
        boss.setAttackState(AbstractElementalBoss.ATTACK_WINDUP_RANGED);
        boss.setAttackAnimTicks(windupTicks);
        if (boss.level() instanceof ServerLevel sl) {
            sl.playSound(null, boss.blockPosition(), ModSounds.BOSS_TELEGRAPH.get(), SoundSource.HOSTILE, 0.8F, 1.15F);
        }
    }

    @Override
    public void tick() {
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive() || !boss.canAttack(target)) {
            if (target != null && !boss.canAttack(target)) boss.setTarget(null);
            // Zeroing the wind-up ends the goal without firing, and stop still applies the full
            // cooldown.
            windupRemaining = 0;
            return;
        }

        boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
        windupRemaining--;
        boss.setAttackAnimTicks(Math.max(0, windupRemaining));
        if (boss.level() instanceof ServerLevel sl) {
            sl.sendParticles(chargeParticle, boss.getX(), boss.getEyeY(), boss.getZ(),
                    4, 0.35D, 0.35D, 0.35D, 0.03D);
            // fireAction runs only when the level is a ServerLevel. On any other level the
            // countdown still ends the goal, but no shot is fired.
            if (windupRemaining <= 0) {
                fireAction.accept(sl, target);
            }
        }
    }

    @Override
    public void stop() {
        windupRemaining = 0;
        boss.setAttackState(AbstractElementalBoss.ATTACK_IDLE);
        boss.setAttackAnimTicks(0);
        // The floor of 15 holds even if the supplier returns zero or a negative value.
        cooldown = Math.max(15, cooldownSupplier.getAsInt());
    }
}
