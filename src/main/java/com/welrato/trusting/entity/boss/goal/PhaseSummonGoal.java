/*
 * Makes an elemental boss halt, charge through a wind-up and then run a summon callback, gated by
 * a caller-supplied condition instead of by distance. canUse checks the condition, readiness and
 * target, then counts down the cooldown. start freezes navigation and sets the summon wind-up
 * state. tick keeps the boss still, faces the target and counts down to the single summonAction
 * call, after which canContinueToUse fails and stop resets the state and sets a cooldown floored
 * at 20.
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class PhaseSummonGoal extends Goal {
    private final AbstractElementalBoss boss;
    private final int windupTicks;
    private final IntSupplier cooldownSupplier;
    private final Predicate<AbstractElementalBoss> condition;
    private final ParticleOptions chargeParticle;
    private final BiConsumer<ServerLevel, LivingEntity> summonAction;
    /**
     * 75 passing canUse calls are needed before the first summon.
     */
    private int cooldown = 75;
    private int windupRemaining = 0;

    public PhaseSummonGoal(AbstractElementalBoss boss, int windupTicks, IntSupplier cooldownSupplier,
                           Predicate<AbstractElementalBoss> condition,
                           ParticleOptions chargeParticle,
                           BiConsumer<ServerLevel, LivingEntity> summonAction) {
        this.boss = boss;
        // Wind-ups below 15 ticks are raised to 15.
        this.windupTicks = Math.max(15, windupTicks);
        this.cooldownSupplier = cooldownSupplier;
        this.condition = condition;
        this.chargeParticle = chargeParticle;
        this.summonAction = summonAction;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The condition is tested before the target, so a failing condition never clears the
        // target or advances the cooldown.
        if (!boss.isBossCombatReady() || boss.isTelegraphing() || !condition.test(boss)) return false;
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive() || !boss.canAttack(target)) {
            if (target != null && !boss.canAttack(target)) boss.setTarget(null);
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // There is no range check: any live, attackable target qualifies once the cooldown reaches
        // zero.
        return true;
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
        boss.setAttackState(AbstractElementalBoss.ATTACK_WINDUP_SUMMON);
        boss.setAttackAnimTicks(windupTicks);
        if (boss.level() instanceof ServerLevel sl) {
            sl.playSound(null, boss.blockPosition(), ModSounds.BOSS_TELEGRAPH.get(), SoundSource.HOSTILE, 0.9F, 0.85F);
        }
    }

    @Override
    public void tick() {
        // Navigation is stopped on every tick, not only in start, so the boss stays in place even
        // if a path is set during the wind-up.
        boss.getNavigation().stop();
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive() || !boss.canAttack(target)) {
            if (target != null && !boss.canAttack(target)) boss.setTarget(null);
            // The wind-up ends without summoning, but stop still arms the cooldown.
            windupRemaining = 0;
            return;
        }

        boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
        windupRemaining--;
        boss.setAttackAnimTicks(Math.max(0, windupRemaining));
        if (boss.level() instanceof ServerLevel sl) {
            // Particles gather about 1.8 blocks above the boss's feet, spread wider horizontally
            // than vertically.
            sl.sendParticles(chargeParticle, boss.getX(), boss.getY() + 1.8D, boss.getZ(), 6, 0.65D, 0.45D, 0.65D, 0.04D);
            // summonAction runs only on a ServerLevel, and only on the tick the count hits zero,
            // so it runs once per use.
            if (windupRemaining <= 0) summonAction.accept(sl, target);
        }
    }

    @Override
    public void stop() {
        windupRemaining = 0;
        boss.setAttackState(AbstractElementalBoss.ATTACK_IDLE);
        boss.setAttackAnimTicks(0);
        // This floor is 20, higher than the 15 used for the wind-up clamp, so a supplier returning
        // 5 yields 20.
        cooldown = Math.max(20, cooldownSupplier.getAsInt());
    }
}
