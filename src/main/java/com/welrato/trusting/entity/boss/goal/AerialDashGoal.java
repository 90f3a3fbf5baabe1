/*
 * Gives an elemental boss a charged dash toward a distant target. During a wind-up it stands
 * still, faces the target and trails particles, then launches itself with a fixed horizontal speed
 * and lift and runs an optional follow-up action. The Minecraft goal selector drives it through
 * canUse, start, tick, canContinueToUse and stop. windupRemaining is shared between tick and
 * canContinueToUse, so the goal ends on the tick the dash fires, and stop arms the cooldown that
 * canUse counts down. The MOVE and LOOK flags keep other goals that claim movement or looking from
 * running at the same time.
 */
package com.welrato.trusting.entity.boss.goal;

import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.registry.ModSounds;

import java.util.EnumSet;
import java.util.function.BiConsumer;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class AerialDashGoal extends Goal {
    private final AbstractElementalBoss boss;
    private final double minRangeSqr;
    private final int windupTicks;
    private final IntSupplier cooldownSupplier;
    private final double dashSpeed;
    private final double verticalLift;
    private final ParticleOptions trailParticle;
    private final Predicate<AbstractElementalBoss> condition;
    private final BiConsumer<ServerLevel, LivingEntity> postDashAction;
    /**
     * Counted down by one per canUse call that gets past the readiness, condition and target
     * checks, not per game tick. The first dash therefore waits for at least 45 such calls.
     */
    private int cooldown = 45;
    private int windupRemaining = 0;

    public AerialDashGoal(AbstractElementalBoss boss, double minRangeBlocks, int windupTicks,
                          IntSupplier cooldownSupplier, double dashSpeed, double verticalLift,
                          ParticleOptions trailParticle, Predicate<AbstractElementalBoss> condition,
                          BiConsumer<ServerLevel, LivingEntity> postDashAction) {
        this.boss = boss;
        // Squared once so canUse can compare against distanceToSqr without a square root; a range
        // of 6 blocks becomes 36.
        this.minRangeSqr = minRangeBlocks * minRangeBlocks;
        // Wind-ups shorter than 15 ticks are raised to 15, so a value of 10 still gives 15 ticks
        // of warning.
        this.windupTicks = Math.max(15, windupTicks);
        this.cooldownSupplier = cooldownSupplier;
        this.dashSpeed = dashSpeed;
        this.verticalLift = verticalLift;
        this.trailParticle = trailParticle;
        this.condition = condition;
        this.postDashAction = postDashAction;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!boss.isBossCombatReady() || boss.isTelegraphing() || !condition.test(boss)) return false;
        LivingEntity target = boss.getTarget();
        // A target the boss can no longer attack is dropped. A dead or missing target is left as
        // it is, and the goal simply declines.
        if (target == null || !target.isAlive() || !boss.canAttack(target)) {
            if (target != null && !boss.canAttack(target)) boss.setTarget(null);
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // This attack needs the target to be at least the minimum range away. With minRangeSqr 36,
        // a target 5 blocks off (25) is rejected.
        return boss.distanceToSqr(target) >= minRangeSqr;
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
        boss.setAttackState(AbstractElementalBoss.ATTACK_WINDUP_DASH);
        boss.setAttackAnimTicks(windupTicks);
        if (boss.level() instanceof ServerLevel sl) {
            sl.playSound(null, boss.blockPosition(), ModSounds.BOSS_TELEGRAPH.get(), SoundSource.HOSTILE, 0.85F, 1.3F);
        }
    }

    @Override
    public void tick() {
        boss.getNavigation().stop();
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive() || !boss.canAttack(target)) {
            if (target != null && !boss.canAttack(target)) boss.setTarget(null);
            // Zeroing the wind-up leads straight to stop, which still applies the cooldown even
            // though no dash fired.
            windupRemaining = 0;
            return;
        }

        boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Reaching zero on this tick fires the dash below and also makes canContinueToUse false,
        // so the dash happens once per use.
        windupRemaining--;
        boss.setAttackAnimTicks(Math.max(0, windupRemaining));
        if (boss.level() instanceof ServerLevel sl) {
            sl.sendParticles(trailParticle, boss.getX(), boss.getY() + 0.7D, boss.getZ(), 5, 0.4D, 0.3D, 0.4D, 0.03D);
            if (windupRemaining <= 0) {
                // Only the horizontal parts of the scaled direction are kept. The vertical
                // velocity is replaced by verticalLift, whatever the height difference to the
                // target.
                Vec3 dash = target.position().subtract(boss.position()).normalize().scale(dashSpeed);
                boss.setDeltaMovement(dash.x, verticalLift, dash.z);
                // Flags the entity so the changed velocity is sent to clients.
                boss.hurtMarked = true;
                sl.sendParticles(trailParticle, boss.getX(), boss.getY() + 0.9D, boss.getZ(), 22, 0.45D, 0.45D, 0.45D, 0.08D);
                sl.playSound(null, boss.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.95F, 0.9F);
                // The follow-up is optional, and a null action is skipped.
                if (postDashAction != null) postDashAction.accept(sl, target);
            }
        }
    }

    @Override
    public void stop() {
        windupRemaining = 0;
        boss.setAttackState(AbstractElementalBoss.ATTACK_IDLE);
        boss.setAttackAnimTicks(0);
        // The cooldown is read from the supplier on every stop and floored at 15, so a supplier
        // returning 0 still gives 15 passing canUse calls of rest.
        cooldown = Math.max(15, cooldownSupplier.getAsInt());
    }
}
