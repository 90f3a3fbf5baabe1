/*
 * Runs the Earth element boss: its stats, its iron gear, an intro in which it rises out of the
 * ground, a story dialogue gate, phase reactions, a quake-kit move rotation, and story rewards on
 * defeat. Attack goals registered on the goal selector run the slam, boulder and falling-slab
 * attacks, while tickBossCombat drives tickQuakeKit on every combat tick. tickQuakeKit advances
 * five independent telegraph state machines (grasp, root, faultline, back shove, monolith), then
 * runs a windup, then a cooldown, then either a queued follow-up move or the next move in the
 * rotation. Those state machines keep their progress in the entity's fields between ticks. Phase 3
 * places memory crystals; while any stand near the boss it gains resistance and fires extra shard
 * volleys. Only the intro-dialogue flag is written to NBT.
 */
package com.welrato.trusting.entity.boss;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.entity.boss.goal.ElementalProjectileGoal;
import com.welrato.trusting.entity.boss.goal.PhaseSummonGoal;
import com.welrato.trusting.entity.boss.goal.TelegraphedSlamGoal;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

    /** Stonebreaker — the Earth element boss. */
    public class StonebreakerEntity extends AbstractElementalBoss {

    /**
     * Passed both to the superclass constructor and to the MAX_HEALTH attribute, so the two stay
     * equal only while both read this constant.
     */
    private static final double BASE_HP = 240.0;
    /**
     * Set once either intro dialogue path has fired, so the prefight dialogue opens at most once
     * per boss, including across a save and reload.
     */
    private boolean introDialogueShown = false;

    /**
     * Lets outside code mark the intro as already shown, which stops both mobInteract and
     * onFirstEngaged from opening the dialogue again.
     */
    @Override
    public void markIntroDialogueShown() { this.introDialogueShown = true; }

    /**
     * Only the shown code that reads graspFollowupTicks and graspTarget touches this part of the
     * state: performEarthSpecial case 0 arms the pair, and tickBossCombat later fires the delayed
     * 9-damage crush.
     */
    private int earthSpecialCooldown = 145;
    private int graspFollowupTicks;
    private java.util.UUID graspTarget;
    private int earthSpecialIndex;
    // ── Quake kit (Stonebreaker) ──
    private int quakeKitCooldown = 80;
    /**
     * Counts up without bound; the rotation move is taken as quakeKitIndex % 5, giving the order 0
     * grasp, 1 shard volley, 2 faultline, 3 back shove, 4 monolith.
     */
    private int quakeKitIndex;
    /**
     * Ticks left before quakeCastMove is launched; while it is above zero, tickQuakeKit neither
     * counts the cooldown down nor picks a new move.
     */
    private int quakeCastWindup;
    /**
     * -1 means no cast is pending; it is reset to -1 right after the move launches.
     */
    private int quakeCastMove = -1;
    /**
     * Move queued by a launched move to be cast next, skipping the rotation; -1 means none is
     * queued. Grasp queues 2, faultline queues 1, back shove queues 0, and the volley and monolith
     * both clear it.
     */
    private int quakeFollowup = -1;
    private java.util.UUID quakeTargetId;
    /**
     * Grasp telegraph countdown; the strike lands on the tick it reaches zero, and graspGround is
     * then cleared so it lands only once.
     */
    private int graspWarn;
    private net.minecraft.core.BlockPos graspGround;
    /**
     * rootTicks and rootId hold a single rooted player; with several players in the grasp, the
     * last one struck overwrites the earlier ones.
     */
    private int rootTicks;
    private java.util.UUID rootId;
    /**
     * faultTicks counts 16 down to 0; faultOrigin and faultDir fix the crack's start and flat
     * heading for the whole run.
     */
    private int faultTicks;
    private net.minecraft.world.phys.Vec3 faultOrigin;
    private net.minecraft.world.phys.Vec3 faultDir;
    /**
     * UUIDs already hit by the current faultline; it is cleared at every startFaultline so each
     * entity takes the 9 damage at most once per crack.
     */
    private final java.util.Set<java.util.UUID> faultHits = new java.util.HashSet<>();
    /**
     * shoveWarn/shovePos and hurlWarn/hurlTargetId follow the same pattern: a countdown with
     * particles each tick, then one strike when it reaches zero.
     */
    private int shoveWarn;
    private net.minecraft.core.BlockPos shovePos;
    private int hurlWarn;
    private java.util.UUID hurlTargetId;
    /**
     * Ticks until a crystal-driven shard volley may fire again; it fires only while crystals are
     * nearby and the target is a ServerPlayer.
     */
    private int spireVolleyCooldown;

    /**
     * Gives the boss an iron chestplate and axe as visible gear; onEnterPhase takes the chestplate
     * off in phase 3.
     */
    public StonebreakerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, Component.translatable("entity.ashes.stonebreaker"),
                BossEvent.BossBarColor.YELLOW, BASE_HP);
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
    }

    /**
     * Knockback resistance 1.0 makes the boss ignore knockback; follow range 38 is above the 34
     * passed to the boulder goal.
     */
    public static AttributeSupplier.Builder createBossAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HP)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 38.0);
    }

    /**
     * Both priority-1 goals take a supplier that returns 46 or 42 in phase 3 and 58 otherwise, so
     * the value is read again on each use and follows the current phase. Deepslate block particles
     * are built once and shared by all three goals.
     */
    @Override
    protected void registerGoals() {
        // The base class registers its goals first; these three attack goals are added on top of
        // them.
        super.registerGoals();
        BlockParticleOption rockDust = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
        // Earthen slam: dense, fast, predictable.
        goalSelector.addGoal(1, new TelegraphedSlamGoal(this, 5.0, 18,
                () -> getCurrentPhase() == BossPhase.PHASE_3 ? 46 : 58, rockDust, this::executeQuarrySlam));
        // Boulder throw.
        goalSelector.addGoal(1, new ElementalProjectileGoal(this, 34.0, 16,
                () -> getCurrentPhase() == BossPhase.PHASE_3 ? 42 : 58, rockDust, this::throwBoulder));
        // Phase 2+: falling slabs around the target.
        goalSelector.addGoal(2, new PhaseSummonGoal(this, 20, () -> 85,
                m -> m.getCurrentPhase() != BossPhase.PHASE_1, rockDust,
                (sl, target) -> spawnFallingHazards(sl, target.blockPosition(), 3)));
    }

    /**
     * Opens the prefight dialogue when a story boss is right-clicked with the main hand on the
     * server; the offhand event is ignored so a single click cannot open it twice.
     */
    @Override

    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
                                                                 net.minecraft.world.InteractionHand hand) {
        // Story intro dialogue opens when the player interacts with the boss directly.
        if (!level().isClientSide()
                && hand == net.minecraft.world.InteractionHand.MAIN_HAND
                && player instanceof net.minecraft.server.level.ServerPlayer sp
                && isStoryBoss()
                && !introDialogueShown) {
            // The flag is set before the dialogue opens, so a second click during the dialogue
            // cannot open another one.
            introDialogueShown = true;
            lockPreFightDialogue();
            com.welrato.trusting.dialogue.DialogueRegistry.openDialogue(sp, "stonebreaker_prefight");
        }
        // Reports success on both sides whether or not the dialogue opened, so the click is
        // consumed and no other interaction handling follows.
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide());
    }

    /**
     * Subtitle key for the intro title, which the base class shows when the intro plays.
     */
    @Override protected net.minecraft.network.chat.Component getBossIntroSubtitle() { return net.minecraft.network.chat.Component.translatable("title.ashes.boss.stonebreaker"); }
    /**
     * Buries the boss 4 blocks below targetPos with gravity and collision off so it can sit inside
     * terrain, then sets a 100-tick intro that tickIntroSequence plays out.
     */
    @Override protected void onIntroStarted(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 targetPos) {
        // Arrive from below — sink to buried depth, then emerge steadily.
        setNoGravity(true);
        this.noPhysics = true;
        moveTo(targetPos.x, targetPos.y - 4.0, targetPos.z, getYRot(), 0.0F);
        setIntroTicks(100);
        level.playSound(null, net.minecraft.core.BlockPos.containing(targetPos),
                net.minecraft.sounds.SoundEvents.DEEPSLATE_BREAK,
                net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 0.4F);
    }
    /**
     * Plays out the intro from ticksRemaining: above 55 it only shows surface dust and shakes;
     * from 55 down to 8 it rises; at exactly 7 it lands. For example, at ticksRemaining 31 frac =
     * 24/48 = 0.5, so the boss is 2 blocks below the target.
     */
    @Override protected void tickIntroSequence(net.minecraft.server.level.ServerLevel level, int ticksRemaining) {
        // Emerge: rise 4 blocks from below → ground slam at the end + camera pulse.
        // Anchor to the intro target snapshot so drift of `this` doesn't shift the final position.
        net.minecraft.world.phys.Vec3 target = (introTargetPos != null) ? introTargetPos : position();
        // Surface dust phase, lasting from tick 100 down to 56 while the boss stays fully buried.
        if (ticksRemaining > 55) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.DEEPSLATE.defaultBlockState()),
                    target.x, target.y + 0.25, target.z, 18, 1.7, 0.3, 1.7, 0.10);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()),
                    target.x, target.y + 0.35, target.z, 12, 1.3, 0.35, 1.3, 0.10);
            // Subtle dust puffs rising (campfire smoke reads as "dust cloud")
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    target.x, target.y + 0.35, target.z, 8, 1.0, 0.10, 1.0, 0.02);
            // A rumble every 10 ticks (100, 90 ... 60) with a light camera shake, strength 1.8
            // within 30 blocks, for the players above.
            if (ticksRemaining % 10 == 0) {
                level.playSound(null, net.minecraft.core.BlockPos.containing(target),
                        net.minecraft.sounds.SoundEvents.DEEPSLATE_BREAK,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.3F, 0.42F);
                level.playSound(null, net.minecraft.core.BlockPos.containing(target),
                        net.minecraft.sounds.SoundEvents.WARDEN_DIG,
                        net.minecraft.sounds.SoundSource.HOSTILE, 0.8F, 0.55F);
                com.welrato.trusting.element.ElementAbilityHandler.sendProximityCameraShake(
                        level, target, 30.0, 1.8F, 9);
            }
        } else if (ticksRemaining > 7) {
            // Rise from buried depth toward the surface.
            double frac = (55.0 - ticksRemaining) / 48.0;
            double curY = (target.y - 4.0) + frac * 4.0;
            setPos(target.x, curY, target.z);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.DEEPSLATE.defaultBlockState()),
                    target.x, target.y + 0.6, target.z, 18, 1.6, 0.8, 1.6, 0.20);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                    target.x, target.y + 0.4, target.z, 12, 1.3, 0.25, 1.3, 0.08);
            // A single peak moment halfway up, with a stronger shake of 4.4 for 18.
            if (ticksRemaining == 30) {
                level.playSound(null, net.minecraft.core.BlockPos.containing(target),
                        net.minecraft.sounds.SoundEvents.WARDEN_SONIC_BOOM,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.3F, 0.45F);
                level.playSound(null, net.minecraft.core.BlockPos.containing(target),
                        net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 0.40F);
                com.welrato.trusting.element.ElementAbilityHandler.sendProximityCameraShake(
                        level, target, 30.0, 4.4F, 18);
            }
        } else if (ticksRemaining == 7) {
            // Collision and gravity come back only here, after the boss is placed exactly on the
            // target, so it never turns solid while inside blocks.
            this.noPhysics = false;
            setNoGravity(false);
            moveTo(target.x, target.y, target.z, getYRot(), 0.0F);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                    target.x, target.y + 0.8, target.z, 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()),
                    target.x, target.y + 0.8, target.z, 36, 2.2, 1.0, 2.2, 0.22);
            level.playSound(null, net.minecraft.core.BlockPos.containing(target),
                    net.minecraft.sounds.SoundEvents.POINTED_DRIPSTONE_LAND,
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 0.45F);
            com.welrato.trusting.element.ElementAbilityHandler.sendProximityCameraShake(
                    level, target, 32.0, 5.2F, 20);
        }
    }

    // ── Lifecycle hooks ───────────────────────────────────────────

    @Override
    protected void onFirstEngaged(ServerLevel level, LivingEntity target) {
        // For a story boss whose intro has not run, a player target gets the dialogue in place of
        // the broadcast. A non-player target gets the broadcast without setting the flag, so a
        // later player interaction can still open the dialogue.
        if (isStoryBoss() && !introDialogueShown) {
            if (target instanceof ServerPlayer sp) {
                introDialogueShown = true;
                lockPreFightDialogue();
                com.welrato.trusting.dialogue.DialogueRegistry.openDialogue(sp, "stonebreaker_prefight");
            } else {
                broadcastToArena(level, "boss.ashes.speaker.stonebreaker", "boss.ashes.stonebreaker.engage");
            }
            // Returns so the engage line is not broadcast twice; onPreFightDialogueClosed
            // broadcasts it once the dialogue ends.
            return;
        }
        broadcastToArena(level, "boss.ashes.speaker.stonebreaker", "boss.ashes.stonebreaker.engage");
    }

    /**
     * Runs once on each phase change: phase 2 drops five slabs around the boss itself; phase 3
     * removes the chestplate and places the memory crystals.
     */
    @Override

    protected void onEnterPhase(ServerLevel level, BossPhase phase) {
        if (phase == BossPhase.PHASE_2) {
            broadcastToArena(level, "boss.ashes.speaker.stonebreaker", "boss.ashes.stonebreaker.phase2");
            spawnFallingHazards(level, blockPosition(), 5);
        } else if (phase == BossPhase.PHASE_3) {
            this.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY); // shed his chestplate
            broadcastToArena(level, "boss.ashes.speaker.stonebreaker", "boss.ashes.stonebreaker.phase3");
            summonMemoryCrystals(level);
        }
    }

    /**
     * Dust falls every 5 ticks. In phase 2+, five strata orbit at radius 1.75 every other tick,
     * turning 0.14 rad per tick, a full turn in about 45 ticks, with end-rod glints on strata 0, 2
     * and 4.
     */
    @Override
    protected void tickAmbientAura(ServerLevel level) {
        if (tickCount % 5 == 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                            Blocks.DEEPSLATE.defaultBlockState()),
                    getX(), getY() + 1.6, getZ(), 3, 0.55, 0.7, 0.55, 0.01);
        }
        // Living tectonics: orbiting strata with end-rod glints.
        if (isLivingTectonics() && tickCount % 2 == 0) {
            double angle = tickCount * 0.14;
            for (int i = 0; i < 5; i++) {
                double a = angle + i * Math.PI * 2.0 / 5.0;
                double px = getX() + Math.cos(a) * 1.75;
                double pz = getZ() + Math.sin(a) * 1.75;
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                                Blocks.DEEPSLATE.defaultBlockState()),
                        px, getY() + 1.2 + Math.sin(a * 2.0) * 0.3, pz, 1, 0.01, 0.01, 0.01, 0.01);
                if (i % 2 == 0) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                            px, getY() + 1.5, pz, 1, 0.0, 0.01, 0.0, 0.01);
                }
            }
        }
        // Walking stone makes slow rock footfalls.
        if (tickCount % 50 == 0 && getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            level.playSound(null, blockPosition(), SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 0.8f, 0.5f);
        }
    }

    /**
     * The quake kit runs first on every combat tick; then phase-3 crystal resistance and the
     * delayed grasp crush are handled.
     */
    @Override
    protected void tickBossCombat(ServerLevel level, LivingEntity target) {
        tickQuakeKit(level, target);
        // Phase 3: while any memory crystal stands nearby, the Stonebreaker gains resistance.
        if (currentPhase == BossPhase.PHASE_3 && tickCount % 20 == 0) {
            if (countNearbyCrystals(level) > 0) {
                this.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 30, 1, false, true));
            }
        }
        // Pre-decrement means the crush fires on the tick the counter goes from 1 to 0. It hits
        // only a player who is still alive, in this level, and within 4 blocks (16 squared);
        // graspTarget is cleared either way.
        if (graspFollowupTicks > 0 && --graspFollowupTicks == 0 && graspTarget != null) {
            ServerPlayer player = level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(graspTarget);
            if (player != null && player.isAlive() && player.level() == level && distanceToSqr(player) <= 16.0) {
                player.hurt(com.welrato.trusting.registry.ModDamageTypes.source(level, com.welrato.trusting.registry.ModDamageTypes.SEISMIC_SHATTER, this), 9.0F);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.COBBLED_DEEPSLATE.defaultBlockState()), player.getX(), player.getY() + 0.2, player.getZ(), 22, 0.6, 0.12, 0.6, 0.08);
            }
            graspTarget = null;
        }
    }

    /**
     * Three special attacks picked by move: 0 Tectonic Grasp, 1 crystal shards, any other value
     * Strata Spine. toward is the unit vector from the boss to the target, used by the spine.
     */
    private void performEarthSpecial(ServerLevel level, LivingEntity target, int move) {
        net.minecraft.world.phys.Vec3 toward = target.position().subtract(position()).normalize();
        switch (move) {
            case 0 -> {
                // Tectonic Grasp: stone erupts around the target, slows it, then crushes.
                net.minecraft.core.BlockPos ground = findGroundedSurface(level, target.blockPosition(), 3);
                // With no ground within 3 blocks of the target, the grasp is dropped entirely: no
                // sound, no slow and no crush are armed.
                if (ground == null) return;
                level.playSound(null, ground, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.0F, 0.65F);
                for (int i = 0; i < 8; i++) {
                    double angle = i * Math.PI / 4.0;
                    double x = target.getX() + Math.cos(angle) * 1.4;
                    double z = target.getZ() + Math.sin(angle) * 1.4;
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.COBBLED_DEEPSLATE.defaultBlockState()), x, ground.getY() + 0.5, z, 10, 0.22, 0.35, 0.22, 0.04);
                }
                // Slowness VI for 30 ticks, matching the 30-tick crush delay set below, so the
                // target is held for the whole wait.
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 30, 5, false, true, true));
                // Only a player can be crushed later; for any other target graspTarget is null and
                // the tickBossCombat check skips the crush.
                graspTarget = target instanceof ServerPlayer pl ? pl.getUUID() : null;
                graspFollowupTicks = 30;
            }
            case 1 -> {
                // Up to three nearby memory crystals fire shards at the predicted position;
                // without crystals the boss throws a three-shard spread itself.
                net.minecraft.world.phys.Vec3 predicted = target.position()
                        .add(target.getDeltaMovement().scale(4.0))
                        .add(0.0, 0.8, 0.0);
                int fired = 0;
                // Scans a box 25 wide, 12 tall and 25 deep around the boss for crystal blocks in
                // iteration order and stops after the third that fires.
                for (net.minecraft.core.BlockPos crystal : net.minecraft.core.BlockPos.betweenClosed(
                        blockPosition().offset(-12, -3, -12), blockPosition().offset(12, 8, 12))) {
                    if (!level.getBlockState(crystal).is(com.welrato.trusting.registry.ModBlocks.MEMORY_CRYSTAL.get())) continue;
                    net.minecraft.world.phys.Vec3 origin = net.minecraft.world.phys.Vec3.atCenterOf(crystal);
                    net.minecraft.world.phys.Vec3 direction = predicted.subtract(origin).normalize();
                    com.welrato.trusting.entity.projectile.ElementProjectileEntity shard =
                            com.welrato.trusting.entity.projectile.ElementProjectileEntity.create(level, this, com.welrato.trusting.data.ElementType.EARTH);
                    shard.setPos(origin.x, origin.y, origin.z);
                    shard.shoot(direction.x, direction.y, direction.z, 1.9F, 0.15F);
                    level.addFreshEntity(shard);
                    level.sendParticles(ParticleTypes.END_ROD, origin.x, origin.y, origin.z, 12, 0.25, 0.25, 0.25, 0.06);
                    if (++fired >= 3) break;
                }
                // No crystal found, so the boss fires three shards itself at yaw offsets -0.16, 0
                // and +0.16 rad from its eyes toward the predicted point.
                if (fired == 0) {
                    net.minecraft.world.phys.Vec3 direction = predicted.subtract(getEyePosition()).normalize();
                    for (int i = -1; i <= 1; i++) {
                        net.minecraft.world.phys.Vec3 shardDirection = direction.yRot(i * 0.16F);
                        com.welrato.trusting.entity.projectile.ElementProjectileEntity shard =
                                com.welrato.trusting.entity.projectile.ElementProjectileEntity.create(level, this, com.welrato.trusting.data.ElementType.EARTH);
                        shard.shoot(shardDirection.x, shardDirection.y, shardDirection.z, 1.8F, 0.20F);
                        level.addFreshEntity(shard);
                    }
                }
                level.playSound(null, blockPosition(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.0F, 0.65F);
            }
            default -> {
                // Strata Spine: line shockwave toward the target.
                Set<UUID> hitIds = new java.util.HashSet<>();
                for (int step = 1; step <= 9; step++) {
                    net.minecraft.world.phys.Vec3 point = position().add(toward.scale(step));
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.DEEPSLATE.defaultBlockState()), point.x, point.y + 0.1, point.z, 7, 0.2, 0.18, 0.2, 0.04);
                    for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                            new net.minecraft.world.phys.AABB(net.minecraft.core.BlockPos.containing(point)).inflate(0.8, 0.6, 0.8),
                            e -> e != this && e.isAlive() && !(e instanceof com.welrato.trusting.entity.boss.AbstractElementalBoss))) {
                        if (hitIds.add(hit.getUUID())) {
                            hit.hurt(com.welrato.trusting.registry.ModDamageTypes.source(level, com.welrato.trusting.registry.ModDamageTypes.SEISMIC_SHATTER, this), 7.0F);
                            hit.push(toward.x * 0.35, 0.18, toward.z * 0.35);
                            // hurtMarked makes the server send the new velocity to the client, so
                            // the push shows at once for players.
                            hit.hurtMarked = true;
                        }
                    }
                }
                level.playSound(null, target.blockPosition(), SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.1F, 0.55F);
            }
        }
    }

    // ── Abilities ─────────────────────────────────────────────────

    // ── Stonebreaker quake kit ──────────────────────────────────────────
    // A five-move rotation (Grasp, Shard Volley, Faultline, Back Shove, Monolith Hurl),
    // each with a visible tell; some moves queue a follow-up move.

    private boolean isLivingTectonics() { return getCurrentPhase().ordinal() >= BossPhase.PHASE_2.ordinal(); }
    /**
     * Phase 2+ ("living tectonics", by enum order) shortens the rest after a rotation move from
     * 108 to 82 ticks.
     */
    private int quakeCadence() { return isLivingTectonics() ? 82 : 108; }

    /**
     * Order matters: the state machines tick before a new cast can start, so a move launched this
     * tick shows its first telegraph tick on the next call. The windup returns early, so the
     * cooldown only counts down after the windup ends.
     */
    private void tickQuakeKit(ServerLevel level, LivingEntity target) {
        tickGrasp(level); tickRoot(level); tickFaultline(level); tickBackShove(level); tickMonolith(level);
        if (spireVolleyCooldown > 0) spireVolleyCooldown--;
        else if (countNearbyCrystals(level) > 0 && target instanceof ServerPlayer sp) {
            spireVolleyCooldown = isLivingTectonics() ? 60 : 90;
            launchShardVolley(level, sp);
        }
        if (quakeCastWindup > 0) {
            quakeCastWindup--;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                    getX(), getY() + 0.4, getZ(), 10, 0.8, 0.2, 0.8, 0.08);
            // The move launches on the tick the windup hits zero, and the attack state returns to
            // idle for the animation.
            if (quakeCastWindup == 0) {
                launchQuakeMove(level, target, quakeCastMove); quakeCastMove = -1;
                setAttackState(ATTACK_IDLE);
                setAttackAnimTicks(0);
            }
            return;
        }
        if (quakeKitCooldown > 0) { quakeKitCooldown--; return; }
        // A queued follow-up jumps the rotation and gets a short 18-tick cooldown; the rotation
        // index does not advance, so the next regular move stays the same.
        if (quakeFollowup >= 0) {
            int f = quakeFollowup; quakeFollowup = -1;
            startQuakeCast(level, target, f); quakeKitCooldown = 18; return;
        }
        int move = quakeKitIndex % 5; quakeKitIndex++;
        startQuakeCast(level, target, move);
        // Grasp and faultline use a short 34-tick cooldown because each queues a follow-up that
        // needs to come quickly; the others use the phase cadence.
        quakeKitCooldown = (move == 0 || move == 2) ? 34 : quakeCadence();
    }

    private void startQuakeCast(ServerLevel level, LivingEntity target, int move) {
        // The monolith winds up for 16 ticks, the others for 12; the animation length is set to
        // match the windup.
        quakeCastMove = move; quakeCastWindup = move == 4 ? 16 : 12; quakeTargetId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        setAttackState(move == 4 ? ATTACK_WINDUP_SUMMON : ATTACK_WINDUP_SLAM); setAttackAnimTicks(quakeCastWindup);
        level.playSound(null, blockPosition(), move == 4 ? SoundEvents.POINTED_DRIPSTONE_LAND : SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.1F, 0.5F);
    }

    /**
     * Maps the move index to its starter; any value outside 0 to 3 runs the monolith.
     */
    private void launchQuakeMove(ServerLevel level, LivingEntity target, int move) {
        switch (move) {
            case 0 -> startGrasp(level, target);
            case 1 -> launchShardVolley(level, target);
            case 2 -> startFaultline(level, target);
            case 3 -> startBackShove(level, target);
            default -> startMonolith(level, target);
        }
    }

    // A) Tectonic Grasp — ground ring tell, then root+slow+damage on impact.
    private void startGrasp(ServerLevel level, LivingEntity target) {
        // Looks for ground within 4 blocks of the target, then within 10 of the boss; if both
        // fail, no telegraph starts and no faultline is queued.
        BlockPos ground = findGroundedSurface(level, target.blockPosition(), 4);
        if (ground == null) ground = findGroundedSurface(level, blockPosition(), 10);
        if (ground == null) return;
        graspGround = ground; graspWarn = 12; quakeFollowup = 2;
        level.playSound(null, ground, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.2F, 0.45F);
    }

    private void tickGrasp(ServerLevel level) {
        if (graspWarn <= 0 || graspGround == null) return;
        graspWarn--;
        for (int i = 0; i < 16; i++) {
            // Sixteen points on a 1.9-block ring, each shifted by graspWarn * 0.2 rad, so the ring
            // spins as the countdown runs.
            double a = Math.PI * 2 * i / 16 + graspWarn * 0.2;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                    graspGround.getX() + 0.5 + Math.cos(a) * 1.9, graspGround.getY() + 0.55, graspGround.getZ() + 0.5 + Math.sin(a) * 1.9, 2, 0.06, 0.20, 0.06, 0.05);
        }
        if (graspWarn > 0) return;
        // The strike box is the block grown by 2.4 sideways and 3 up and down, which covers the
        // 1.9 ring; other elemental bosses are never hit.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(graspGround).inflate(2.4, 3.0, 2.4),
                x -> x != this && x.isAlive() && !(x instanceof AbstractElementalBoss))) {
            e.hurt(com.welrato.trusting.registry.ModDamageTypes.source(level, com.welrato.trusting.registry.ModDamageTypes.SEISMIC_SHATTER, this), 6.0F);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 6, false, true, true));
            // Horizontal motion is zeroed and upward motion capped at 0.05, so a struck entity
            // cannot jump out of the grasp.
            e.setDeltaMovement(0, Math.min(0.05, e.getDeltaMovement().y), 0); e.hurtMarked = true;
            if (e instanceof ServerPlayer sp) { rootId = sp.getUUID(); rootTicks = 30; } // roots a struck player
        }
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * 2 * i / 10;
            double x = graspGround.getX() + 0.5 + Math.cos(a) * 1.2, z = graspGround.getZ() + 0.5 + Math.sin(a) * 1.2;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLED_DEEPSLATE.defaultBlockState()), x, graspGround.getY() + 1.4, z, 6, 0.1, 0.9, 0.1, 0.12);
        }
        level.playSound(null, graspGround, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.4F, 0.4F);
        level.playSound(null, graspGround, SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.HOSTILE, 1.1F, 0.5F);
        graspGround = null;
    }

    // A2) Root — holds the struck player nearly in place for a beat, with periodic damage.
    private void tickRoot(ServerLevel level) {
        // The player is looked up by UUID every tick; if they are gone, dead or in another level,
        // the root ends.
        if (rootTicks <= 0 || rootId == null) return;
        ServerPlayer sp = level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(rootId);
        if (sp == null || !sp.isAlive() || sp.level() != level) { rootTicks = 0; rootId = null; return; }
        rootTicks--;
        var v = sp.getDeltaMovement();
        // Horizontal velocity keeps 12% of itself each tick and upward speed is capped at 0.02,
        // which slows the player hard without locking them in place.
        sp.setDeltaMovement(v.x * 0.12, Math.min(0.02, v.y), v.z * 0.12); sp.hurtMarked = true;
        // rootTicks is checked after the decrement, so starting from 30 the 2-damage hit lands at
        // 20, 10 and 0, three hits in all.
        if (rootTicks % 10 == 0) {
            sp.hurt(com.welrato.trusting.registry.ModDamageTypes.source(level, com.welrato.trusting.registry.ModDamageTypes.SEISMIC_SHATTER, this), 2.0F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()), sp.getX(), sp.getY() + 0.3, sp.getZ(), 8, 0.4, 0.2, 0.4, 0.06);
        }
        if (rootTicks == 0) rootId = null;
    }

    // B) Shard Volley — fan of earth shards aimed at the target's predicted position.
    private void launchShardVolley(ServerLevel level, LivingEntity target) {
        // The spread is (i - (n-1)/2) * 0.055 rad of yaw plus 0.6 of that value in pitch. With 5
        // shards the yaws are -0.11, -0.055, 0, 0.055 and 0.11.
        int shards = isLivingTectonics() ? 7 : 5;
        // Leads the target by 3.5 ticks of velocity and aims at mid-height.
        Vec3 predicted = target.position().add(target.getDeltaMovement().scale(3.5)).add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 origin = getEyePosition();
        Vec3 base = predicted.subtract(origin).normalize();
        for (int i = 0; i < shards; i++) {
            double spread = (i - (shards - 1) / 2.0) * 0.055;
            Vec3 dir = base.yRot((float) spread).add(0.0, spread * 0.6, 0.0).normalize();
            ElementProjectileEntity shard = ElementProjectileEntity.create(level, this, ElementType.EARTH);
            shard.shoot(dir.x, dir.y, dir.z, 1.95F, 0.12F); level.addFreshEntity(shard);
        }
        level.sendParticles(ParticleTypes.CRIT, origin.x, origin.y, origin.z, 18, 0.4, 0.4, 0.4, 0.15);
        level.sendParticles(ParticleTypes.END_ROD, origin.x, origin.y, origin.z, 10, 0.35, 0.35, 0.35, 0.08);
        level.playSound(null, blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.HOSTILE, 1.3F, 0.85F);
        level.playSound(null, blockPosition(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.0F, 0.60F);
        // Clears any queued follow-up, so a crystal-driven volley also drops whatever move was
        // pending.
        quakeFollowup = -1;
    }

    // C) Back Shove — tells where it will pop behind the player, then erupts and launches them toward the boss.
    private void startBackShove(ServerLevel level, LivingEntity target) {
        // The heading from the boss to the target on the horizontal plane; if they share a column,
        // +Z is used so normalize has a real direction.
        net.minecraft.world.phys.Vec3 away = target.position().subtract(position());
        net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(away.x, 0, away.z);
        if (flat.lengthSqr() < 1.0e-4) flat = new net.minecraft.world.phys.Vec3(0, 0, 1);
        flat = flat.normalize();
        // The eruption is placed 2.6 blocks past the target on that heading, then snapped to
        // ground within 5; without ground, the shove and its queued grasp are both skipped.
        BlockPos behind = findGroundedSurface(level, BlockPos.containing(target.position().add(flat.scale(2.6))), 5);
        if (behind == null) return;
        // Queues a grasp, so the shove throws the player toward the boss and the grasp follows as
        // a combo.
        shovePos = behind; shoveWarn = 10; quakeFollowup = 0;
        level.playSound(null, behind, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.1F, 0.4F);
    }

    private void tickBackShove(ServerLevel level) {
        if (shoveWarn <= 0 || shovePos == null) return;
        shoveWarn--;
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.DEEPSLATE.defaultBlockState()),
                shovePos.getX() + 0.5, shovePos.getY() + 0.8, shovePos.getZ() + 0.5, 10, 1.0, 0.4, 1.0, 0.02);
        if (shoveWarn > 0) return;
        for (int dy = 0; dy <= 3; dy++) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                shovePos.getX() + 0.5, shovePos.getY() + dy, shovePos.getZ() + 0.5, 10, 0.5, 0.2, 0.5, 0.1);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(shovePos).inflate(2.6, 4.0, 2.6),
                x -> x != this && x.isAlive() && !(x instanceof AbstractElementalBoss))) {
            net.minecraft.world.phys.Vec3 towardBoss = position().subtract(e.position());
            net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(towardBoss.x, 0, towardBoss.z);
            // An entity directly over the boss keeps a nearly zero vector, so it gets almost no
            // horizontal push but still takes the damage and the lift.
            if (flat.lengthSqr() > 1.0e-4) flat = flat.normalize();
            e.hurt(com.welrato.trusting.registry.ModDamageTypes.source(level, com.welrato.trusting.registry.ModDamageTypes.SEISMIC_SHATTER, this), 8.0F);
            e.push(flat.x * 1.5, 0.3, flat.z * 1.5); e.hurtMarked = true;
            // Slowness III for 20 ticks after the shove.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 2));
        }
        level.playSound(null, shovePos, SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.HOSTILE, 1.4F, 0.45F);
        level.playSound(null, shovePos, SoundEvents.BASALT_BREAK, SoundSource.HOSTILE, 1.2F, 0.5F);
        com.welrato.trusting.element.ElementAbilityHandler.sendProximityCameraShake(level, Vec3.atCenterOf(shovePos), 20.0, 2.6F, 12);
        shovePos = null;
    }

    // D) Faultline — crack advances toward the target; crumbling ground lifts/hits.
    private void startFaultline(ServerLevel level, LivingEntity target) {
        // The crack heads flat toward the target, falling back to +Z when the target is straight
        // above or below, and starts from the ground within 6 of the boss, or from the boss
        // itself.
        net.minecraft.world.phys.Vec3 flat = target.position().subtract(position());
        flat = new net.minecraft.world.phys.Vec3(flat.x, 0, flat.z);
        if (flat.lengthSqr() < 1.0e-4) flat = new net.minecraft.world.phys.Vec3(0, 0, 1);
        faultDir = flat.normalize();
        BlockPos ground = findGroundedSurface(level, blockPosition(), 6);
        faultOrigin = ground != null ? Vec3.atCenterOf(ground) : position();
        // Queues the shard volley as the next move.
        faultTicks = 16; faultHits.clear(); quakeFollowup = 1;
        level.playSound(null, blockPosition(), SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.4F, 0.42F);
    }

    private void tickFaultline(ServerLevel level) {
        if (faultTicks <= 0 || faultOrigin == null || faultDir == null) return;
        faultTicks--;
        // Read after the decrement, so travel runs from 1 on the first tick to 16 on the last, one
        // block per tick.
        double travel = (16 - faultTicks) * 1.0;
        net.minecraft.world.phys.Vec3 point = faultOrigin.add(faultDir.scale(travel));
        BlockPos ground = findGroundedSurface(level, BlockPos.containing(point), 6);
        // Each step snaps to the local ground surface so the crack follows the slope.
        double y = ground != null ? ground.getY() + 1.0 : point.y;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                point.x, y, point.z, 8, 0.4, 0.7, 0.4, 0.16);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE, point.x, y + 0.4, point.z, 3, 0.3, 0.3, 0.3, 0.01);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(net.minecraft.core.BlockPos.containing(point)).inflate(1.5, 2.0, 1.5),
                x -> x != this && x.isAlive() && !(x instanceof AbstractElementalBoss))) {
            if (!faultHits.add(e.getUUID())) continue;
            e.hurt(com.welrato.trusting.registry.ModDamageTypes.source(level, com.welrato.trusting.registry.ModDamageTypes.SEISMIC_SHATTER, this), 9.0F);
            // Adds 0.75 upward, a lift with no sideways knock.
            e.push(0, 0.75, 0); e.hurtMarked = true;
        }
        // Clearing both vectors makes the guard at the top skip this machine until the next
        // startFaultline.
        if (faultTicks == 0) { faultOrigin = null; faultDir = null; }
    }

    // E) Monolith Hurl — heavy geode launched from above the boss after a roar and a charging ring.
    private void startMonolith(ServerLevel level, LivingEntity target) {
        // The target is taken as a player UUID now and resolved again when the geode fires; for a
        // non-player, the current getTarget() is used at that time.
        hurlWarn = 16;
        hurlTargetId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 0.9F, 0.55F);
    }

    private void tickMonolith(ServerLevel level) {
        if (hurlWarn <= 0) return;
        hurlWarn--;
        Vec3 above = position().add(0.0, 3.2, 0.0);
        for (int i = 0; i < 12; i++) {
            // Twelve end-rod points on a 1.4-block ring, 3.2 blocks above the boss, turning 0.3
            // rad per remaining tick.
            double a = Math.PI * 2 * i / 12 + hurlWarn * 0.3;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, above.x + Math.cos(a) * 1.4, above.y,
                    above.z + Math.sin(a) * 1.4, 1, 0.02, 0.05, 0.02, 0.02);
        }
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()), above.x, above.y, above.z, 8, 0.7, 0.5, 0.7, 0.08);
        if (hurlWarn > 0) return;
        // If a player UUID was stored but that player can no longer be found, the target is null
        // and the hurl is cancelled without a projectile.
        LivingEntity target = hurlTargetId != null && level.getServer() != null ? level.getServer().getPlayerList().getPlayer(hurlTargetId) : getTarget();
        if (target == null) { hurlTargetId = null; return; }
        // Leads by four ticks of velocity, aims at mid-body, and fires from the ring's centre, not
        // from the boss's eyes.
        Vec3 predicted = target.position().add(target.getDeltaMovement().scale(4.0)).add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 dir = predicted.subtract(above).normalize();
        ElementProjectileEntity geode = ElementProjectileEntity.create(level, this, ElementType.EARTH);
        // Marked with the same persistent tag as throwBoulder, so code reading the tag treats both
        // projectiles alike.
        geode.getPersistentData().putBoolean("StonebreakerBoulder", true);
        geode.setPos(above.x, above.y, above.z);
        geode.shoot(dir.x, dir.y, dir.z, 1.7F, 0.05F); // low inaccuracy — aimed at the predicted position
        level.addFreshEntity(geode); hurlTargetId = null;
        level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.3F, 0.7F);
        level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 0.5F);
        // The monolith always ends a chain by clearing any queued follow-up.
        quakeFollowup = -1;
    }

    /**
     * Hits every living entity, other than elemental bosses, in the boss's box grown by 5.5 for 12
     * damage, and pushes each 1 block straight away from the boss and 0.5 up.
     */
    private void executeQuarrySlam(ServerLevel level) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.COBBLESTONE.defaultBlockState()),
                getX(), getY() + 0.4, getZ(), 36, 2.5, 0.4, 2.5, 0.14);
        level.playSound(null, blockPosition(), SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.15F, 0.45F);
        level.playSound(null, blockPosition(), SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.HOSTILE, 1.0F, 0.5F);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(5.5),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            target.hurt(com.welrato.trusting.registry.ModDamageTypes.source(level, com.welrato.trusting.registry.ModDamageTypes.SEISMIC_SHATTER, this), 12.0F);
            // With the target standing exactly on the boss's position, normalize gives a zero
            // vector and only the upward 0.5 applies.
            net.minecraft.world.phys.Vec3 away = target.position().subtract(position()).normalize().scale(1.0);
            target.push(away.x, 0.5, away.z);
            target.hurtMarked = true;
        }
    }

    /**
     * Aims from the eyes to 1 block above the target's feet, adds 0.08 of lift to offset the drop,
     * and uses a wide 0.8 inaccuracy.
     */
    private void throwBoulder(ServerLevel level, LivingEntity target) {
        ElementProjectileEntity boulder = ElementProjectileEntity.create(level, this, ElementType.EARTH);
        boulder.getPersistentData().putBoolean("StonebreakerBoulder", true);
        net.minecraft.world.phys.Vec3 dir = target.position().add(0, 1.0, 0).subtract(getEyePosition()).normalize();
        boulder.shoot(dir.x, dir.y + 0.08, dir.z, 1.45F, 0.8F);
        level.addFreshEntity(boulder);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.COBBLESTONE.defaultBlockState()),
                getX(), getEyeY(), getZ(), 10, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    /**
     * Each slab starts 6 blocks above a random cell in the 9×9 square around center, offsets -4 to
     * 4 on both axes. Cells can repeat, and dropItem is off so broken slabs leave no items.
     */
    private void spawnFallingHazards(ServerLevel level, BlockPos center, int count) {
        for (int i = 0; i < count; i++) {
            int dx = level.random.nextInt(9) - 4;
            int dz = level.random.nextInt(9) - 4;
            BlockPos dropPos = center.offset(dx, 6, dz);
            FallingBlockEntity falling = FallingBlockEntity.fall(
                    level, dropPos, Blocks.COBBLED_DEEPSLATE.defaultBlockState());
            falling.setHurtsEntities(2.0F, 12); // 2 damage per block fallen, capped at 12
            falling.dropItem = false;
        }
        level.playSound(null, center, SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    /**
     * Three fixed offsets around the boss; each one snaps to ground within 6, or else to ground
     * within 12 of the boss. A crystal is placed only where the block is replaceable, not
     * story-protected and has no block entity.
     */
    private void summonMemoryCrystals(ServerLevel level) {
        BlockPos c = blockPosition();
        int[][] offsets = {{6, 0, 0}, {-5, 0, 4}, {-5, 0, -4}};
        for (int[] off : offsets) {
            BlockPos p = findGroundedSurface(level, c.offset(off[0], off[1], off[2]), 6);
            if (p == null) p = findGroundedSurface(level, c, 12);
            if (p != null && level.getBlockState(p).canBeReplaced()
                    && !level.getBlockState(p).is(com.welrato.trusting.registry.ModTags.Blocks.STORY_PROTECTED)
                    && level.getBlockEntity(p) == null) {
                level.setBlockAndUpdate(p, com.welrato.trusting.registry.ModBlocks.MEMORY_CRYSTAL.get().defaultBlockState());
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 14, 0.3, 0.3, 0.3, 0.05);
            }
        }
    }

    /**
     * Counts crystal blocks in a box 33 wide, 10 tall (3 below to 6 above) and 33 deep, 10,890
     * block reads per call. The caller only tests whether the count is above zero.
     */
    private int countNearbyCrystals(ServerLevel level) {
        BlockPos c = blockPosition();
        int count = 0;
        for (int dx = -16; dx <= 16; dx++)
            for (int dy = -3; dy <= 6; dy++)
                for (int dz = -16; dz <= 16; dz++)
                    if (level.getBlockState(c.offset(dx, dy, dz))
                            .is(com.welrato.trusting.registry.ModBlocks.MEMORY_CRYSTAL.get())) count++;
        return count;
    }

    // ── Death / reward ────────────────────────────────────────────

    @Override

    protected void onBossDefeated(ServerLevel sl,
                                  java.util.List<net.minecraft.server.level.ServerPlayer> rewardPlayers,
                                  net.minecraft.core.BlockPos safeAnchor,
                                  boolean fallenIntoVoid) {
        // Only a story boss runs this; a non-story boss gives no progress, items or QTE from this
        // code.
        if (!isStoryBoss()) return;

        placeArenaWaystoneIfAbsent(sl, safeAnchor);

        // A player without a server reference is skipped entirely, including the items and the
        // message.
        for (net.minecraft.server.level.ServerPlayer sp : rewardPlayers) {
            if (sp.getServer() == null) continue;
            com.welrato.trusting.data.CampaignSavedData
                    .get(sp.getServer())
                    .mutateAndSync(sp, data -> {
                        data.completeObjective("boss_stonebreaker");
                        data.unlockElement(com.welrato.trusting.data.ElementType.AIR);
                        data.unlockCosmetic("stone_armor");
                        // Moves the act forward to ACT3_AIR only if the player is behind it, so a
                        // player already further along is never set back.
                        if (data.getCurrentAct().ordinal() < com.welrato.trusting.data.CampaignAct.ACT3_AIR.ordinal()) {
                            data.setCurrentAct(com.welrato.trusting.data.CampaignAct.ACT3_AIR);
                        }
                        com.welrato.trusting.data.ModAdvancements.checkMasteryAdvancements(sp, data);
                    });
            deliverRewardItem(sl, sp, safeAnchor, new ItemStack(com.welrato.trusting.registry.ModItems.STONE_HELMET.get()));
            deliverRewardItem(sl, sp, safeAnchor, new ItemStack(com.welrato.trusting.registry.ModItems.STONE_CHESTPLATE.get()));
            deliverRewardItem(sl, sp, safeAnchor, new ItemStack(com.welrato.trusting.registry.ModItems.STONE_LEGGINGS.get()));
            deliverRewardItem(sl, sp, safeAnchor, new ItemStack(com.welrato.trusting.registry.ModItems.STONE_BOOTS.get()));
            sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.ashes.reward.stonebreaker"));
        }
        // Triggered once for the whole group after the loop, with the boss's position raised 1.6
        // blocks.
        com.welrato.trusting.event.EssenceSiphonManager.triggerBossDefeatQte(
                sl, this, com.welrato.trusting.data.ElementType.EARTH,
                position().add(0, 1.6, 0), rewardPlayers, "stonebreaker_death");
    }

    /**
     * Broadcasts the engage line once the dialogue closes, the line that onFirstEngaged holds back
     * on the dialogue path.
     */
    @Override
    protected void onPreFightDialogueClosed() {
        if (level() instanceof ServerLevel sl) {
            broadcastToArena(sl, "boss.ashes.speaker.stonebreaker", "boss.ashes.stonebreaker.engage");
        }
    }

    // ── NBT ──────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only the intro flag is added here; the quake-kit counters go back to their initial
        // values after a reload.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("IntroDialogueShown", introDialogueShown);
    }

    /**
     * A tag saved without the key reads as false, so such a boss can still show its intro
     * dialogue.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.introDialogueShown = tag.getBoolean("IntroDialogueShown");
    }
    }
