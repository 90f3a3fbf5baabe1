/*
 * Server-side behaviour for a wind-element boss built on AbstractElementalBoss: a synced wind
 * shield, an intro sequence, dialogue hooks, a rotating five-move attack kit and the defeat
 * rewards. The base class drives it through its override hooks: tick() runs a wind-form return to
 * the arena centre, tickBossCombat() runs the attack kit and shield regrowth, and hurt() filters
 * damage through the shield. Each attack is a small state machine of counters and positions held
 * in fields. A start method fills the fields, and a matching tick method advances them every
 * combat tick until its counter reaches zero and it clears them. The cast scheduler runs one
 * attack at a time, while effects started earlier keep running alongside new casts.
 */
package com.welrato.trusting.entity.boss;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.element.ElementAbilityHandler;
import com.welrato.trusting.entity.boss.goal.AerialDashGoal;
import com.welrato.trusting.entity.boss.goal.ElementalProjectileGoal;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.event.EssenceSiphonManager;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Elemental boss whose moves are counter-driven and advanced from tickBossCombat(). Most fields
 * are per-move timers and targets, reset to zero, null or -1 when the move ends.
 */
public class GalewraithEntity extends AbstractElementalBoss {
    /**
     * Used both for the base-class boss constructor and for the MAX_HEALTH attribute, so the two
     * stay equal.
     */
    private static final double BASE_HP = 220.0D;

