/*
 * Defines an armed guard NPC that can fight players only while isHostileMode is true, and never
 * fights targets that AshboundSoldierEntity.isCrownAllyWithCinder reports as allied. The same ally
 * check is applied at each stage: choosing targets, canAttack, setTarget, landing a hit, and once
 * per server tick to drop a target it already holds. The tick also lifts a no-AI state once no
 * living Cinder boss in boss stasis is within 96 blocks.
 */
package com.welrato.trusting.entity.npc;

import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Lantern Guard — armed story NPC that only attacks while in hostile mode
 * and never targets Cinder's crown allies.
 */
public class LanternGuardNpc extends AbstractStoryNpc {

    public LanternGuardNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setCustomName(Component.translatable("entity.ashes.lantern_guard"));
        setCustomNameVisible(true);
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLDEN_CHESTPLATE));
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.LANTERN));
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Melee runs at 1.15 speed and does not keep its path to an unseen target. Players are
        // searched with random interval 10, must be visible but need not be reachable, and must
        // pass the hostile and ally filter.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15D, false));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                target -> isHostileMode() && !AshboundSoldierEntity.isCrownAllyWithCinder(this, target)));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // The hostile and ally checks run before super, so they refuse a target even when the base
        // rules would allow it.
        return isHostileMode() && !AshboundSoldierEntity.isCrownAllyWithCinder(this, target)
                && super.canAttack(target);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // An ally assignment clears the target rather than keeping the old one, so any current
        // target is dropped too.
        if (AshboundSoldierEntity.isCrownAllyWithCinder(this, target)) {
            super.setTarget(null);
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // A hit on an ally is cancelled and reports false.
        return !AshboundSoldierEntity.isCrownAllyWithCinder(this, target) && super.doHurtTarget(target);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // Re-enable AI once no living Cinder boss nearby holds the guard in stasis.
        if (isNoAi()) {
            boolean stasisActive = false;
            for (CinderBossEntity cinder : level().getEntitiesOfClass(CinderBossEntity.class,
                    getBoundingBox().inflate(96.0D))) {
                if (cinder.isAlive() && cinder.isInBossStasis()) {
                    stasisActive = true;
                    break;
                }
            }
            // AI is only switched back on here; nothing in this class turns it off.
            if (!stasisActive) {
                setNoAi(false);
            }
        }
        // This catches a target that became allied after it was chosen, stopping pursuit as well
        // as clearing the target.
        if (getTarget() != null && AshboundSoldierEntity.isCrownAllyWithCinder(this, getTarget())) {
            setTarget(null);
            getNavigation().stop();
        }
    }
}
