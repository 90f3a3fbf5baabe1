/*
 * Runs a fixed training dummy that absorbs hits, refills its health, and counts hits toward the
 * fire tutorial. Damage through hurt and direct calls to registerAbilityHit both end in
 * triggerHitFeedbackAndTutorial. That method plays particles and sound and, for an ACT1_FIRE
 * player, raises a stored hit count. The second counted hit completes the tutorial objectives and
 * tells PrologueSequenceManager.
 */
package com.welrato.trusting.entity.npc;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.event.PrologueSequenceManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Training dummy — high HP, no knockback, health restored after every hit.
 */
public class TrainingDummyEntity extends PathfinderMob {

    public TrainingDummyEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the dummy from despawning.
        this.setPersistenceRequired();
        this.setCustomName(Component.translatable("entity.ashes.training_dummy"));
        this.setCustomNameVisible(true);
    }

    /**
     * 200 max health, zero movement speed and full knockback resistance keep the dummy standing in
     * one place.
     */
    public static AttributeSupplier.Builder createDummyAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    public boolean fireImmune() {
        // Being able to burn lets fire damage reach hurt, where only environmental fire is
        // filtered out.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Horizontal velocity is zeroed every tick while vertical motion is kept, so it still
        // falls under gravity.
        this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
        // Every 40 ticks any health lost outside the refill in hurt is topped back up.
        if (!this.level().isClientSide() && this.tickCount % 40 == 0
                && this.getHealth() < this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the client the vanilla handling is used unchanged.
        if (this.level().isClientSide()) return super.hurt(source, amount);
        // Burn-to-death / environmental fire only — do not swallow player Cinder abilities
        if (source.is(DamageTypeTags.IS_FIRE) && source.getEntity() == null
                && source.getDirectEntity() == null) {
            // Putting out the fire stops repeated burn ticks; returning false means no damage was
            // taken.
            this.clearFire();
            return false;
        }
        // Clearing the invulnerability window lets hits that arrive in quick succession each be
        // accepted.
        this.invulnerableTime = 0;
        boolean result = super.hurt(source, amount);
        if (result) {
            this.clearFire();
            // Health is refilled straight after each accepted hit.
            this.setHealth(this.getMaxHealth());
            ServerPlayer attacker = resolvePlayerAttacker(source);
            // The fire flag only chooses flame particles and a higher sound pitch; the count rises
            // the same either way.
            triggerHitFeedbackAndTutorial(attacker, source.is(DamageTypeTags.IS_FIRE));
        }
        return result;
    }

    /**
     * Registers an ability hit without going through a damage source.
     */
    public void registerAbilityHit(@Nullable ServerPlayer attacker, boolean isFireAbility) {
        // Ability hits deal no damage; they set the same 10-tick hurt timers a real hit would,
        // then share the feedback path.
        if (this.level().isClientSide()) return;
        this.clearFire();
        this.hurtTime = 10;
        this.hurtDuration = 10;
        this.setHealth(this.getMaxHealth());
        triggerHitFeedbackAndTutorial(attacker, isFireAbility);
    }

    private void triggerHitFeedbackAndTutorial(@Nullable ServerPlayer player, boolean isFire) {
        if (this.level() instanceof ServerLevel sl) {
            // Hit feedback with flame or crit particles plus extra crits
            sl.sendParticles(isFire ? ParticleTypes.FLAME : ParticleTypes.CRIT,
                    this.getX(), this.getY() + 1.15, this.getZ(),
                    14, 0.35, 0.45, 0.35, 0.06);
            sl.sendParticles(ParticleTypes.CRIT,
                    this.getX(), this.getY() + 1.2, this.getZ(),
                    8, 0.3, 0.35, 0.3, 0.05);
        }

        // Passing a null player makes the sound audible to every nearby player, the attacker
        // included.
        this.level().playSound(null, this.blockPosition(),
                SoundEvents.ARMOR_STAND_HIT, SoundSource.NEUTRAL, 1.0F, isFire ? 1.15F : 1.0F);

        // Fire tutorial hit counting
        if (player != null && player.getServer() != null) {
            var savedData = CampaignSavedData.get(player.getServer());
            PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
            // Hits count only in ACT1_FIRE before fire_tutorial_done exists, so hits after
            // completion change nothing.
            if (data.getCurrentAct() == CampaignAct.ACT1_FIRE
                    && !data.hasObjective("fire_tutorial_done")) {
                int hits = 0;
                // The count is kept as a story-choice string; any value that is not an integer,
                // null included, restarts from 0.
                try {
                    hits = Integer.parseInt(data.getStoryChoice("fire_tutorial_hits"));
                } catch (NumberFormatException ignored) {
                    hits = 0;
                }
                // A final copy is needed for the lambda passed to mutateAndSync.
                final int nextHits = hits + 1;
                savedData.mutateAndSync(player, d -> {
                    d.setStoryChoice("fire_tutorial_hits", String.valueOf(nextHits));
                    // First hit stores "1" and shows message 1; the second stores "2", completes
                    // three objectives, shows message 2 and calls onFireTutorialCompleted.
                    if (nextHits >= 2) {
                        d.completeObjective("fire_tutorial_done");
                        d.completeObjective("tutorial_fire_dummies");
                        d.completeObjective("sera_intro_done");
                    }
                });
                if (nextHits == 1) {
                    player.displayClientMessage(Component.translatable("message.ashes.dummy_hit_1"), true);
                } else if (nextHits == 2) {
                    player.displayClientMessage(Component.translatable("message.ashes.dummy_hit_2"), true);
                    PrologueSequenceManager.onFireTutorialCompleted(player);
                }
            }
        }
    }

    @Nullable
    private static ServerPlayer resolvePlayerAttacker(DamageSource source) {
        // Only a player attacker or the player owner of a projectile is returned; any other source
        // gives null and is not counted.
        if (source.getEntity() instanceof ServerPlayer sp) return sp;
        if (source.getDirectEntity() instanceof Projectile proj
                && proj.getOwner() instanceof ServerPlayer sp) return sp;
        return null;
    }

    @Override
    public boolean isPushable() {
        // It cannot be shoved by other entities, which keeps it in place.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }
}
