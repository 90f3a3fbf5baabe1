/*
 * Runs a fire-themed boss on top of AbstractElementalBoss by filling in its hooks for the intro
 * animation, first engagement, phase changes, ambient effects and per-tick combat. It also adds
 * its own magma-pillar attack and a kneeling absorption sequence. The pillar attack cycles through
 * three fields: tickBossCombat counts down a cooldown, picks marks and starts a windup, then
 * resolveMagmaPillars deals the damage and restarts the cooldown. While the attack state is
 * ATTACK_KNEEL_QTE, hurt turns player hits into pulseAbsorptionQte calls, and the third such hit
 * ends the fight. Story bosses open a pre-fight dialogue once, and defeat writes campaign progress
 * for each reward player.
 */
package com.welrato.trusting.entity.boss;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.goal.AerialDashGoal;
import com.welrato.trusting.entity.boss.goal.TelegraphedSlamGoal;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EmberwardenEntity extends AbstractElementalBoss {

    /**
     * Passed both to the base constructor and to the MAX_HEALTH attribute, so the two stay in step
     * only if both read this constant.
     */
    private static final double BASE_HP = 180.0;

    /**
     * Ticks before a pillar cast may start. It counts down only while no windup is running, and
     * resolveMagmaPillars sets it back to 82 in phase 3 or 125 otherwise.
     */
    private int magmaPillarCooldown = 105;
    /**
     * Ticks left before the marked pillars erupt. Any value above zero means a cast is in
     * progress, and the cooldown is frozen until it reaches zero.
     */
    private int magmaPillarWindup;
    /**
     * Ground positions picked when a cast starts, held as an immutable list and emptied again
     * after the eruption.
     */
    private List<BlockPos> magmaPillarMarks = List.of();

    /** First-player dialogue gate so the story boss pre-fight dialogue opens only once. */
    private boolean introDialogueShown = false;
    /**
     * Sets the same flag that mobInteract and onFirstEngaged check, so after this call neither of
     * them opens the pre-fight dialogue.
     */
    @Override public void markIntroDialogueShown() { introDialogueShown = true; }

    /**
     * Player hits taken while kneeling; the third hit completes the sequence. It is not written to
     * NBT, so it starts again from zero after a reload.
     */
    private int qteProgress = 0;
    private int qteTimeoutTicks = 0;

    /**
     * Set when the absorption sequence finishes; it is persisted and cleared by onArenaReset.
     */
    private boolean qteCompleted = false;

    public EmberwardenEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, Component.translatable("entity.ashes.emberwarden"), BossEvent.BossBarColor.RED, BASE_HP);
        // The helmet is taken off again both when the absorption sequence completes and in
        // onBossDefeated.
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BLAZE_ROD));
    }

    public static AttributeSupplier.Builder createBossAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HP)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85D)
                .add(Attributes.FOLLOW_RANGE, 36.0D);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Both goals share priority 1. The lambda is evaluated on demand, so its value drops from
        // 65 to 45 as soon as phase 3 is reached, and the slam's effect itself is
        // executeMagmaSlam.
        this.goalSelector.addGoal(1, new TelegraphedSlamGoal(this, 5.5, 20, () -> getCurrentPhase() == BossPhase.PHASE_3 ? 45 : 65,
                net.minecraft.core.particles.ParticleTypes.FLAME, this::executeMagmaSlam));
        this.goalSelector.addGoal(1, new AerialDashGoal(this, 5.5, 16, () -> getCurrentPhase() == BossPhase.PHASE_3 ? 38 : 55,
                1.35, 0.25, net.minecraft.core.particles.ParticleTypes.FLAME, e -> true, null));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Restricted to the server, the main hand and a server player, so a single click cannot
        // open the dialogue twice (once per hand) and the client never tries to open it.
        if (!this.level().isClientSide() && hand == InteractionHand.MAIN_HAND
                && player instanceof ServerPlayer sp) {
            if (isStoryBoss() && !introDialogueShown) {
                // The flag is set before the dialogue opens, so repeated clicks while it is open
                // do not open it again.
                introDialogueShown = true;
                lockPreFightDialogue();
                DialogueRegistry.openDialogue(sp, "emberwarden_prefight");
            }
        }
        // Reports success on both sides even when no dialogue opened, so every main-hand
        // interaction with the boss is consumed.
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    @Override
    protected Component getBossIntroSubtitle() {
        return Component.translatable("title.ashes.boss.emberwarden");
    }

    @Override
    public boolean isIntroHidden() {
        // The threshold 22 matches the point where tickIntroSequence switches from the pillar
        // display to the descent.
        return getIntroTicks() > 22;
    }

    @Override
    protected void onIntroStarted(ServerLevel level, Vec3 targetPos) {
        // The boss is parked 7.5 blocks above the target with gravity and collision off, so
        // tickIntroSequence can set its height directly each tick.
        this.setNoGravity(true);
        this.noPhysics = true;
        this.moveTo(targetPos.x, targetPos.y + 7.5, targetPos.z, this.getYRot(), 0f);
        level.playSound(null, BlockPos.containing(targetPos), SoundEvents.BLAZE_AMBIENT, SoundSource.HOSTILE, 1.5f, 0.5f);
        level.playSound(null, BlockPos.containing(targetPos), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 1.3f, 0.65f);
    }

    @Override
    protected void tickIntroSequence(ServerLevel level, int remaining) {
        // Falls back to the boss's own position when no intro target was recorded.
        Vec3 c = introTargetPos != null ? introTargetPos : this.position();
        if (remaining > 22) {
            // Orbiting ember pillars.
            double rot = (45 - remaining) * 0.55;
            // Samples a 9-block column in 0.6 steps. The radius widens from 0.5 at the base to 2.1
            // at the top, and the angle turns 0.9 rad per block of height plus the rotation, which
            // grows by 0.55 rad each tick.
            for (double h = 0; h <= 9; h += 0.6) {
                double r = 0.5 + (h / 9.0000) * 1.6;
                double x = c.x + Math.cos(rot + h * 0.9) * r;
                double z = c.z + Math.sin(rot + h * 0.9) * r;
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, x, c.y + h, z, 3, 0.12, 0.10, 0.12, 0.02);
                // Mirrors each flame point through the center, so a soul-fire spiral turns
                // opposite the flame spiral.
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, c.x - (x - c.x), c.y + h, c.z - (z - c.z), 2, 0.1, 0.1, 0.1, 0.02);
                // Lava is added only on even ticks.
                if ((remaining % 2) == 0) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA, c.x, c.y + h * 0.8, c.z, 2, 0.4, 0.2, 0.4, 0.04);
                }
            }
        } else if (remaining > 7) {
            // The descent covers remaining 22 down to 8. At remaining 22, t is 0, eased is 1 and y
            // is c.y+7.5. At remaining 8, t is 14/15, eased is about 0.13 and y is about c.y+0.97.
            // Because eased is 1 minus t squared, the fall speeds up toward the ground.
            double t = 1.0 - ((remaining - 7) / 15.0);
            double eased = 1.0 - (t * t);
            double y = c.y + eased * 7.5;
            this.setPos(c.x, y, c.z);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, c.x, y + 0.8, c.z, 8, 0.5, 0.4, 0.5, 0.06);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA, c.x, y + 0.4, c.z, 5, 0.4, 0.3, 0.4, 0.05);
        } else if (remaining == 7) {
            // The landing happens on exactly one tick: physics and gravity come back and the boss
            // snaps onto the target, and ticks below 7 do nothing in this method.
            this.noPhysics = false;
            this.setNoGravity(false);
            this.moveTo(c.x, c.y, c.z, this.getYRot(), 0f);
            // Fire blast slam + heavy camera shake.
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 1.0, c.z, 2, 0.5, 0.2, 0.5, 0.0);
            // Forty points 9 degrees apart form a flame ring of radius 4.5 whose particles drift
            // outward, plus an inner lava ring of radius 3.
            for (int i = 0; i < 40; i++) {
                double a = Math.PI * 2 * i / 40.0;
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, c.x + Math.cos(a) * 4.5, c.y + 0.35, c.z + Math.sin(a) * 4.5,
                        2, Math.cos(a) * 0.2, 0.04, Math.sin(a) * 0.2, 0.08);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA, c.x + Math.cos(a) * 3.0, c.y + 0.5, c.z + Math.sin(a) * 3.0,
                        1, 0.1, 0.1, 0.1, 0.04);
            }
            level.playSound(null, BlockPos.containing(c), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.8f, 0.55f);
            com.welrato.trusting.element.ElementAbilityHandler.sendProximityCameraShake(
                    level, c, 28.0, 3.8f, 14);
        }
    }

    @Override
    protected void onFirstEngaged(ServerLevel level, LivingEntity target) {
        // Story bosses open the pre-fight dialogue for the first player that engages them;
        // the engage barks follow when the dialogue closes, see onPreFightDialogueClosed().
        // A non-player target gets the engage barks right away.
        if (isStoryBoss() && !introDialogueShown) {
            // A non-player target leaves introDialogueShown false, so a player who interacts later
            // still gets the dialogue through mobInteract.
            if (target instanceof net.minecraft.server.level.ServerPlayer sp) {
                introDialogueShown = true;
                lockPreFightDialogue();
                DialogueRegistry.openDialogue(sp, "emberwarden_prefight");
            } else {
                broadcastToArena(level, "boss.ashes.speaker.emberwarden",
                        "boss.ashes.emberwarden.engage");
            }
            // Non-story bosses, and story bosses whose dialogue was already shown, get no barks
            // from this method.
            return;
        }
    }

    @Override
    protected void onEnterPhase(ServerLevel level, BossPhase phase) {
        // Phases 2 and 3 each broadcast a line and place a barrier ring; the ring only fills air,
        // so the second ring leaves earlier barriers in place.
        if (phase == BossPhase.PHASE_2) {
            broadcastToArena(level, "boss.ashes.speaker.emberwarden", "boss.ashes.emberwarden.phase2");
            summonAshBarrierRing(level);
        } else if (phase == BossPhase.PHASE_3) {
            broadcastToArena(level, "boss.ashes.speaker.emberwarden", "boss.ashes.emberwarden.phase3");
            summonAshBarrierRing(level);
        }
    }

    @Override
    protected void tickAmbientAura(ServerLevel level) {
        // Smoke and ash every 4 ticks, dripping lava every 8 ticks and the two sounds every 44
        // ticks.
        if (this.tickCount % 4 == 0) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                    this.getX(), this.getY() + 1.4, this.getZ(), 2, 0.45, 0.7, 0.45, 0.01);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ASH,
                    this.getX(), this.getY() + 1.5, this.getZ(), 3, 0.5, 0.7, 0.5, 0.01);
            if (this.tickCount % 8 == 0) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.DRIPPING_LAVA,
                        this.getX(), this.getY() + 1.2, this.getZ(), 2, 0.35, 0.5, 0.35, 0.0);
            }
        }
        if (this.tickCount % 44 == 0) {
            level.playSound(null, this.blockPosition(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.7f, 0.75f);
            level.playSound(null, this.blockPosition(),
                    SoundEvents.CAMPFIRE_CRACKLE, SoundSource.HOSTILE, 0.85f, 0.7f);
        }
    }

    @Override
    protected void tickBossCombat(ServerLevel level, LivingEntity target) {
        // From phase 2 on, every 20 ticks a standing barrier grants Resistance II for 30 ticks and
        // heals 1.5. Because 30 is longer than 20, the buff stays up without a gap for as long as
        // barriers remain.
        if (getCurrentPhase() != BossPhase.PHASE_1 && this.tickCount % 20 == 0) {
            // The scan reads 25 x 7 x 25 = 4375 block states, which is why it runs only once every
            // 20 ticks.
            if (countNearbyAshBarriers(level) > 0) {
                this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 30, 1, false, true));
                this.heal(1.5f);
            }
        }

        // Three mutually exclusive states: a running windup, a cooldown in progress, or cooldown
        // at zero, in which case a new cast is attempted.
        if (magmaPillarWindup > 0) {
            magmaPillarWindup--;
            for (BlockPos m : magmaPillarMarks) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                        m.getX() + 0.5, m.getY() + 0.1, m.getZ() + 0.5, 3, 0.45, 0.04, 0.45, 0.01);
                // Lava is added on every fourth windup tick.
                if (magmaPillarWindup % 4 == 0) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA,
                            m.getX() + 0.5, m.getY() + 0.1, m.getZ() + 0.5, 2, 0.35, 0.05, 0.35, 0.02);
                }
            }
            // Eruption happens on the tick the windup reaches zero, and that is also when the
            // cooldown restarts.
            if (magmaPillarWindup == 0) {
                resolveMagmaPillars(level);
            }
        } else if (magmaPillarCooldown > 0) {
            magmaPillarCooldown--;
        } else {
            // In phase 1 the pillars are only cast against an airborne target.
            if (getCurrentPhase() == BossPhase.PHASE_1 && target.onGround()) {
                // The cooldown stays at zero, so the cast is retried every tick until the target
                // leaves the ground.
                return;
            }
            java.util.List<BlockPos> marks = new ArrayList<>();
            // Five points 72 degrees apart on a circle of radius 3.2 around the target. For
            // example, i=0 gives an offset of (3, 0), and i=1 gives cos 72°·3.2 ≈ 0.99 and sin
            // 72°·3.2 ≈ 3.04, which round to (1, 3).
            for (int i = 0; i < 5; i++) {
                double angle = (2 * Math.PI * i) / 5.0;
                int x = target.getBlockX() + (int) Math.round(Math.cos(angle) * 3.2);
                int z = target.getBlockZ() + (int) Math.round(Math.sin(angle) * 3.2);
                // If the search near the target finds nothing, the same fallback search from the
                // boss's position, with limit 12, is used instead, so several points may land on
                // one position.
                BlockPos m = findGroundedSurface(level, new BlockPos(x, target.getBlockY(), z), 5);
                if (m == null) {
                    m = findGroundedSurface(level, this.blockPosition(), 12);
                }
                if (m != null) marks.add(m);
            }
            // With no marks the method returns while the cooldown is still zero, so the cast is
            // tried again next tick.
            if (marks.isEmpty()) {
                return;
            }
            // The list is copied into an immutable one, so later changes cannot reach the list
            // that resolveMagmaPillars iterates.
            magmaPillarMarks = java.util.List.copyOf(marks);
            // The animation length is set to the 22-tick windup so the two end together.
            magmaPillarWindup = 22;
            this.setAttackState(ATTACK_WINDUP_SUMMON);
            this.setAttackAnimTicks(magmaPillarWindup);
            level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 0.9f, 0.65f);
        }
    }

    /**
     * Each mark gets a 12-high particle column with lava on every third step. Inflating the mark's
     * unit block gives a hit box 4.6 blocks wide, running from 12 below the mark to 13 above it,
     * and the boss and other elemental bosses are left out. Each entity caught takes 10
     * cinder-burn damage and 2.5 seconds of fire per column.
     */
    private void resolveMagmaPillars(ServerLevel level) {
        for (BlockPos m : magmaPillarMarks) {
            for (int h = 0; h < 12; h++) {
                level.sendParticles(h % 3 == 0 ? net.minecraft.core.particles.ParticleTypes.LAVA : net.minecraft.core.particles.ParticleTypes.FLAME,
                        m.getX() + 0.5, m.getY() + h, m.getZ() + 0.5, 5, 0.4, 0.12, 0.4, 0.04);
            }
            List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(m).inflate(1.8, 12.0, 1.8),
                    e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss));
            for (LivingEntity e : hit) {
                e.hurt(ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, this), 10.0f);
                e.igniteForSeconds(2.5f);
            }
        }
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0f, 0.75f);
        // The cooldown restarts only here, so it never counts down during a windup.
        magmaPillarCooldown = getCurrentPhase() == BossPhase.PHASE_3 ? 82 : 125;
        magmaPillarMarks = java.util.List.of();
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
    }

    @Override
    protected void onArenaReset(ServerLevel level) {
        // Only the absorption state is reset, including the persisted qteCompleted flag; pillar
        // timers keep their values.
        qteProgress = 0;
        qteTimeoutTicks = 0;
        qteCompleted = false;
    }

    /**
     * The search box is the boss's bounding box grown by 5.5 on every axis. Each entity caught
     * takes 9 damage and 4 seconds of fire, then is pushed 0.95 horizontally away from the boss
     * and 0.35 upward.
     */
    private void executeMagmaSlam(ServerLevel level) {
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA, this.getX(), this.getY() + 0.4, this.getZ(), 24, 2.2, 0.3, 2.2, 0.08);
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 0.85F);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(5.5), e1 -> e1 != this && e1.isAlive() && !(e1 instanceof AbstractElementalBoss));
        for (LivingEntity e : targets) {
            e.hurt(ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, this), 9.0f);
            e.igniteForSeconds(4.0f);
            net.minecraft.world.phys.Vec3 away = e.position().subtract(this.position()).normalize().scale(0.95);
            e.push(away.x, 0.35, away.z);
            // Marking the target makes the new velocity from push get sent to clients.
            e.hurtMarked = true;
        }
    }

    public boolean isKneelingForQte() {
        return this.getAttackState() == ATTACK_KNEEL_QTE;
    }

    public void pulseAbsorptionQte(net.minecraft.server.level.ServerPlayer player) {
        // Does nothing unless the boss is kneeling and the code is running on the server.
        if (!isKneelingForQte() || !(this.level() instanceof ServerLevel sl)) {
            return;
        }
        qteProgress++;
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, this.getX(), this.getY() + 1.2, this.getZ(), 22, 0.5, 0.6, 0.5, 0.08);
        // The pitch rises 0.2 per hit: 1.2, then 1.4, then 1.6.
        sl.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 0.9f, 1.0f + qteProgress * 0.2f);
        // The first two hits only show the progress overlay (1 of 3, then 2 of 3); the third hit
        // falls through to the finish.
        if (qteProgress < 3) {
            com.welrato.trusting.network.ModNetwork.sendToPlayer(player, new com.welrato.trusting.network.S2CPlayCutsceneOverlayPacket(
                    Component.translatable("cutscene.ashes.emberwarden_qte.title"),
                    Component.translatable("cutscene.ashes.emberwarden_qte.subtitle"),
                    Component.translatable("cutscene.ashes.emberwarden_qte.progress", qteProgress, 3),
                    80, false));
            return;
        }
        // The attack state is reset before the killing hurt call, so isKneelingForQte is false by
        // then and the hurt override sends that damage to super.hurt instead of back into this
        // method.
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
        this.qteCompleted = true;
        this.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.item.ItemStack.EMPTY);
        this.spawnAtLocation(net.minecraft.world.item.Items.NETHERITE_HELMET);
        // The damage is health plus 50 and is credited to the player, which is enough to kill from
        // any health level unless other damage handling reduces it.
        this.hurt(sl.damageSources().playerAttack(player), this.getHealth() + 50f);
    }

    private void summonAshBarrierRing(ServerLevel level) {
        BlockPos center = this.blockPosition();
        // One column is placed five blocks along each horizontal axis, three blocks tall from the
        // boss's feet, and only air is replaced.
        int[][] offsets = {{5, 0}, {-5, 0}, {0, 5}, {0, -5}};
        for (int[] off : offsets) {
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos p = center.offset(off[0], dy, off[1]);
                if (level.getBlockState(p).isAir()) {
                    level.setBlockAndUpdate(p, ModBlocks.ASH_BARRIER.get().defaultBlockState());
                }
            }
        }
    }

    private int countNearbyAshBarriers(ServerLevel level) {
        BlockPos c = this.blockPosition();
        int count = 0;
        for (int dx = -12; dx <= 12; dx++) {
            for (int dy = -2; dy <= 4; dy++) {
                for (int dz = -12; dz <= 12; dz++) {
                    if (level.getBlockState(c.offset(dx, dy, dz)).is(ModBlocks.ASH_BARRIER.get())) count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // While kneeling, any server-side damage caused by a player advances the sequence and
        // deals no damage, returning false.
        if (!this.level().isClientSide() && isKneelingForQte()
                && source.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
            pulseAbsorptionQte(sp);
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // While kneeling, damage without a server player as its source entity is blocked, and
        // creative-player sources go through the normal check.
        if (isKneelingForQte()) {
            if (source.isCreativePlayer()) {
                return super.isInvulnerableTo(source);
            }
            if (!(source.getEntity() instanceof net.minecraft.server.level.ServerPlayer)) {
                return true;
            }
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    protected void onBossDefeated(ServerLevel sl, List<ServerPlayer> rewardPlayers, BlockPos safeAnchor, boolean fallenIntoVoid) {
        // The helmet is removed before the story check, so every defeat clears it.
        this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        if (!isStoryBoss()) {
            return;
        }
        placeArenaWaystoneIfAbsent(sl, safeAnchor);
        for (ServerPlayer sp : rewardPlayers) {
            // Players without a server are skipped and receive no progress or items.
            if (sp.getServer() == null) continue;
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                data.completeObjective("boss_emberwarden");
                data.unlockElement(ElementType.WATER);
                data.unlockCosmetic("ash_trail");
                data.setAshTrailEnabled(true);
                // The act only moves forward; the ordinal comparison never moves a player back
                // from a later act.
                if (data.getCurrentAct().ordinal() < CampaignAct.ACT2_WATER.ordinal()) {
                    data.setCurrentAct(CampaignAct.ACT2_WATER);
                }
                com.welrato.trusting.data.ModAdvancements.checkMasteryAdvancements(sp, data);
            });
            deliverRewardItem(sl, sp, safeAnchor, new ItemStack(ModItems.ASH_TRAIL_CHARM.get()));
            sp.sendSystemMessage(Component.translatable("message.ashes.reward.emberwarden"));
        }
        // Runs once after all players have their rewards, centered 1.5 blocks above the boss.
        com.welrato.trusting.event.EssenceSiphonManager.triggerBossDefeatQte(
                sl, this, ElementType.FIRE, this.position().add(0, 1.5, 0), rewardPlayers,
                "emberwarden_death");
    }

    @Override
    protected void onPreFightDialogueClosed() {
        // This is where story bosses give their engage barks, delayed until the pre-fight dialogue
        // closes.
        if (this.level() instanceof ServerLevel sl) {
            broadcastToArena(sl, "boss.ashes.speaker.emberwarden",
                    "boss.ashes.emberwarden.engage");
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these two flags are saved; pillar timers and qteProgress go back to their field
        // defaults on reload.
        tag.putBoolean("QteCompleted", qteCompleted);
        tag.putBoolean("IntroDialogueShown", introDialogueShown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getBoolean returns false for a missing key, so saves without these keys start with both
        // flags false.
        qteCompleted = tag.getBoolean("QteCompleted");
        introDialogueShown = tag.getBoolean("IntroDialogueShown");
    }
}