    /**
     * Synced so clients can see whether the shield is up. It starts true (see defineSynchedData),
     * so the shield is active from spawn until something removes it.
     */
    private static final EntityDataAccessor<Boolean> DATA_WIND_SHIELD =
            SynchedEntityData.defineId(GalewraithEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Counts down after a piercing hit; on reaching zero the shield returns unless the boss is in
     * phase 3.
     */
    private int shieldBreakTicks = 0;
    private int vacuumCooldown = 115;
    private int vacuumWindup;
    private BlockPos vacuumCenter;
    /**
     * Anchor for the wind-form return. It is set to the spawn position on the first server tick if
     * not loaded from save, and the 64-block leash and the return destination are both measured
     * from it.
     */
    private Vec3 arenaCenter;
    /**
     * While true the boss is invisible, invulnerable, ignores gravity and collision, and flies
     * back to the arena each tick.
     */
    private boolean windFormRecovery;
    private boolean introDialogueShown = false; // prevents the intro dialogue from opening twice

    @Override
    public void markIntroDialogueShown() { this.introDialogueShown = true; }

    private int airSpecialCooldown = 130;
    private int airSpecialIndex;
    private int airHoldTicks;
    private UUID airHoldTarget;
    private int cycloneTicks;
    private UUID cycloneTarget;
    private Vec3 cyclonePosition;

    /**
     * Ticks until the next gale cast may start. It only counts down while no cast windup is
     * running.
     */
    private int galeKitCooldown = 80;
    private int galeKitIndex;
    private int galeCastWindup;
    /**
     * Move id (0 to 4) waiting to fire when galeCastWindup reaches zero, or -1 when no cast is
     * pending.
     */
    private int galeCastMove = -1;
    /**
     * A move queued to be cast right after the current cooldown, or -1 for none. The cyclone
     * queues the microburst (4) and the hold queues the blitz (3).
     */
    private int galeFollowup = -1;
    private UUID galeTargetId;
    private Vec3 galeCyclonePos;
    private int galeCycloneTicks;
    private UUID galeCycloneId;
    private int galeHoldTicks;
    private UUID galeHoldId;
    private int blitzWindup;
    private int blitzTicks;
    private Vec3 blitzDirection;
    private int blitzStages;

    /**
     * UUIDs already struck in the current blitz stage, so each entity takes at most one hit per
     * lunge. It is cleared at each stage start.
     */
    private final Set<UUID> blitzHits = new HashSet<>();
    private int microburstWarn;
    private Vec3 microburstPos;
    private UUID microburstId;

    /**
     * Centres of the active vacuum cyclones: one normally, up to two in a Tempest phase. The list
     * is rewritten in place as they drift and is emptied when they burst.
     */
    private final java.util.List<Vec3> galeCyclones = new java.util.ArrayList<>();

    public GalewraithEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level,
                Component.translatable("entity.ashes.galewraith"),
                BossEvent.BossBarColor.WHITE,
                BASE_HP);
    }

    /**
     * Attribute set for registering this entity type; health comes from BASE_HP so it matches the
     * boss bar maximum.
     */
    public static AttributeSupplier.Builder createBossAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HP)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75D)
                .add(Attributes.FOLLOW_RANGE, 44.0D);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Any damage is ignored during wind-form recovery. Void damage is matched by type and by
        // message id, and fall damage is also ignored, since tick() resets fallDistance every
        // server tick anyway.
        return windFormRecovery
                || source.is(DamageTypes.FELL_OUT_OF_WORLD)
                || "outOfWorld".equals(source.getMsgId())
                || source.is(DamageTypes.FALL)
                || super.isInvulnerableTo(source);
    }

    /**
     * Opts out of void defeat; dropping below the arena instead starts the wind-form return in
     * tick().
     */
    @Override
    protected boolean canTriggerVoidDefeat() {
        return false;
    }

    @Override
    protected void onBelowWorld() {
        // Void recovery is handled by the wind-form return in tick().
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The arena centre is written only once known; with no keys present,
        // readAdditionalSaveData leaves it null and tick() recaptures it from the current
        // position.
        if (arenaCenter != null) {
            tag.putDouble("WindArenaX", arenaCenter.x);
            tag.putDouble("WindArenaY", arenaCenter.y);
            tag.putDouble("WindArenaZ", arenaCenter.z);
        }
        tag.putBoolean("WindFormRecovery", windFormRecovery);
        tag.putBoolean("IntroDialogueShown", this.introDialogueShown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("WindArenaX")) {
            arenaCenter = new Vec3(tag.getDouble("WindArenaX"),
                    tag.getDouble("WindArenaY"),
                    tag.getDouble("WindArenaZ"));
        }
        windFormRecovery = tag.getBoolean("WindFormRecovery");
        this.introDialogueShown = tag.getBoolean("IntroDialogueShown");
        // Reapplies the same flags tick() sets on entering wind form, so a boss saved mid-return
        // resumes flying back instead of falling after a reload.
        if (windFormRecovery) {
            setInvisible(true);
            setInvulnerable(true);
            setNoGravity(true);
            noPhysics = true;
        }
    }

    /**
     * The wind-form check runs after super.tick() on the server. Once triggered, every later tick
     * moves the boss toward the arena and skips nothing else in this method.
     */
    @Override
    public void tick() {
        // Captured before super.tick() so the first tick already has an anchor; the client never
        // sets it.
        if (!level().isClientSide() && arenaCenter == null) arenaCenter = position();
        super.tick();
        if (level().isClientSide() || !(level() instanceof ServerLevel sl) || arenaCenter == null) return;
        // Cleared every server tick, so landing after a long drift or blitz never builds up fall
        // damage.
        fallDistance = 0f;

        // The leash is a 64-block sphere around the arena centre, compared squared (4096) to avoid
        // a square root.
        boolean outsideArena = position().distanceToSqr(arenaCenter) > 64.0D * 64.0D;
        boolean belowArena = getY() < arenaCenter.y - 5.0D;
        // Falling faster than 0.08 per tick with no motion-blocking block in the 3x3 columns up to
        // 9 layers below counts as dropping into the void, so recovery starts before the boss
        // actually leaves the arena bounds.
        boolean fallingOverVoid = getDeltaMovement().y < -0.08D && !hasSolidGroundWithin(sl, 8);
        // Entering wind form clears target, navigation, velocity and attack animation so no goal
        // or move keeps steering the boss. The guard stops this block from re-running each tick.
        if ((outsideArena || belowArena || fallingOverVoid) && !windFormRecovery) {
            windFormRecovery = true;
            setInvisible(true);
            setInvulnerable(true);
            setNoGravity(true);
            noPhysics = true;
            setDeltaMovement(Vec3.ZERO);
            getNavigation().stop();
            setTarget(null);
            setAttackState(ATTACK_IDLE);
            setAttackAnimTicks(0);
            sl.playSound(null, blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                    SoundSource.HOSTILE, 1.25F, 0.58F);
        }
        if (!windFormRecovery) return;

        // Destination is 3 blocks above the arena centre, so the boss reappears in the air and
        // descends under restored gravity.
        Vec3 destination = arenaCenter.add(0.0D, 3.0D, 0.0D);
        Vec3 toArena = destination.subtract(position());
        double dist = toArena.length();
        // Within 1.25 blocks the boss snaps onto the destination and all wind-form flags are
        // undone in reverse. This threshold is below the 1.55 step, so the approach cannot
        // overshoot and oscillate.
        if (dist <= 1.25D) {
            setPos(destination.x, destination.y, destination.z);
            setDeltaMovement(Vec3.ZERO);
            noPhysics = false;
            setNoGravity(false);
            setInvulnerable(false);
            setInvisible(false);
            windFormRecovery = false;
            sl.sendParticles(ParticleTypes.EXPLOSION, destination.x, destination.y, destination.z,
                    2, 0.4D, 0.4D, 0.4D, 0.04D);
            for (int i = 0; i < 40; i++) {
                double a = Math.PI * 2.0D * i / 40.0D;
                sl.sendParticles(ParticleTypes.GUST,
                        destination.x + Math.cos(a) * 2.2D, destination.y,
                        destination.z + Math.sin(a) * 2.2D, 1,
                        Math.cos(a) * 0.18D, 0.04D, Math.sin(a) * 0.18D, 0.02D);
            }
            sl.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.HOSTILE, 0.75F, 1.60F);
            return;
        }

        // Moves at most 1.55 blocks per tick straight toward the destination, or the whole
        // remaining distance if shorter. From 30 blocks away, 19 full steps leave 0.55 blocks, and
        // the 20th tick snaps into place.
        Vec3 step = toArena.scale(Math.min(1.0D, 1.55D / dist));
        setPos(position().add(step));
        setDeltaMovement(Vec3.ZERO);
        // Every second tick, three orbiting particle points at rising heights trace a small whirl
        // around the boss while it travels.
        if (tickCount % 2 == 0) {
            for (int i = 0; i < 3; i++) {
                double a = tickCount * 0.22D + i * Math.PI * 2.0D / 3.0D;
                double radius = 0.60D + i * 0.35D;
                double px = getX() + Math.cos(a) * radius;
                double pz = getZ() + Math.sin(a) * radius;
                sl.sendParticles(ParticleTypes.CLOUD, px, getY() + i * 0.55D, pz,
                        3, 0.12D, 0.20D, 0.12D, 0.025D);
                sl.sendParticles(ParticleTypes.GUST, px, getY() + i * 0.55D, pz,
                        1, -step.x, 0.03D, -step.z, 0.01D);
                sl.sendParticles(ParticleTypes.WHITE_ASH, px, getY() + i * 0.55D, pz,
                        2, 0.10D, 0.15D, 0.10D, 0.01D);
            }
        }
    }

    /**
     * Scans a 3x3 column block by block, starting at the block under the boss's feet and going
     * depth more layers down (depth 8 gives 9 layers, up to 81 lookups). It returns on the first
     * block that blocks motion.
     */
    private boolean hasSolidGroundWithin(ServerLevel sl, int depth) {
        BlockPos foot = blockPosition().below();
        for (int y = 0; y <= depth; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos c = foot.offset(dx, -y, dz);
                    if (sl.getBlockState(c).blocksMotion()) return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Ranged bolt goal. The supplier gives 36 in phase 3 and 48 otherwise. The fire callback
        // shoots two bolts split 10 degrees either side of the target in phase 3, and one straight
        // bolt before that.
        goalSelector.addGoal(1, new ElementalProjectileGoal(this, 38.0, 16,
                () -> getCurrentPhase() == BossPhase.PHASE_3 ? 36 : 48,
                ParticleTypes.CLOUD,
                (sl, target) -> {
                    if (getCurrentPhase() == BossPhase.PHASE_3) {
                        fireAirBolt(sl, target, -10.0F);
                        fireAirBolt(sl, target, 10.0F);
                    } else fireAirBolt(sl, target, 0.0F);
                }));
        // Dash goal, whose predicate is true only in phase 3. Its callback fires one straight air
        // bolt through fireAirVolleyOnDash.
        goalSelector.addGoal(1, new AerialDashGoal(this, 6.0, 16, () -> 55, 1.3, 0.35,
                ParticleTypes.CLOUD,
                b -> b.getCurrentPhase() == BossPhase.PHASE_3,
                this::fireAirVolleyOnDash));
    }

    /**
     * Adapter matching the dash goal's callback shape; it always fires a single bolt with no yaw
     * offset.
     */
    private void fireAirVolleyOnDash(ServerLevel sl, LivingEntity target) {
        fireAirBolt(sl, target, 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to true, so a freshly spawned boss is shielded from its first tick.
        builder.define(DATA_WIND_SHIELD, true);
    }

    public boolean hasWindShield() { return entityData.get(DATA_WIND_SHIELD); }
    public void setWindShield(boolean on) { entityData.set(DATA_WIND_SHIELD, on); }

    /**
     * An arena reset drops the shield and cancels any pending regrowth timer, so the boss does not
     * reshield on its own until phase 2 turns it back on.
     */
    @Override
    protected void onArenaReset(ServerLevel level) {
        setWindShield(false);
        shieldBreakTicks = 0;
    }

    // ── Dialogue entry point ─────────────────────────────────────────────────
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the server main-hand interaction counts, so one right-click cannot open the
        // dialogue twice through both hands.
        if (!level().isClientSide() && hand == InteractionHand.MAIN_HAND
                && player instanceof ServerPlayer sp) {
            if (isStoryBoss() && !this.introDialogueShown) {
                // First interaction — show intro dialogue
                this.introDialogueShown = true;
                lockPreFightDialogue();
                DialogueRegistry.openDialogue(sp, "galewraith_intro");
            }
        }
        // Reports success on both sides whether or not a dialogue opened, so the click is always
        // consumed.
        return InteractionResult.sidedSuccess(level().isClientSide());
    }


    @Override
    protected Component getBossIntroSubtitle() {
        return Component.translatable("title.ashes.boss.galewraith");
    }

    @Override
    public boolean isIntroHidden() {
        // Hidden during the converging-spiral part of the intro, matching the 12-tick burst
        // threshold in tickIntroSequence, so the boss becomes visible at the wind burst.
        return getIntroTicks() > 12;
    }

    @Override
    protected void onIntroStarted(ServerLevel level, Vec3 targetPos) {
        // Galewraith hovers above the arena, dramatic wind-burst entrance
        setNoGravity(true);
        noPhysics = true;
        // Starts 3.5 blocks above the intro target, the same hover height the descent in
        // tickIntroSequence begins from. Gravity and collision are off so the hover holds.
        moveTo(targetPos.x, targetPos.y + 3.5, targetPos.z, getYRot(), 0.0F);
        level.playSound(null, BlockPos.containing(targetPos), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.HOSTILE, 1.30F, 0.65F);
    }

    @Override
    protected void tickIntroSequence(ServerLevel level, int ticksRemaining) {
        // Falls back to the current position when no intro target was set, so the effects stay
        // centred on the boss.
        Vec3 base = introTargetPos != null ? introTargetPos : position();
        Vec3 center = base.add(0.0D, 3.0D, 0.0D);

        // Three stages keyed on ticks remaining: a converging spiral above 12, a single burst at
        // exactly 12, and a descent from 11 down to 1.
        if (ticksRemaining > 12) {
            // Wind spirals converging inward
            // The spiral radius shrinks to zero at the burst. With 45 ticks remaining it is 33 x
            // 0.42 = 13.86 blocks, and the phase angle is 0 at that point.
            double radius = (ticksRemaining - 12) * 0.42D;
            double phase  = (45 - ticksRemaining) * 0.48D;

            for (int arm = 0; arm < 4; arm++) {
                double ang = phase + arm * Math.PI / 2.0D;
                double px  = center.x + Math.cos(ang) * radius;
                double pz  = center.z + Math.sin(ang) * radius;
                level.sendParticles(ParticleTypes.CLOUD, px, center.y, pz, 3, 0.15D, 0.20D, 0.15D, 0.03D);
                level.sendParticles(ParticleTypes.END_ROD, px, center.y, pz, 2, 0.10D, 0.15D, 0.10D, 0.02D);
                if (ticksRemaining % 3 == 0) {
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK, px, center.y, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }

        } else if (ticksRemaining == 12) {
            // Wind burst — the wind fully materializes
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0, 0, 0, 0);
            // Burst ring of 32 evenly spaced points; the END_ROD particles at radius 4 get an
            // outward velocity, and the clouds sit at radius 3.
            for (int i = 0; i < 32; i++) {
                double ang = Math.PI * 2.0D * i / 32.0D;
                level.sendParticles(ParticleTypes.END_ROD,
                        center.x + Math.cos(ang) * 4.0D, center.y, center.z + Math.sin(ang) * 4.0D,
                        1, Math.cos(ang) * 0.18D, 0.02D, Math.sin(ang) * 0.18D, 0.06D);
                level.sendParticles(ParticleTypes.CLOUD,
                        center.x + Math.cos(ang) * 3.0D, center.y, center.z + Math.sin(ang) * 3.0D,
                        2, 0.15D, 0.10D, 0.15D, 0.05D);
            }
            level.playSound(null, BlockPos.containing(center), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                    SoundSource.HOSTILE, 1.50F, 0.55F);
            level.playSound(null, BlockPos.containing(center), SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.HOSTILE, 1.10F, 1.25F);
            ElementAbilityHandler.sendProximityCameraShake(level, center, 28.0D, 3.2F, 12);

        } else if (ticksRemaining >= 1) {
            // Descent from the hover height toward the ground
            double groundY = base.y;
            double hoverY  = base.y + 3.5D;
            // Linear descent: at t ticks remaining the boss is t/12 of the 3.5-block hover height
            // up, so t = 6 gives 1.75 blocks and t = 1 gives about 0.29, on the base's x and z.
            double curY    = groundY + ticksRemaining / 12.0D * (hoverY - groundY);
            setPos(base.x, curY, base.z);
        }
    }

    /**
     * Opens the intro dialogue if a story boss is engaged by a player before anyone interacted
     * with it. The engage line is then held back and sent by onPreFightDialogueClosed; in all
     * other cases it is broadcast at once.
     */
    @Override
    protected void onFirstEngaged(ServerLevel level, LivingEntity target) {
        // A story boss whose intro dialogue hasn't been shown yet opens it for the engaging player.
        if (isStoryBoss() && !this.introDialogueShown) {
            if (target instanceof ServerPlayer tsp) {
                this.introDialogueShown = true;
                lockPreFightDialogue();
                DialogueRegistry.openDialogue(tsp, "galewraith_intro");
            } else {
                broadcastToArena(level, "boss.ashes.speaker.galewraith", "boss.ashes.galewraith.engage");
            }
        } else {
            broadcastToArena(level, "boss.ashes.speaker.galewraith", "boss.ashes.galewraith.engage");
        }
    }

    /**
     * Sends the engage line that onFirstEngaged skipped while the intro dialogue was open.
     */
    @Override
    protected void onPreFightDialogueClosed() {
        if (level() instanceof ServerLevel sl)
            broadcastToArena(sl, "boss.ashes.speaker.galewraith", "boss.ashes.galewraith.engage");
    }

    /**
     * Phase 2 turns the wind shield back on in addition to its line, which matters after an arena
     * reset turned it off. Phase 3 only speaks; tickBossCombat then stops the shield from
     * regrowing.
     */
    @Override
    protected void onEnterPhase(ServerLevel level, BossPhase phase) {
        if (phase == BossPhase.PHASE_2) {
            broadcastToArena(level, "boss.ashes.speaker.galewraith", "boss.ashes.galewraith.phase2");
            setWindShield(true);
        } else if (phase == BossPhase.PHASE_3) {
            broadcastToArena(level, "boss.ashes.speaker.galewraith", "boss.ashes.galewraith.phase3");
        }
    }

    @Override
    protected void tickAmbientAura(ServerLevel level) {
        if (tickCount % 3 == 0) {
            level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1.3D, getZ(),
                    2, 0.45D, 0.55D, 0.45D, 0.02D);
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.2D, getZ(),
                    2, 0.45D, 0.5D, 0.45D, 0.02D);
            level.sendParticles(ParticleTypes.WHITE_ASH, getX(), getY() + 1.5D, getZ(),
                    2, 0.5D, 0.6D, 0.5D, 0.01D);
        }
        // The Tempest ring has 7 cloud points orbiting at radius 1.55 with a bobbing height, plus
        // END_ROD points on the even indices (0, 2, 4, 6) at radius 1.2.
        if (isTempest() && tickCount % 2 == 0) {
            double ang = tickCount * 0.18D;
            for (int i = 0; i < 7; i++) {
                double a = ang + i * Math.PI * 2.0D / 7.0D;
                level.sendParticles(ParticleTypes.CLOUD,
                        getX() + Math.cos(a) * 1.55D,
                        getY() + 1.0D + Math.sin(a * 2.0D) * 0.35D,
                        getZ() + Math.sin(a) * 1.55D,
                        1, -Math.sin(a) * 0.09D, 0.03D, Math.cos(a) * 0.09D, 0.01D);
                if (i % 2 == 0) {
                    level.sendParticles(ParticleTypes.END_ROD,
                            getX() + Math.cos(a) * 1.2D, getY() + 1.2D,
                            getZ() + Math.sin(a) * 1.2D, 1, 0.0D, 0.01D, 0.0D, 0.01D);
                }
            }
        }
        if (tickCount % 55 == 0) {
            level.playSound(null, blockPosition(), SoundEvents.PHANTOM_AMBIENT,
                    SoundSource.HOSTILE, 0.75F, 0.60F);
        }
    }

    @Override
    protected void tickBossCombat(ServerLevel level, LivingEntity target) {
        // The attack kit runs first, so a blitz teleport this tick is applied before the
        // fall-speed cap below.
        tickGaleKit(level, target);
        // Caps falling speed at 0.05 per tick while airborne, giving the boss a slow glide rather
        // than a drop. Horizontal velocity is kept.
        if (!onGround() && getDeltaMovement().y < -0.1D) {
            setDeltaMovement(getDeltaMovement().x, -0.05D, getDeltaMovement().z);
        }

        // The regrowth timer only counts down while combat ticks run. In phase 3 it still runs
        // out, but the shield stays down.
        if (shieldBreakTicks > 0) {
            shieldBreakTicks--;
            if (shieldBreakTicks == 0 && currentPhase != BossPhase.PHASE_3) {
                setWindShield(true);
            }
        }

        // Every 6th tick, a cloud puff shows the shield is active.
        if (hasWindShield() && tickCount % 6 == 0) {
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.1D, getZ(),
                    3, 0.7D, 0.6D, 0.7D, 0.02D);
        }
    }

    private void performAirSpecial(ServerLevel level, LivingEntity target, int special) {
        switch (special) {
            case 0 -> {
                cyclonePosition = position();
                cycloneTarget = target instanceof ServerPlayer sp ? sp.getUUID() : null;
                cycloneTicks = 34;
                level.playSound(null, target.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 0.9F, 0.7F);
            }
            case 1 -> {
                if (target instanceof ServerPlayer sp) {
                    airHoldTarget = sp.getUUID();
                    airHoldTicks = 28;
                    level.sendParticles(ParticleTypes.CLOUD, sp.getX(), sp.getY() + 0.9D, sp.getZ(), 34, 0.45D, 0.75D, 0.45D, 0.025D);
                    level.playSound(null, sp.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 0.75F, 1.30F);
                }
            }
            default -> {
                Vec3 aim = target.position().add(0.0D, 0.8D, 0.0D).subtract(getEyePosition()).normalize();
                for (int i = -1; i <= 1; i++) {
                    Vec3 dir = aim.yRot(i * 0.17F);
                    ElementProjectileEntity shard = ElementProjectileEntity.create(level, this, ElementType.AIR);
                    shard.shoot(dir.x, dir.y, dir.z, 1.9F, 0.10F);
                    level.addFreshEntity(shard);
                }
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getEyeY(), getZ(), 14, 0.5D, 0.35D, 0.5D, 0.0D);
                level.playSound(null, blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.HOSTILE, 1.0F, 1.35F);
            }
        }
    }

    private void tickPullingCyclone(ServerLevel level) {
        if (cycloneTicks <= 0 || cyclonePosition == null) return;
        ServerPlayer target = cycloneTarget == null || level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(cycloneTarget);
        if (target == null || !target.isAlive() || target.level() != level) {
            cycloneTicks = 0;
            cyclonePosition = null;
            cycloneTarget = null;
            return;
        }
        Vec3 pull = target.position().add(0.0D, 0.6D, 0.0D).subtract(cyclonePosition);
        if (pull.lengthSqr() > 0.01D) cyclonePosition = cyclonePosition.add(pull.normalize().scale(Math.min(0.32D, pull.length())));
        for (int i = 0; i < 20; i++) {
            double a = i * Math.PI / 10.0D + tickCount * 0.20D;
            double radius = 2.2D + (i % 3) * 0.35D;
            level.sendParticles(ParticleTypes.CLOUD,
                    cyclonePosition.x + Math.cos(a) * radius, cyclonePosition.y + 0.35D + (i % 4) * 0.25D,
                    cyclonePosition.z + Math.sin(a) * radius, 1, -Math.cos(a) * 0.12D, 0.05D, -Math.sin(a) * 0.12D, 0.02D);
        }
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(BlockPos.containing(cyclonePosition)).inflate(2.8D, 2.0D, 2.8D),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            Vec3 toCenter = cyclonePosition.subtract(entity.position()).normalize().scale(0.12D);
            entity.push(toCenter.x, 0.025D, toCenter.z);
            entity.hurtMarked = true;
        }
        cycloneTicks--;
        if (cycloneTicks == 0) {
            // Fling the player outward and upward at the end of the pull
            Vec3 outward = target.position().subtract(position()).normalize().scale(1.0D);
            target.push(outward.x, 0.38D, outward.z);
            target.hurtMarked = true;
            cyclonePosition = null;
            cycloneTarget = null;
        }
    }

    private void tickAirHold(ServerLevel level) {
        if (airHoldTicks <= 0 || airHoldTarget == null) return;
        ServerPlayer player = level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(airHoldTarget);
        if (player == null || !player.isAlive() || player.level() != level || distanceToSqr(player) > 18.0D * 18.0D) {
            airHoldTicks = 0;
            airHoldTarget = null;
            return;
        }

        Vec3 pull = position().add(0.0D, 1.1D, 0.0D).subtract(player.position()).normalize().scale(0.22D);
        player.setDeltaMovement(pull.x, 0.04D, pull.z);
        player.hurtMarked = true;
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.9D, player.getZ(), 4, 0.22D, 0.25D, 0.22D, 0.018D);
        airHoldTicks--;
        if (airHoldTicks == 0) {
            Vec3 out = player.position().subtract(position()).normalize().scale(1.35D);
            player.setDeltaMovement(out.x, 0.45D, out.z);
            player.hurtMarked = true;
            player.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 4.0F);
            airHoldTarget = null;
        } else if (airHoldTicks % 10 == 0) {
            player.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 1.0F);
        }
    }

    private void resolveVacuumImplosion(ServerLevel level) {
        if (vacuumCenter == null) return;
        Vec3 center = Vec3.atCenterOf(vacuumCenter);
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 45, 1.0D, 0.6D, 1.0D, 0.12D);
        level.playSound(null, vacuumCenter, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.0F, 1.40F);

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(vacuumCenter).inflate(10.0D, 8.0D, 10.0D),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            Vec3 toCenter = center.subtract(entity.position()).normalize().scale(1.15D);
            entity.push(toCenter.x, Math.max(0.12D, toCenter.y + 0.22D), toCenter.z);
            entity.hurtMarked = true;
            entity.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 11.0F);
        }

        vacuumCooldown = getCurrentPhase() == BossPhase.PHASE_3 ? 92 : 135;
        vacuumCenter = null;
        setAttackState(ATTACK_IDLE);
        setAttackAnimTicks(0);
    }

    /**
     * Relies on BossPhase declaration order: any phase declared at or after PHASE_2 counts as
     * Tempest.
     */
    private boolean isTempest() {
        return getCurrentPhase().ordinal() >= BossPhase.PHASE_2.ordinal();
    }

    /**
     * Cooldown after casting crescent, blitz or microburst from the rotation: 78 ticks in Tempest,
     * 104 otherwise.
     */
    private int galeCadence() {
        return isTempest() ? 78 : 104;
    }

    /**
     * Scheduler for the five gale moves. The four tick methods run first every call, so cyclones,
     * holds, dashes and microbursts started earlier keep running during a new windup or cooldown.
     * Then one of three things happens: windup, cooldown, or starting the next cast.
     */
    private void tickGaleKit(ServerLevel level, LivingEntity target) {
        tickVacuumCyclone(level);
        tickVacuumHold(level);
        tickBlitzDash(level);
        tickMicroburst(level);

        // While a windup runs the cooldown is frozen, and the move fires at whatever target is
        // passed on the tick the windup reaches zero.
        if (galeCastWindup > 0) {
            galeCastWindup--;
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * 2.0D * i / 8.0D + galeCastWindup * 0.30D;
                level.sendParticles(ParticleTypes.CLOUD, getX() + Math.cos(a) * 1.1D, getY() + 1.0D,
                        getZ() + Math.sin(a) * 1.1D, 1, -Math.cos(a) * 0.12D, 0.03D, -Math.sin(a) * 0.12D, 0.01D);
            }
            if (galeCastWindup == 0) {
                launchGaleMove(level, target, galeCastMove);
                galeCastMove = -1;
                setAttackState(ATTACK_IDLE);
                setAttackAnimTicks(0);
            }
            return;
        }

        // The cooldown set at cast start therefore only begins after the windup: the cyclone takes
        // 12 windup ticks, then 36 cooldown ticks.
        if (galeKitCooldown > 0) {
            galeKitCooldown--;
            return;
        }

        // A queued follow-up takes priority over the rotation and leaves galeKitIndex unchanged,
        // with a short 18-tick cooldown after its cast.
        if (galeFollowup >= 0) {
            int follow = galeFollowup;
            galeFollowup = -1;
            startGaleCast(level, target, follow);
            galeKitCooldown = 18;
            return;
        }

        // Fixed rotation through moves 0 to 4. Example full cycle: cyclone then follow-up
        // microburst, hold then follow-up blitz, crescent, blitz, microburst, and back to cyclone.
        int selected = galeKitIndex % 5;
        galeKitIndex++;
        startGaleCast(level, target, selected);
        // The cyclone and hold get a short 36-tick cooldown because their follow-up is cast right
        // after it.
        galeKitCooldown = selected == 0 || selected == 1 ? 36 : galeCadence();
    }

    /**
     * Records the pending move and starts its windup animation; launchGaleMove fires it later from
     * tickGaleKit.
     */
    private void startGaleCast(ServerLevel level, LivingEntity target, int selected) {
        galeCastMove = selected;
        // The blitz winds up in 8 ticks; every other move takes 12.
        galeCastWindup = selected == 3 ? 8 : 12;
        galeTargetId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        setAttackState(selected == 3 ? ATTACK_WINDUP_DASH : ATTACK_WINDUP_RANGED);
        setAttackAnimTicks(galeCastWindup);
        level.playSound(null, blockPosition(), selected == 3 ? SoundEvents.BREEZE_SLIDE : SoundEvents.BREEZE_CHARGE,
                SoundSource.HOSTILE, 1.0F, 0.85F);
    }

    private void launchGaleMove(ServerLevel level, LivingEntity target, int selected) {
        switch (selected) {
            case 0 -> startVacuumCyclone(level, target);
            case 1 -> startVacuumHold(level, target);
            case 2 -> crescentBarrage(level, target);
            case 3 -> startBlitz(level, target);
            // Any id other than 0 to 3, including 4, starts the microburst.
            default -> startMicroburst(level, target);
        }
    }

    // ── Vacuum Cyclone ────────────────────────────────────────────────────
    // A grounded cyclone spawns ahead of the boss (plus a flank one in a
    // Tempest phase), drifts toward the target while pulling nearby
    // entities in, then bursts outward when it expires.
    private void startVacuumCyclone(ServerLevel level, LivingEntity target) {
        // Clears leftovers from any earlier cyclone so only this cast's cyclones tick.
        galeCyclones.clear();
        Vec3 toward = target.position().subtract(position());
        Vec3 forward = new Vec3(toward.x, 0, toward.z);
        // If the target is straight above or below, the horizontal direction is near zero and
        // cannot be normalised, so +Z is used instead.
        if (forward.lengthSqr() < 1.0E-4) forward = new Vec3(0, 0, 1);
        forward = forward.normalize();

        // The primary cyclone sits 3.5 blocks ahead on ground found within 8 blocks, one block
        // above the surface. If no ground is found it is not added, and with an empty list
        // tickVacuumCyclone does nothing.
        BlockPos primary = findGroundedSurface(level, BlockPos.containing(position().add(forward.scale(3.5D))), 8);
        if (primary != null) galeCyclones.add(Vec3.atCenterOf(primary.above()));
        // Tempest adds a flank cyclone 3.5 blocks along the horizontal perpendicular (-z, 0, x) of
        // the forward direction.
        if (isTempest()) {
            Vec3 side = new Vec3(-forward.z, 0, forward.x).scale(3.5D);
            BlockPos secondary = findGroundedSurface(level, BlockPos.containing(position().add(side)), 8);
            if (secondary != null) galeCyclones.add(Vec3.atCenterOf(secondary.above()));
        }
        // Lasts 90 ticks. Only a player target is followed; for other targets the id is null and
        // the cyclones stay put.
        galeCycloneTicks = 90;
        galeCycloneId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        // Queues the microburst as the follow-up whether or not any cyclone was placed.
        galeFollowup = 4;
        level.playSound(null, blockPosition(), SoundEvents.BREEZE_WHIRL, SoundSource.HOSTILE, 1.4F, 0.80F);
    }

    /**
     * Each tick, each cyclone drifts toward the tracked player, re-grounds every 4th tick, and
     * pulls nearby living entities inward and up. All cyclones burst together when the shared
     * counter hits zero.
     */
    private void tickVacuumCyclone(ServerLevel level) {
        // Decremented before the effects, so the values seen below run from 89 down to 0.
        if (galeCycloneTicks <= 0 || galeCyclones.isEmpty()) return;
        galeCycloneTicks--;
        ServerPlayer player = galeCycloneId == null || level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(galeCycloneId);
        for (int ci = 0; ci < galeCyclones.size(); ci++) {
            Vec3 center = galeCyclones.get(ci);
            if (player != null && player.isAlive()) {
                Vec3 drift = new Vec3(player.getX() - center.x, 0.0D, player.getZ() - center.z);
                // Drifts 0.055 blocks per tick horizontally once more than 0.2 blocks away (0.04
                // squared), up to about 4.95 blocks over the full 90 ticks.
                if (drift.lengthSqr() > 0.04D) center = center.add(drift.normalize().scale(0.055D));
            }
            // Every 4th tick the cyclone snaps to one block above ground found within 6 blocks,
            // following slopes. Without ground it keeps its height.
            if (tickCount % 4 == 0) {
                BlockPos ground = findGroundedSurface(level, BlockPos.containing(center), 6);
                if (ground != null) center = new Vec3(center.x, ground.getY() + 1.0D, center.z);
            }
            galeCyclones.set(ci, center);
            for (int i = 0; i < 26; i++) {
                double a = i * Math.PI / 13.0D + tickCount * 0.28D;
                double r = 0.55D + (i % 6) * 0.36D;
                double y = (i % 9) * 0.85D;
                double px = center.x + Math.cos(a) * r;
                double pz = center.z + Math.sin(a) * r;
                level.sendParticles(ParticleTypes.CLOUD, px, center.y + y, pz, 1,
                        -Math.sin(a) * 0.22D, 0.09D, Math.cos(a) * 0.22D, 0.02D);
                if (i % 4 == 0) level.sendParticles(ParticleTypes.WHITE_ASH, px, center.y + y, pz, 1, 0.02D, 0.05D, 0.02D, 0.01D);
                if (i % 6 == 0) level.sendParticles(ParticleTypes.SWEEP_ATTACK, px, center.y + y, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            // The pull box reaches 4.2 blocks sideways and 7 up and down from the cyclone's block.
            // An entity inside two overlapping cyclones gets pushed by both.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(BlockPos.containing(center)).inflate(4.2D, 7.0D, 4.2D),
                    e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
                Vec3 toCenter = center.subtract(entity.position()).normalize().scale(0.22D);
                entity.push(toCenter.x, 0.14D, toCenter.z);
                entity.hurtMarked = true;
                // Damage lands when the counter is a multiple of 12: at 84, 72, 60, 48, 36, 24, 12
                // and 0. That is 8 hits of 3 for an entity that stays inside the whole time,
                // before the 7-damage burst.
                if (galeCycloneTicks % 12 == 0) entity.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 3.0F);
            }
        }
        // On expiry, every cyclone throws entities within a slightly wider box (5 sideways)
        // outward at 1.35 and upward at 0.65.
        if (galeCycloneTicks == 0) {
            for (Vec3 center : galeCyclones) {
                level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 2.0D, center.z, 2, 0.6D, 0.6D, 0.6D, 0.05D);
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(BlockPos.containing(center)).inflate(5.0D, 7.0D, 5.0D),
                        e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
                    Vec3 out = entity.position().subtract(center).normalize().scale(1.35D);
                    entity.push(out.x, 0.65D, out.z);
                    entity.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 7.0F);
                    entity.hurtMarked = true;
                }
                level.playSound(null, BlockPos.containing(center), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1.2F, 0.70F);
            }
            galeCyclones.clear();
            galeCycloneId = null;
        }
    }
    // ── Vacuum Hold ─────────────────────────────────────────────────────────
    private void startVacuumHold(ServerLevel level, LivingEntity target) {
        // Only a player target can be held; otherwise the id is null and tickVacuumHold does
        // nothing for this cast. The blitz is still queued as the follow-up.
        galeHoldId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        galeHoldTicks = 44;
        galeFollowup = 3;
        level.playSound(null, target.blockPosition(), SoundEvents.BREEZE_CHARGE, SoundSource.HOSTILE, 1.2F, 0.80F);
    }

    /**
     * The 44-tick counter is decremented before checks, giving charge from 43 to 33, pull from 32
     * to 7, and release at exactly 6. Ticks 5 to 1 do nothing, and the id clears at 0.
     */
    private void tickVacuumHold(ServerLevel level) {
        if (galeHoldTicks <= 0 || galeHoldId == null) return;
        ServerPlayer player = level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(galeHoldId);
        if (player == null || !player.isAlive() || player.level() != level) { galeHoldTicks = 0; galeHoldId = null; return; }
        // The hold is dropped at once if the player leaves, dies or changes level.
        galeHoldTicks--;
        Vec3 c = player.position().add(0.0D, 1.0D, 0.0D);
        // CHARGE PHASE — ring of cloud particles closing in.
        if (galeHoldTicks > 32) {
            for (int i = 0; i < 16; i++) {
                double a = Math.PI * 2.0D * i / 16.0D;
                level.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * 2.6D, c.y, c.z + Math.sin(a) * 2.6D, 1, -Math.cos(a) * 0.35D, 0.02D, -Math.sin(a) * 0.35D, 0.02D);
            }
            return;
        }
        // PULL PHASE — target dragged toward the boss, air supply drained.
        if (galeHoldTicks > 6) {
            // Overwrites the player's velocity (not added) with a 0.18-block step toward a point
            // 1.2 above the boss, so the player cannot move against it during the pull.
            Vec3 pull = position().add(0, 1.2D, 0).subtract(player.position()).normalize().scale(0.18D);
            player.setDeltaMovement(pull.x, pull.y, pull.z);
            player.hurtMarked = true;
            for (int i = 0; i < 18; i++) {
                double a = Math.PI * 2.0D * i / 18.0D + galeHoldTicks * 0.2D;
                level.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * 1.5D, c.y + Math.sin(a * 1.3D) * 1.1D, c.z + Math.sin(a) * 1.5D, 1, 0.02D, 0.02D, 0.02D, 0.01D);
            }
            // Fires at counter 30, 20 and 10: three hits of 2.5. Each also removes 30 air supply,
            // floored at -20.
            if (galeHoldTicks % 10 == 0) { player.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 2.5F); player.setAirSupply(Math.max(-20, player.getAirSupply() - 30)); }
            return;
        }
        // RELEASE — outward gale blast.
        if (galeHoldTicks == 6) {
            // The release sends the player away from the boss, adding 1.5 horizontal and 0.5
            // upward to current motion, with 6 damage.
            Vec3 away = player.position().subtract(position()).normalize().scale(1.5D);
            player.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 6.0F);
            player.push(away.x, 0.50D, away.z);
            player.hurtMarked = true;
            level.sendParticles(ParticleTypes.GUST, c.x, c.y, c.z, 40, 1.4D, 1.0D, 1.4D, 0.12D);
            level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1.3F, 0.9F);
        }
        if (galeHoldTicks == 0) galeHoldId = null;
    }
    // ── Crescent Barrage ────────────────────────────────────────────────────
    private void crescentBarrage(ServerLevel level, LivingEntity target) {
        // FAN SPREAD: 3 blades, 5 in a Tempest phase, aimed ahead of the
        // target's motion with alternating pitch offsets.
        int count = isTempest() ? 5 : 3;
        // Spreads blades symmetrically around the aim line. With 3 blades the yaw offsets are -13,
        // 0 and 13 degrees; with 5 they are -18, -9, 0, 9 and 18.
        for (int i = 0; i < count; i++) {
            float yawOffset = (i - (count - 1) / 2f) * (isTempest() ? 9f : 13f);
            // Pitch cycles 0, -7 and 7 degrees by index, so 5 blades get 0, -7, 7, 0, -7.
            float pitchOffset = switch (i % 3) { case 0 -> 0f; case 1 -> -7f; default -> 7f; };
            ElementProjectileEntity cut = ElementProjectileEntity.create(level, this, ElementType.AIR);
            // Tagged with the same persistent-data key as the bolts from fireAirBolt.
            cut.getPersistentData().putBoolean("GalewraithCyclone", true);
            // Aims at the target's mid-height, led by 3 ticks of its current velocity so moving
            // targets walk into the fan.
            Vec3 dir = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).add(target.getDeltaMovement().scale(3.0D)).subtract(getEyePosition()).normalize();
            dir = dir.yRot((float)Math.toRadians(yawOffset));
            double pitch = Math.toRadians(pitchOffset);
            // Tilts by adding the sine of the pitch to the y component and renormalising, which
            // closely approximates a pitch rotation for these small angles.
            dir = new Vec3(dir.x, dir.y + Math.sin(pitch), dir.z).normalize();
            cut.shoot(dir.x, dir.y, dir.z, 2.05F, 0.08F);
            level.addFreshEntity(cut);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getEyeY(), getZ(), 18, 0.6D, 0.4D, 0.6D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, getX(), getEyeY(), getZ(), 10, 0.5D, 0.35D, 0.5D, 0.05D);
        level.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.3F, 1.25F);
        level.playSound(null, blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.HOSTILE, 1.2F, 1.20F);
    }
    // ── Gusting Blitz ───────────────────────────────────────────────────────
    private void startBlitz(ServerLevel level, LivingEntity target) {
        // A dash-specific 8-tick windup follows the 8-tick cast windup, so the first lunge starts
        // about 16 ticks after the cast begins.
        blitzWindup = 8;
        blitzTicks = 0;
        blitzStages = isTempest() ? 3 : 2; // Tempest: a 3-strike chain of re-lunges
        blitzHits.clear();
        blitzDirection = target.position().add(0.0D, 0.8D, 0.0D).subtract(getEyePosition()).normalize();
        level.playSound(null, blockPosition(), SoundEvents.BREEZE_SLIDE, SoundSource.HOSTILE, 1.4F, 1.10F);
    }

    /**
     * Alternates between a windup, which only shows particles, and a 6-tick lunge. After each
     * lunge one stage is used up, and if any remain a new direction and a 4-tick windup are set.
     */
    private void tickBlitzDash(ServerLevel level) {
        // The windup branch returns on every tick, including the one that arms blitzTicks, so
        // movement starts on the following tick.
        if (blitzWindup > 0) {
            blitzWindup--;
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1, getZ(), 12, 0.7D, 0.5D, 0.7D, 0.04D);
            if (blitzWindup == 0) {
                blitzTicks = 6;
                level.playSound(null, blockPosition(), SoundEvents.BREEZE_SLIDE, SoundSource.HOSTILE, 1.4F, 1.35F);
            }
            return;
        }
        // A null direction means no lunge is running.
        if (blitzTicks <= 0 || blitzDirection == null) return;
        blitzTicks--;
        // Teleport forward along the dash direction each tick.
        Vec3 next = position().add(blitzDirection.scale(1.15D));
        // 1.15 blocks per tick for 6 ticks covers 6.9 blocks per stage along the full 3D
        // direction, including its vertical part.
        teleportTo(next.x, next.y, next.z);
        fallDistance = 0f;
        for (int i = 0; i < 16; i++) {
            double a = Math.PI * 2.0D * i / 16.0D;
            level.sendParticles(ParticleTypes.CLOUD, getX() + Math.cos(a) * 0.7D, getY() + 1.0D, getZ() + Math.sin(a) * 0.7D, 1, 0.04D, 0.04D, 0.04D, 0.02D);
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.7D + i * 0.07D, getZ(), 1, -blitzDirection.x * 0.15D, 0.03D, -blitzDirection.z * 0.15D, 0.02D);
        }
        // The hit box is the boss's own box grown by 1.7 in every direction.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.7D), e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            // Set.add returns false for an entity already hit this stage, skipping its damage and
            // knockback.
            if (!blitzHits.add(entity.getUUID())) continue;
            entity.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 7.0F);
            entity.push(blitzDirection.x * 0.80D, 0.22D, blitzDirection.z * 0.80D);
            entity.hurtMarked = true;
        }
        // End of a lunge. Clearing the direction stops further movement until the next stage sets
        // one.
        if (blitzTicks == 0) {
            // Stage landed — wind puff at the end of the lunge.
            level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, getX(), getY() + 1.0D, getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 1.0D, getZ(), 10, 0.5D, 0.4D, 0.5D, 0.0D);
            blitzDirection = null;
            blitzStages--;
            // The next stage turns horizontally to (-z, x) of the line to the current target, with
            // a small 0.12 lift. With no target that line defaults to +Z, giving roughly (-1,
            // 0.12, 0).
            if (blitzStages > 0) {
                // Next stage lunges sideways across the line to the current
                // target after a short re-wind-up.
                LivingEntity tracked = getTarget();
                Vec3 toTarget = tracked != null
                        ? tracked.position().add(0.0D, 0.8D, 0.0D).subtract(getEyePosition()).normalize()
                        : new Vec3(0, 0, 1);
                blitzDirection = new Vec3(-toTarget.z, 0.12D, toTarget.x).normalize();
                blitzWindup = 4;
                blitzHits.clear();
            }
        }
    }
    // ── Pressure Microburst ─────────────────────────────────────────────────
    private void startMicroburst(ServerLevel level, LivingEntity target) {
        // The marker starts on the target. Only a player target is tracked afterwards; any other
        // target leaves it fixed here.
        microburstPos = target.position();
        microburstId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        // 14 warning ticks; tickMicroburst decrements before use, so the drop fires when the
        // counter reaches 0.
        microburstWarn = 14;
        level.playSound(null, target.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1.3F, 0.85F);
    }

    /**
     * Draws a marker ring 12 blocks above the strike point each warning tick, then on the final
     * tick drops a damaging column and shows a ground ring.
     */
    private void tickMicroburst(ServerLevel level) {
        if (microburstWarn <= 0 || microburstPos == null) return;
        // HOMING TELEGRAPH: the warning marker follows the player's position
        // for most of its wind-up, then locks in place for its last ticks.
        ServerPlayer target = microburstId == null || level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(microburstId);
        // Decremented before the tracking check, so the marker follows the player while the
        // counter is 13 to 3 and is locked for the last three values (2, 1 and the strike at 0).
        microburstWarn--;
        if (target != null && target.isAlive() && target.level() == level && microburstWarn > 2) {
            microburstPos = target.position();
        }
        // The marker ring has radius 1.9 and its particles move downward, hinting at the drop
        // point.
        double topY = microburstPos.y + 12.0D;
        for (int i = 0; i < 16; i++) {
            double a = Math.PI * 2.0D * i / 16.0D;
            level.sendParticles(ParticleTypes.CLOUD, microburstPos.x + Math.cos(a) * 1.9D, topY, microburstPos.z + Math.sin(a) * 1.9D, 1, 0.0D, -0.35D, 0.0D, 0.05D);
        }
        // Only the tick where the counter reaches 0 goes on to the strike.
        if (microburstWarn > 0) return;
        // COLUMN DROP: downward gust column that damages and slams entities down.
        for (int step = 0; step <= 12; step++) {
            level.sendParticles(ParticleTypes.CLOUD, microburstPos.x, microburstPos.y + step, microburstPos.z, 3, 0.35D, 0.15D, 0.35D, 0.16D);
            level.sendParticles(ParticleTypes.GUST, microburstPos.x, microburstPos.y + step * 0.6D, microburstPos.z, 1, 0.2D, 0.05D, 0.2D, 0.08D);
        }
        // The strike box spans 3.2 blocks sideways and 12 up and down from the marker's block.
        // Each entity inside takes 12 damage and is pushed down by 1.15.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(BlockPos.containing(microburstPos)).inflate(3.2D, 12.0D, 3.2D),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            entity.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 12.0F);
            entity.push(0.0D, -1.15D, 0.0D);
            entity.hurtMarked = true;
        }
        // Ground for the impact ring is searched within 10 blocks. Without ground the damage still
        // applies but the ring, sound and camera shake are skipped.
        BlockPos landing = findGroundedSurface(level, BlockPos.containing(microburstPos), 10);
        if (landing != null) {
            for (int i = 0; i < 32; i++) {
                double a = Math.PI * 2.0D * i / 32.0D;
                level.sendParticles(ParticleTypes.CLOUD, landing.getX() + 0.5D + Math.cos(a) * 4.0D, landing.getY() + 1.1D, landing.getZ() + 0.5D + Math.sin(a) * 4.0D, 1, Math.cos(a) * 0.30D, 0.05D, Math.sin(a) * 0.30D, 0.06D);
                level.sendParticles(ParticleTypes.GUST, landing.getX() + 0.5D + Math.cos(a) * 2.6D, landing.getY() + 1.0D, landing.getZ() + 0.5D + Math.sin(a) * 2.6D, 1, Math.cos(a) * 0.20D, 0.03D, Math.sin(a) * 0.20D, 0.03D);
            }
            level.playSound(null, landing, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1.5F, 0.65F);
            ElementAbilityHandler.sendProximityCameraShake(level, Vec3.atCenterOf(landing), 22.0D, 3.2F, 14);
        }
        // Clearing the position stops tickMicroburst from running again until the next cast.
        microburstPos = null;
        microburstId = null;
    }

    /**
     * Single air projectile aimed at a point 1 block above the target's feet, optionally turned by
     * yawOffset degrees.
     */
    private void fireAirBolt(ServerLevel level, LivingEntity target, float yawOffset) {
        ElementProjectileEntity cyclone = ElementProjectileEntity.create(level, this, ElementType.AIR);
        cyclone.getPersistentData().putBoolean("GalewraithCyclone", true);
        Vec3 toward = target.position().add(0.0D, 1.0D, 0.0D).subtract(getEyePosition()).normalize();
        if (yawOffset != 0.0F) toward = toward.yRot((float)Math.toRadians(yawOffset));
        // Slower and less accurate (1.45 speed, 0.50 inaccuracy) than the crescent blades (2.05,
        // 0.08).
        cyclone.shoot(toward.x, toward.y, toward.z, 1.45F, 0.50F);
        level.addFreshEntity(cyclone);
        level.playSound(null, blockPosition(), SoundEvents.BREEZE_SHOOT,
                SoundSource.HOSTILE, 0.9F, 1.2F);
    }

    /**
     * The shield filter applies only on the server, and creative-player damage passes unchanged.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide() && hasWindShield() && !source.isCreativePlayer()) {
            // Magic damage, or a direct hit from an AIR-element projectile, pierces the shield.
            // The && binds tighter than ||, so the element check only applies to the projectile
            // case.
            boolean pierces = source.is(DamageTypes.MAGIC)
                    || source.getDirectEntity() instanceof ElementProjectileEntity projectile
                    && projectile.getElement() == ElementType.AIR;
            if (!pierces) {
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.2D, getZ(),
                            10, 0.5D, 0.5D, 0.5D, 0.06D);
                    sl.playSound(null, blockPosition(), SoundEvents.BREEZE_DEFLECT,
                            SoundSource.HOSTILE, 0.9F, 1.2F);
                }
                // A blocked hit still deals 35% of its damage: a 20-damage hit becomes 7.
                return super.hurt(source, amount * 0.35F);
            }
            // A piercing hit drops the shield for 40 ticks of combat and then deals full damage
            // through the final super.hurt call.
            setWindShield(false);
            shieldBreakTicks = 40; // ticks until the shield comes back
            if (level() instanceof ServerLevel sl) {
                broadcastToArena(sl, "boss.ashes.speaker.galewraith",
                        "boss.ashes.galewraith.shield_break");
                // Shield-break telegraph
                sl.playSound(null, blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                        SoundSource.HOSTILE, 1.0F, 1.2F);
                sl.sendParticles(ParticleTypes.GUST, getX(), getY() + 1.2D, getZ(),
                        12, 0.6D, 0.6D, 0.6D, 0.05D);
            }
        }
        return super.hurt(source, amount);
    }

    /**
     * Rewards and campaign progress apply only to story bosses; other spawns end without any of
     * this.
     */
    @Override
    protected void onBossDefeated(ServerLevel sl, List<ServerPlayer> rewardPlayers,
                                   BlockPos safeAnchor, boolean fallenIntoVoid) {
        if (!isStoryBoss()) return;
        // The waystone is placed at the safe anchor only if none is already present there.
        placeArenaWaystoneIfAbsent(sl, safeAnchor);

        // Players without a server reference are skipped entirely, including item and dialogue
        // rewards.
        for (ServerPlayer sp : rewardPlayers) {
            if (sp.getServer() == null) continue;
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                data.completeObjective("boss_galewraith");
                data.unlockCosmetic("cloud_dash");
                // Moves the campaign forward to ACT4_SKY only if the player is at an earlier act,
                // so a player who is further along keeps their act.
                if (data.getCurrentAct().ordinal() < CampaignAct.ACT4_SKY.ordinal())
                    data.setCurrentAct(CampaignAct.ACT4_SKY);
                ModAdvancements.checkMasteryAdvancements(sp, data);
            });
            deliverRewardItem(sl, sp, safeAnchor, new ItemStack(ModItems.CLOUD_DASH_CHARM.get()));
            sp.sendSystemMessage(Component.translatable("message.ashes.reward.galewraith"));
            sp.sendSystemMessage(Component.translatable("message.ashes.crown_unlocked_guide"));
            DialogueRegistry.openDialogue(sp, "galewraith_dying");
        }

        // Runs once for the whole group after the per-player loop, centred 1.5 blocks above the
        // boss.
        EssenceSiphonManager.triggerBossDefeatQte(sl, this, ElementType.AIR,
                position().add(0.0D, 1.5D, 0.0D),
                rewardPlayers,
                "act3_major_choice");
    }
}
