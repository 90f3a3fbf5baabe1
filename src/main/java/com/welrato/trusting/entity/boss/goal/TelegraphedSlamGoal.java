/*
 * Gives an elemental boss a close-range ground slam. After a stationary wind-up with particles
 * spread around its feet, a caller-supplied impact action runs on the server level. canUse gates
 * on readiness, a valid target, a cooldown counted down per passing call and an inclusive maximum
 * range. start and tick hold the boss still and count windupRemaining down. Reaching zero triggers
 * the impact and ends the goal through canContinueToUse, and stop restores the idle state and arms
 * the next cooldown.
 */
package com.welrato.trusting.entity.boss.goal;

import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.registry.ModSounds;

import java.util.EnumSet;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class TelegraphedSlamGoal extends Goal {
    private final AbstractElementalBoss boss;
    private final double maxRangeSqr;
    private final int windupTicks;
    private final IntSupplier cooldownSupplier;
    private final ParticleOptions chargeParticle;
    /**
     * Receives only the level, not the target, so where the slam applies is decided inside the
     * callback.
     */
    private final Consumer<ServerLevel> impactAction;
    /**
     * Counted down by canUse calls that pass the readiness and target checks; 40 are needed before
     * the first slam.
     */
    private int cooldown = 40;
    private int windupRemaining = 0;

    public TelegraphedSlamGoal(AbstractElementalBoss boss, double maxRangeBlocks, int windupTicks,
                               IntSupplier cooldownSupplier, ParticleOptions chargeParticle,
                               Consumer<ServerLevel> impactAction) {
        this.boss = boss;
        // Squared for comparison with distanceToSqr; 4 blocks becomes 16.
        this.maxRangeSqr = maxRangeBlocks * maxRangeBlocks;
        // Wind-ups below 15 ticks are raised to 15.
        this.windupTicks = Math.max(15, windupTicks);
        this.cooldownSupplier = cooldownSupplier;
        this.chargeParticle = chargeParticle;
        this.impactAction = impactAction;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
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
        // Inclusive: with maxRangeSqr 16, a target at exactly 4 blocks qualifies, and one at 4.1
        // blocks (about 16.8) does not.
        return boss.distanceToSqr(target) <= maxRangeSqr;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = boss.getTarget();
        return boss.isBossCombatReady() && target != null && target.isAlive() && boss.canAttack(target) && windupRemaining > 0;
    }

    @Override
    public void start() {
        windupRemaining = windupTicks;
        boss.getNavigation().stop();
        boss.setAttackState(AbstractElementalBoss.ATTACK_WINDUP_SLAM);
        boss.setAttackAnimTicks(windupTicks);
        if (boss.level() instanceof ServerLevel sl) {
            sl.playSound(null, boss.blockPosition(), ModSounds.BOSS_TELEGRAPH.get(), SoundSource.HOSTILE, 0.95F, 0.9F);
        }
    }

    @Override
    public void tick() {
        // Repeated every tick so the boss cannot walk off during the wind-up.
        boss.getNavigation().stop();
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive() || !boss.canAttack(target)) {
            if (target != null && !boss.canAttack(target)) boss.setTarget(null);
            // Losing the target ends the wind-up with no impact, and stop still sets the cooldown.
            windupRemaining = 0;
            return;
        }

        boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
        windupRemaining--;
        boss.setAttackAnimTicks(Math.max(0, windupRemaining));
        if (boss.level() instanceof ServerLevel sl) {
            // Particles sit just above the ground with a wide horizontal spread of 1.4 and a
            // narrow vertical one, marking the area around the boss.
            sl.sendParticles(chargeParticle, boss.getX(), boss.getY() + 0.35D, boss.getZ(),
                    8, 1.4D, 0.15D, 1.4D, 0.03D);
            if (windupRemaining <= 0) {
                // Runs once, on the tick windupRemaining reaches zero, and only on a ServerLevel.
                impactAction.accept(sl);
            }
        }
    }

    @Override
    public void stop() {
        windupRemaining = 0;
        boss.setAttackState(AbstractElementalBoss.ATTACK_IDLE);
        boss.setAttackAnimTicks(0);
        // The cooldown is floored at 15 whatever the supplier returns.
        cooldown = Math.max(15, cooldownSupplier.getAsInt());
    }
}
