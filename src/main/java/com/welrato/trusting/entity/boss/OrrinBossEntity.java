/*
 * Runs a boss mob that fights with the light-spear projectile goal, Phase 3 guard summons and
 * three timed area attacks, and can be switched to an allied side. The allied flag is synced
 * entity data and is read by targeting, canAttack, isAlliedTo and mayHarm, so one call to
 * setAllied turns every hostility check at once. tickBossCombat counts down a separate cooldown
 * for each attack, and the grand barrage keeps its marked points in a field between its begin and
 * resolve steps. tick pulls the boss back to the arena anchor when it strays, falls or gets a
 * non-finite position. A finale-story flag, stored in a field and in persistent data, decides
 * whether defeat starts the ending sequence.
 */
package com.welrato.trusting.entity.boss;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.entity.boss.goal.ElementalProjectileGoal;
import com.welrato.trusting.entity.boss.goal.PhaseSummonGoal;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.registry.ModDamageTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class OrrinBossEntity extends AbstractElementalBoss {

    /**
     * Used for both the MAX_HEALTH attribute and the health handed to the superclass, so the two
     * values stay equal.
     */
    private static final double BASE_HP = 460.0;
    /**
     * Synced to clients. It defaults to false in defineSynchedData and is changed only through
     * setAllied, which also clears targets and recolours the boss bar.
     */
    private static final EntityDataAccessor<Boolean> DATA_ALLIED =
            SynchedEntityData.defineId(OrrinBossEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Tick countdowns for the three attacks. The starting values only set the delay before each
     * first use; after that tickBossCombat reloads them by phase.
     */
    private int stormStepCooldown = 90;
    private int hearthSealCooldown = 65;
    private int grandSealCooldown = 150;
    /**
     * Ticks left before a marked barrage strikes. While above zero, pendingSealPoints holds the
     * points that are marked.
     */
    private int sealBarrageWindup;
    /**
     * Always an immutable list. It is empty except between beginGrandSealBarrage and
     * resolveGrandSealBarrage.
     */
    private List<BlockPos> pendingSealPoints = List.of();
    private static final String MASTERY_SEAL_NOTICE = "message.ashes.orrin_mastery_sealed";
    /**
     * The flag is true if either the field or the persistent-data key is set. This keeps the
     * answer correct when only one of them has been filled.
     */
    private boolean finaleStoryBoss;

    @Override
    public boolean isFinaleStoryBoss() {
        return finaleStoryBoss || this.getPersistentData().getBoolean("AshesFinaleStoryBoss");
    }

    /**
     * Writes both stores and also marks the boss as a story boss, so the two flags cannot disagree
     * after this call.
     */
    public void setFinaleStoryBoss(boolean finaleStoryBoss) {
        this.finaleStoryBoss = finaleStoryBoss;
        this.getPersistentData().putBoolean("AshesFinaleStoryBoss", finaleStoryBoss);
        this.setStoryBoss(finaleStoryBoss);
    }

    public boolean isAllied() {
        return this.entityData.get(DATA_ALLIED);
    }

    @Override
    public boolean isFinaleAllyBoss() {
        return this.isAllied();
    }

    /**
     * Turning alliance on drops the current target and the last attacker records, so the boss does
     * not keep chasing someone it is now allied with. The bar colour gives the visible signal:
     * white when allied, yellow when hostile.
     */
    public void setAllied(boolean allied) {
        this.entityData.set(DATA_ALLIED, allied);
        if (allied) {
            this.setTarget(null);
            this.setLastHurtByMob(null);
            this.setLastHurtByPlayer(null);
            this.bossEvent.setColor(BossEvent.BossBarColor.WHITE);
        } else {
            this.bossEvent.setColor(BossEvent.BossBarColor.YELLOW);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ALLIED, false);
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves the combined answer of isFinaleStoryBoss, so a flag that lives only in persistent
        // data is written to this key as well.
        tag.putBoolean("FinaleStoryBoss", this.isFinaleStoryBoss());
        tag.putBoolean("Allied", this.isAllied());
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The setters are used here instead of plain field writes. Loading a finale flag therefore
        // also updates persistent data and story-boss state, and loading Allied resets targets and
        // the bar colour.
        this.setFinaleStoryBoss(tag.getBoolean("FinaleStoryBoss"));
        this.setAllied(tag.getBoolean("Allied"));
    }

    public OrrinBossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level,
                Component.translatable("entity.ashes.orrin_boss"),
                BossEvent.BossBarColor.YELLOW,
                BASE_HP);
        // Equipment is set in the constructor, so every spawned instance starts with the golden
        // chestplate and blaze rod.
        this.setItemSlot(EquipmentSlot.CHEST, new net.minecraft.world.item.ItemStack(Items.GOLDEN_CHESTPLATE));
        this.setItemSlot(EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(Items.BLAZE_ROD));
    }

    public static AttributeSupplier.Builder createBossAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HP)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Light spears aimed at the target. Faster cadence in Phase 3; from Phase 2 on a second
        // spear is fired ~9° to the side.
        this.goalSelector.addGoal(1, new ElementalProjectileGoal(this,
                40.0, 16,
                () -> getCurrentPhase() == BossPhase.PHASE_3 ? 28 : 40,
                ParticleTypes.END_ROD,
                (sl, target) -> {
                    fireLightSpear(sl, target, 0.0);
                    if (getCurrentPhase() != BossPhase.PHASE_1) {
                        fireLightSpear(sl, target, 0.16);
                    }
                    sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getEyeY(), this.getZ(),
                            12, 0.3, 0.3, 0.3, 0.06);
                    sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getEyeY(), this.getZ(),
                            10, 0.35, 0.35, 0.35, 0.08);
                    sl.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                            SoundSource.HOSTILE, 0.85f, 1.4f);
                }));
        // Phase 3 only: every 120 ticks a hostile Lantern Guard is summoned beside Orrin.
        this.goalSelector.addGoal(2, new PhaseSummonGoal(this,
                20, () -> 120,
                boss -> boss.getCurrentPhase() == BossPhase.PHASE_3,
                ParticleTypes.END_ROD,
                (sl, target) -> summonGuard(sl, 2.0, 2.0)));
    }

    @Override
    protected void registerTargetGoals() {
        // When allied, this retaliation goal refuses to start or continue against a player. Other
        // attackers are still answered normally.
        this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                net.minecraft.world.entity.LivingEntity attacker = mob.getLastHurtByMob();
                return (!OrrinBossEntity.this.isAllied() || !(attacker instanceof Player)) && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return (!OrrinBossEntity.this.isAllied() || !(mob.getTarget() instanceof Player)) && super.canContinueToUse();
            }
        });
        // Living Cinder bosses are ranked above players as targets. canAttack then decides whether
        // a chosen Cinder may actually be attacked.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, CinderBossEntity.class, 10, true, false,
                target -> target.isAlive()));
        // Players are picked as targets only while Orrin is hostile, and never if they are in
        // creative or spectator mode.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, true, false,
                target -> !this.isAllied() && target instanceof Player player
                        && !player.isCreative() && !player.isSpectator()));
    }

    @Override
    public boolean canAttack(net.minecraft.world.entity.LivingEntity target) {
        // Stasis blocks every attack before any of the faction rules are checked.
        if (target == null || this.isInBossStasis()) {
            return false;
        }
        if (this.isAllied()) {
            if (target instanceof Player
                    || target instanceof com.welrato.trusting.entity.npc.LanternGuardNpc
                    || target instanceof com.welrato.trusting.entity.npc.DaxNpc
                    || target instanceof com.welrato.trusting.entity.npc.SeraNpc
                    || target instanceof com.welrato.trusting.entity.npc.RebelScoutNpc) {
                return false;
            }
        } else if (target instanceof CinderBossEntity cinder) {
            return cinder.isAllied() && target.isAlive();
        }
        return super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity other) {
        // Counts players and the listed NPC types as teammates only while allied. Otherwise the
        // superclass rule decides.
        if (this.isAllied() && (other instanceof Player
                || other instanceof com.welrato.trusting.entity.npc.LanternGuardNpc
                || other instanceof com.welrato.trusting.entity.npc.DaxNpc
                || other instanceof com.welrato.trusting.entity.npc.SeraNpc
                || other instanceof com.welrato.trusting.entity.npc.RebelScoutNpc)) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Everything below applies only to an allied boss that is not in stasis, on the server
        // side.
        if (!(this.level() instanceof ServerLevel level) || !this.isAllied() || this.isInBossStasis()) {
            return;
        }
        net.minecraft.world.entity.LivingEntity currentTarget = this.getTarget();
        // While allied, any target that is not a Cinder boss is dropped each tick.
        if (currentTarget != null && !(currentTarget instanceof CinderBossEntity)) {
            this.setTarget(null);
        }
        if (this.getTarget() != null) {
            return;
        }
        // Searches 64 blocks around the bounding box and takes the first living Cinder in the
        // returned list. This is not necessarily the nearest one.
        java.util.List<CinderBossEntity> cinders = level.getEntitiesOfClass(CinderBossEntity.class,
                this.getBoundingBox().inflate(64.0), net.minecraft.world.entity.LivingEntity::isAlive);
        if (!cinders.isEmpty()) {
            this.setTarget(cinders.get(0));
        }
    }

    /**
     * Filters victims for the area attacks. It never hits Orrin himself, dead entities or Lantern
     * Guards. While allied it also spares players and the listed NPC types. While hostile, every
     * other living entity can be hit, including other mobs.
     */
    private boolean mayHarm(net.minecraft.world.entity.LivingEntity hit) {
        if (hit == this || !hit.isAlive() || hit instanceof com.welrato.trusting.entity.npc.LanternGuardNpc) {
            return false;
        }
        return !this.isAllied() || (!(hit instanceof Player)
                && !(hit instanceof com.welrato.trusting.entity.npc.DaxNpc)
                && !(hit instanceof com.welrato.trusting.entity.npc.SeraNpc)
                && !(hit instanceof com.welrato.trusting.entity.npc.RebelScoutNpc));
    }

    @Override
    protected Component getBossIntroSubtitle() {
        return Component.translatable("title.ashes.boss.orrin");
    }

    @Override
    protected void onIntroStarted(ServerLevel level, Vec3 targetPos) {
        emitCrownThunderEntrance(this, level, targetPos, 45);
    }

    @Override
    protected void tickIntroSequence(ServerLevel level, int ticksRemaining) {
        // The intro effect is re-emitted every tick with the ticks left, but only after
        // onIntroStarted has given introTargetPos a value.
        if (this.introTargetPos != null) {
            emitCrownThunderEntrance(this, level, this.introTargetPos, ticksRemaining);
        }
    }

    @Override
    protected void onFirstEngaged(ServerLevel level, net.minecraft.world.entity.LivingEntity target) {
        broadcastToArena(level, "boss.ashes.speaker.orrin", "boss.ashes.orrin.engage");
    }

    @Override
    protected void onEnterPhase(ServerLevel level, BossPhase phase) {
        // Entering Phase 2 or Phase 3 broadcasts the same line and spawns two more guards, 3
        // blocks on each side along X. Reaching Phase 3 therefore adds another pair.
        if (phase == BossPhase.PHASE_2 || phase == BossPhase.PHASE_3) {
            broadcastToArena(level, "boss.ashes.speaker.orrin", "boss.ashes.orrin.phase2");
            // Summon a pair of guards flanking Orrin.
            summonGuard(level, -3.0, 0.0);
            summonGuard(level, 3.0, 0.0);
        }
    }

    @Override
    protected void tickAmbientAura(ServerLevel level) {
        // Drifting light motes above the head and a periodic beacon hum.
        if (this.tickCount % 6 == 0) {
            level.sendParticles(ParticleTypes.END_ROD,
                    this.getX(), this.getY() + 2.1, this.getZ(),
                    2, 0.4, 0.25, 0.4, 0.01);
        }
        if (this.tickCount % 65 == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.HOSTILE, 0.6f, 0.85f);
        }
    }

    @Override
    protected void tickBossCombat(ServerLevel level, LivingEntity target) {
        // Sovereign Storm Step: periodic blink to an open spot on a ring around the target,
        // marked by a visual-only lightning bolt. Every 125 ticks, 90 in Phase 3.
        if (this.stormStepCooldown > 0) {
            this.stormStepCooldown--;
        } else {
            performSovereignStormStep(level, target);
            this.stormStepCooldown = this.getCurrentPhase() == BossPhase.PHASE_3 ? 90 : 125;
        }

        // Hearth Seal Shockwave: a short particle tell 12 ticks before it fires, then an
        // area pulse around Orrin that damages, slows and knocks back.
        if (this.hearthSealCooldown > 0) {
            this.hearthSealCooldown--;
            // The tell fires once per cycle, as the countdown passes 12, which gives players 12
            // more ticks before the pulse.
            if (this.hearthSealCooldown == 12) {
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.4, this.getZ(),
                        16, 1.2, 0.5, 1.2, 0.04);
                level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 0.8, this.getZ(),
                        12, 1.0, 0.3, 1.0, 0.03);
            }
        } else {
            performHearthSealShockwave(level);
            this.hearthSealCooldown = this.getCurrentPhase() == BossPhase.PHASE_3 ? 80 : 110;
        }

        // Grand Seal Barrage: Phase 2 and 3 only. Marks three (Phase 3: five) points around the
        // target, shows them during a windup, then strikes each with lightning.
        if (this.getCurrentPhase() == BossPhase.PHASE_1) {
            return;
        }
        if (this.sealBarrageWindup > 0) {
            this.sealBarrageWindup--;
            for (BlockPos point : this.pendingSealPoints) {
                level.sendParticles(ParticleTypes.END_ROD, point.getX() + 0.5, point.getY() + 0.15,
                        point.getZ() + 0.5, 8, 0.8, 0.04, 0.8, 0.005);
                // The shared windup counter paces the sparks, so they appear on every fourth tick.
                // The END_ROD ring is sent on every tick.
                if (this.sealBarrageWindup % 4 == 0) {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.getX() + 0.5, point.getY() + 0.2,
                            point.getZ() + 0.5, 8, 0.65, 0.05, 0.65, 0.05);
                }
            }
            // Checked after the decrement, so a windup of 26 shows tells on 26 ticks and resolves
            // on the last of them. The cooldown starts only after that.
            if (this.sealBarrageWindup == 0) {
                resolveGrandSealBarrage(level);
                this.grandSealCooldown = this.getCurrentPhase() == BossPhase.PHASE_3 ? 115 : 155;
            }
        } else if (this.grandSealCooldown > 0) {
            this.grandSealCooldown--;
        } else {
            beginGrandSealBarrage(level, target);
        }
    }

    @Override
    public void tick() {
        if (this.level() instanceof ServerLevel serverLevel) {
            BlockPos anchor = this.getArenaAnchorPos();
            // Runs before super.tick so a bad position or velocity is corrected before this tick's
            // movement. For example, with the anchor at Y 100 the floor is 60, and with the anchor
            // at Y 70 it is the fixed 53.
            boolean invalidState = !this.isFinite(this.position()) || !this.isFinite(this.getDeltaMovement());
            // Compares squared distances: more than 64 blocks from the anchor centre in any
            // direction counts as outside.
            boolean outsideArena = this.isFinite(this.position()) && this.position().distanceToSqr(Vec3.atCenterOf(anchor)) > 64.0d * 64.0d;
            boolean belowArena = this.isFinite(this.position()) && this.getY() < Math.max(53.0d, anchor.getY() - 40.0d);
            if (invalidState || outsideArena || belowArena) {
                this.recoverToArena(serverLevel);
            } else {
                // Each velocity axis is clamped to ±1.8 so knockback or pushes cannot launch the
                // boss far in a single tick.
                Vec3 velocity = this.getDeltaMovement();
                this.setDeltaMovement(
                        Mth.clamp(velocity.x, -1.8d, 1.8d),
                        Mth.clamp(velocity.y, -1.8d, 1.8d),
                        Mth.clamp(velocity.z, -1.8d, 1.8d));
            }
        }
        super.tick();
        // The floor check runs again after movement, because super.tick may have carried the boss
        // below the floor this tick.
        if (this.level() instanceof ServerLevel serverLevel && this.isAlive() && this.getY() < Math.max(53.0d, this.getArenaAnchorPos().getY() - 40.0d)) {
            this.recoverToArena(serverLevel);
        }
    }

    private void recoverToArena(ServerLevel level) {
        BlockPos anchor = this.getArenaAnchorPos();
        // Uses a grounded surface near the anchor, searched with a range of 10, when one is found.
        // Otherwise it falls back to the anchor block itself.
        BlockPos surface = this.findGroundedSurface(level, anchor, 10);
        BlockPos destination = surface != null ? surface : anchor;
        double x = destination.getX() + 0.5d;
        double y = destination.getY();
        double z = destination.getZ() + 0.5d;
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return;
        }
        // Physics and gravity are turned back on in case another effect disabled them, so the boss
        // settles onto the surface.
        this.noPhysics = false;
        this.setNoGravity(false);
        this.teleportTo(x, y, z);
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        this.setTarget(null);
        // Marks the velocity change so the zeroed motion is sent to clients.
        this.hurtMarked = true;
        level.sendParticles(ParticleTypes.END_ROD, x, y + 1.2d, z, 18, 0.45d, 0.70d, 0.45d, 0.04d);
        level.playSound(null, destination, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 0.9f, 1.15f);
    }

    @Override
    protected boolean canTriggerVoidDefeat() {
        // Void defeat is turned off, so falling out of the world calls onBelowWorld, which
        // teleports the boss back instead of counting as defeat.
        return false;
    }

    @Override
    protected void onBelowWorld() {
        if (this.level() instanceof ServerLevel level && this.isAlive()) {
            this.recoverToArena(level);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected boolean canTeleportTo(Vec3 destination) {
        // On top of the superclass check, a destination must be at Y 53 or higher and inside a box
        // around the anchor: ±40 blocks on X and Z, and from 12 below to 24 above. With the anchor
        // at Y 60 the allowed Y range is 53 to 84.
        if (!super.canTeleportTo(destination) || destination.y < 53.0d) {
            return false;
        }
        BlockPos anchor = this.getArenaAnchorPos();
        return Math.abs(destination.x - anchor.getX()) <= 40.0d
                && Math.abs(destination.z - anchor.getZ()) <= 40.0d
                && destination.y >= anchor.getY() - 12.0d
                && destination.y <= anchor.getY() + 24.0d;
    }

    private void beginGrandSealBarrage(ServerLevel level, LivingEntity target) {
        // The first entry is the target's own column. Phase 2 uses the first three offsets and
        // Phase 3 uses all five.
        int[][] offsets = {{0, 0}, {-4, 2}, {4, -2}, {-2, -5}, {2, 5}};
        int count = this.getCurrentPhase() == BossPhase.PHASE_3 ? offsets.length : 3;
        java.util.ArrayList<BlockPos> points = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each point is clamped into the fixed range X 2984..3016 and Z 16..47. For example, a
            // target at X 3014 with offset +4 is marked at X 3016.
            int x = Mth.clamp(target.getBlockX() + offsets[i][0], 2984, 3016);
            int z = Mth.clamp(target.getBlockZ() + offsets[i][1], 16, 47);
            // Y is the top motion-blocking block, ignoring leaves, so each mark sits on the
            // surface of its column.
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            points.add(new BlockPos(x, y, z));
        }
        // Takes an immutable copy so the list the windup loop walks over does not change until the
        // barrage resolves.
        this.pendingSealPoints = List.copyOf(points);
        this.sealBarrageWindup = 26;
        this.setAttackState(ATTACK_WINDUP_SUMMON);
        // The animation length matches the windup, so the summon pose ends on the resolve tick,
        // where it is reset to idle.
        this.setAttackAnimTicks(this.sealBarrageWindup);
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.3f, 0.7f);
    }

    private void resolveGrandSealBarrage(ServerLevel level) {
        for (BlockPos point : this.pendingSealPoints) {
            // Draws a 9-block column of particles over each point as the visible strike.
            for (int dy = 0; dy < 9; dy++) {
                level.sendParticles(ParticleTypes.END_ROD, point.getX() + 0.5, point.getY() + dy,
                        point.getZ() + 0.5, 5, 0.45, 0.20, 0.45, 0.02);
            }
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(point.getX() + 0.5, point.getY(), point.getZ() + 0.5);
                // The bolt is visual only, so it deals no vanilla lightning damage and starts no
                // fire. The damage is applied below.
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            level.playSound(null, point, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 1.0f, 1.25f);
            for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(point).inflate(2.8, 4.0, 2.8), this::mayHarm)) {
                hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 17.0f);
                // Amplifier 1 means Slowness II, for 45 ticks.
                hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 1));
                if (hit instanceof ServerPlayer player) {
                    drainFocus(player, 10);
                }
            }
        }
        // Clears the points so the next barrage starts from an empty list.
        this.pendingSealPoints = List.of();
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
    }

    private void drainFocus(ServerPlayer player, int amount) {
        if (player.getServer() == null) {
            return;
        }
        // Focus is lowered and clamped at zero, then synced to the player. For example, focus 6
        // with amount 10 becomes 0, not -4.
        com.welrato.trusting.data.CampaignSavedData.get(player.getServer()).mutateAndSync(player,
                data -> data.setFocus(Math.max(0, data.getFocus() - amount)));
    }

    private void fireLightSpear(ServerLevel sl, LivingEntity target, double yawOffsetRad) {
        ElementProjectileEntity bolt = ElementProjectileEntity.create(sl, this, ElementType.SKY);
        // Aims from Orrin's eyes at a point 1 block above the target's feet, normalized to a unit
        // direction.
        Vec3 raw = target.position().add(0, 1.0, 0).subtract(this.getEyePosition()).normalize();
        // Rotate raw around the Y axis by yawOffsetRad for parallel-spear pattern.
        if (Math.abs(yawOffsetRad) > 1e-4) {
            double cos = Math.cos(yawOffsetRad);
            double sin = Math.sin(yawOffsetRad);
            raw = new Vec3(raw.x * cos - raw.z * sin, raw.y, raw.x * sin + raw.z * cos).normalize();
        }
        // Speed 1.65 with 0.6 inaccuracy, so even the centre spear spreads a little.
        bolt.shoot(raw.x, raw.y, raw.z, 1.65f, 0.6f);
        sl.addFreshEntity(bolt);
    }

    private void performSovereignStormStep(ServerLevel level, LivingEntity target) {
        // A non-finite position on either entity ends the step before any effects. Note that the
        // caller still resets the cooldown.
        if (!this.isFinite(this.position()) || !this.isFinite(target.position())) {
            return;
        }
        // Short priming burst in place before the teleport.
        level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0, this.getZ(),
                18, 0.5, 0.7, 0.5, 0.08);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 1.0, this.getZ(),
                16, 0.5, 0.7, 0.5, 0.12);

        // Polar ring sampling: 8 angular offsets around the target at 7–10 block radius,
        // starting from a random angle. Each candidate column is checked top-down (Y-offset
        // +2..-2) for open feet cells over solid support, no fluid below, and arena bounds.
        double baseAng = level.random.nextDouble() * Math.PI * 2;
        // The eight attempts are spaced 45 degrees apart, so one full turn around the target is
        // tried. The distance is re-rolled for each attempt. If no cell passes, the priming
        // particles have already played but no teleport happens.
        for (int attempt = 0; attempt < 8; attempt++) {
            double ang = baseAng + attempt * (Math.PI / 4);
            double dist = 7.0 + level.random.nextDouble() * 3.0;
            int candX = (int) Math.round(target.getX() + Math.cos(ang) * dist);
            int candZ = (int) Math.round(target.getZ() + Math.sin(ang) * dist);
            // Clamps the candidate into X 2984..3016 and Z 12..50.
            candX = Math.max(2984, Math.min(3016, candX));
            candZ = Math.max(12, Math.min(50, candZ));
            // The vertical search is based on Orrin's own height, not the target's. The column is
            // scanned from 2 above to 2 below that height.
            int candY = (int) Math.round(this.getY());

            for (int dy = 2; dy >= -2; dy--) {
                BlockPos feet = new BlockPos(candX, candY + dy, candZ);
                // The feet cell and the cell above must be air, so the boss has two free blocks to
                // stand in.
                if (!level.getBlockState(feet).isAir()) {
                    continue;
                }
                if (!level.getBlockState(feet.above()).isAir()) {
                    continue;
                }
                if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(),
                        Direction.UP)) {
                    continue;
                }
                if (!level.getFluidState(feet.below()).isEmpty()) {
                    continue;
                }
                // Snap to block-center for the teleport and verify neither the canTeleportTo
                // arena envelope nor the entity collision predicate rejects this cell.
                Vec3 destination = new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
                if (!canTeleportTo(destination)) {
                    continue;
                }
                // Also keeps the destination at least 4 blocks below the world's build limit.
                if (destination.y < 53.0d || destination.y > level.getMaxBuildHeight() - 4.0d) {
                    continue;
                }
                // Moves the current bounding box by the teleport offset and requires it to be free
                // of blocks and colliding entities.
                if (!level.noCollision(this, this.getBoundingBox().move(destination.subtract(this.position())))) {
                    continue;
                }
                // Face the target on landing.
                float yaw = (float) (Math.atan2(-(target.getX() - (feet.getX() + 0.5)),
                        target.getZ() - (feet.getZ() + 0.5)) * (180.0d / Math.PI));
                this.teleportTo(destination.x, destination.y, destination.z);
                this.setYRot(yaw);
                // Body and head yaw are set along with the main rotation so the model faces the
                // target right away instead of turning over the next ticks.
                this.yBodyRot = yaw;
                this.yHeadRot = yaw;

                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                if (bolt != null) {
                    bolt.setVisualOnly(true);
                    bolt.moveTo(this.getX(), this.getY(), this.getZ());
                    level.addFreshEntity(bolt);
                }
                // Arrival burst with a wider spread than the priming one.
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0, this.getZ(),
                        24, 0.7, 0.9, 0.7, 0.08);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 1.0, this.getZ(),
                        24, 0.9, 0.8, 0.9, 0.14);
                level.playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.HOSTILE, 0.95f, 1.15f);
                level.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                        SoundSource.HOSTILE, 0.9f, 1.4f);
                // Stops at the first valid cell, so a step teleports at most once.
                return;
            }
        }
    }

    private void performHearthSealShockwave(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE, 1.15f, 1.35f);
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 0.7f, 1.3f);

        // Concentric end_rod + flame rings around Orrin's position.
        for (double radius : new double[]{2.2, 4.2, 6.2}) {
            // The point count grows with the radius, truncated to whole points: 15, 29 and 43
            // points for the three rings.
            int pts = (int) (radius * 7.0);
            for (int i = 0; i < pts; i++) {
                double ang = (2.0 * Math.PI * i) / pts;
                double px = this.getX() + Math.cos(ang) * radius;
                double pz = this.getZ() + Math.sin(ang) * radius;
                level.sendParticles(ParticleTypes.END_ROD, px, this.getY() + 0.35, pz,
                        1, 0.05, 0.15, 0.05, 0.02);
                level.sendParticles(ParticleTypes.FLAME, px, this.getY() + 0.25, pz,
                        1, 0.05, 0.10, 0.05, 0.015);
            }
        }

        // Six vertical electric spokes marking the seal line.
        for (int i = 0; i < 6; i++) {
            double ang = (2.0 * Math.PI * i) / 6.0;
            double px = this.getX() + Math.cos(ang) * 4.5;
            double pz = this.getZ() + Math.sin(ang) * 4.5;
            // Each spoke gets particles at heights 0.2, 0.8, 1.4, 2.0 and 2.6.
            for (double dy = 0.2; dy <= 3.0; dy += 0.6) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, this.getY() + dy, pz,
                        2, 0.08, 0.10, 0.08, 0.02);
            }
        }

        // The pulse reaches 6.5 blocks beyond Orrin's bounding box on every axis, including
        // straight up and down.
        AABB area = this.getBoundingBox().inflate(6.5);
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, area, this::mayHarm)) {
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 11.0f);
            // Slowness II for 60 ticks. The players below also get nausea for the same length of
            // time.
            hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            if (hit instanceof ServerPlayer player) {
                drainFocus(player, 12);
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0, false, true, true));
                if (player.getServer() != null) {
                    com.welrato.trusting.data.CampaignSavedData saved =
                            com.welrato.trusting.data.CampaignSavedData.get(player.getServer());
                    // Reads the player's stored campaign data to check the element that is active
                    // right now.
                    com.welrato.trusting.data.PlayerCampaignData data = saved.getOrCreatePlayerData(player.getUUID());
                    ElementType active = data.getActiveElement();
                    // Chance to put the player's mastery ability of the active element on cooldown.
                    if (active.isCastable() && data.hasMastery(active) && level.random.nextFloat() < 0.38f) {
                        // Sets the mastery slot's cooldown to that element's full mastery
                        // cooldown, overwriting any time left. The change is synced to the player.
                        saved.mutateAndSync(player, changed -> changed.setCooldown(
                                active, ElementType.AbilitySlot.MASTERY,
                                active.getCooldownTicks(ElementType.AbilitySlot.MASTERY)));
                        player.displayClientMessage(Component.translatable(MASTERY_SEAL_NOTICE), true);
                        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getEyeY(), player.getZ(),
                                16, 0.25D, 0.25D, 0.25D, 0.08D);
                        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE,
                                SoundSource.PLAYERS, 0.8f, 0.7f);
                    }
                }
            }
            // Knock hit entities outward and slightly up.
            Vec3 away = hit.position().subtract(this.position()).normalize().scale(0.85);
            hit.push(away.x, 0.32, away.z);
            // Marks the velocity change so the push is sent to a player's client.
            hit.hurtMarked = true;
        }
    }

    private void summonGuard(ServerLevel level, double dx, double dz) {
        com.welrato.trusting.entity.npc.LanternGuardNpc guard =
                com.welrato.trusting.registry.ModEntities.LANTERN_GUARD.get().create(level);
        if (guard != null) {
            // Hostile mode sets these guards against players, unless Orrin is their ally. mayHarm
            // still exempts them from Orrin's own area attacks.
            guard.setHostileMode(!this.isAllied());
            guard.moveTo(this.getX() + dx, this.getY(), this.getZ() + dz, 0.0f, 0.0f);
            level.addFreshEntity(guard);
        }
    }

    @Override
    protected void tickDeath() {
        // A 38-tick death animation during which the boss is held in place, then removed as
        // killed.
        if (this.deathTime < 38) {
            this.deathTime++;
            this.setDeltaMovement(Vec3.ZERO);
            this.getNavigation().stop();
            this.setTarget(null);
            if (!this.level().isClientSide() && this.level() instanceof ServerLevel sl) {
                if (this.tickCount % 2 == 0) {
                    // Progress runs from 0 to 1, lifting the END_ROD particles by up to 0.6 blocks
                    // over the animation. Particles are sent only on even tickCount values.
                    double progress = this.deathTime / 38.0d;
                    sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + this.getBbHeight() * 0.5 + progress * 0.6, this.getZ(),
                            4, 0.35, 0.2, 0.35, 0.02);
                    sl.sendParticles(ParticleTypes.WHITE_ASH, this.getX(), this.getY() + this.getBbHeight() * 0.4, this.getZ(),
                            6, 0.4, 0.3, 0.4, 0.01);
                    sl.sendParticles(ParticleTypes.GLOW, this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ(),
                            2, 0.3, 0.3, 0.3, 0.01);
                }
            }
        } else {
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected void onBossDefeated(ServerLevel sl, List<ServerPlayer> rewardPlayers, BlockPos safeAnchor, boolean fallenIntoVoid) {
        // Only a boss marked as the finale story boss starts ending B. Any other defeat does
        // nothing extra here.
        if (!this.isFinaleStoryBoss()) {
            return;
        }
        com.welrato.trusting.event.EndingSequenceManager.triggerEndingB(sl, safeAnchor, this);
    }
}
