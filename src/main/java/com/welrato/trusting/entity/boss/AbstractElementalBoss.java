/*
 * Base server-side fight loop for elemental boss monsters, whose subclasses supply the attacks
 * through abstract hooks. customServerAiStep is the hub: it returns early while pre-fight dialogue
 * is locked or the boss is in stasis, and otherwise advances the intro countdown, boss-bar
 * membership, one-time health scaling, first engagement, the burst counter-combo and phase
 * changes, then calls onFirstEngaged, onEnterPhase and tickBossCombat. tick runs the stasis
 * countdown, restores temporary counter walls, drives the ambient aura and checks for void falls.
 * On the server, death, falling below VOID_FALL_Y and dropping below the world all lead to
 * handleBossDefeated, which the defeatProcessed flag limits to one run. Attack state, animation
 * ticks and intro ticks are synced to clients, and phase, scaling, engagement, QTE, intro and
 * arena anchor flags persist in NBT.
 */
package com.welrato.trusting.entity.boss;

import com.welrato.trusting.config.AshesCommonConfig;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.element.ElementAbilityHandler;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.event.FinaleRules;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModSounds;
import com.welrato.trusting.registry.ModTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Common behavior for elemental story bosses: phased health scaling, co-op attribute growth,
 * boss bar visibility, persistence restrictions, and polished defeat flow.
 */
public abstract class AbstractElementalBoss extends Monster {
    /**
     * Below this Y (once the intro is over) the boss counts as defeated by falling into the abyss.
     */
    public static final double VOID_FALL_Y = 45.0;

    /** Client syncs this for animation overrides. */
    public static final int ATTACK_IDLE = 0;
    /**
     * isTelegraphing treats every value from ATTACK_WINDUP_SLAM through ATTACK_WINDUP_SUMMON,
     * inclusive, as a windup. A new windup state must fall inside that range, and ATTACK_KNEEL_QTE
     * must stay outside it.
     */
    public static final int ATTACK_WINDUP_SLAM = 1;
    public static final int ATTACK_WINDUP_RANGED = 2;
    public static final int ATTACK_WINDUP_DASH = 3;
    public static final int ATTACK_WINDUP_SUMMON = 4;
    /** Signals a kneeling vulnerability window (usually paired with a dedicated QTE sequence). */
    public static final int ATTACK_KNEEL_QTE = 5;

    /**
     * Phases only advance: customServerAiStep compares ordinals and switches only to a higher one,
     * so the declaration order is the fight order. The name is saved, so renaming a constant makes
     * older saves fall back to PHASE_1 when they load.
     */
    public enum BossPhase {
        PHASE_1,
        PHASE_2,
        PHASE_3
    }

    /**
     * Read on the client every tick: any value other than ATTACK_IDLE keeps windupAnimationState
     * running.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE = SynchedEntityData.defineId(
            AbstractElementalBoss.class, EntityDataSerializers.INT);
    /**
     * Clamped to zero or more by its setter. Stasis, dialogue lock and arena reset set it back to
     * 0.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_ANIM_TICKS = SynchedEntityData.defineId(
            AbstractElementalBoss.class, EntityDataSerializers.INT);
    /** Synced intro ticks remaining. */
    private static final EntityDataAccessor<Integer> DATA_INTRO_TICKS = SynchedEntityData.defineId(
            AbstractElementalBoss.class, EntityDataSerializers.INT);

    /** Client-side windup pose clock (pairs with {@link #getAttackState()}). */
    public final AnimationState windupAnimationState = new AnimationState();

    /**
     * Its player list is kept in step with players within 48 blocks in customServerAiStep, and is
     * also changed as players start or stop tracking the boss. It is emptied as soon as defeat is
     * processed.
     */
    protected final ServerBossEvent bossEvent;
    /**
     * Unscaled health passed in by the subclass. Both the config step and the co-op step multiply
     * from this value rather than from the current attribute, so repeated scaling does not
     * compound.
     */
    private final double baseMaxHealth;

    /**
     * Advanced only by the health check in customServerAiStep. It returns to PHASE_1 only through
     * resetArenaFight or an unreadable saved name.
     */
    protected BossPhase currentPhase = BossPhase.PHASE_1;
    /** Brief invulnerability while transitioning between phases. */
    protected int transitionInvulnTicks = 0;
    /**
     * Not saved, so the config multiplier is applied again after each load unless co-op scaling,
     * which is saved, has already run.
     */
    protected boolean baseHpScaled = false;
    protected boolean coopScaled = false;
    /**
     * Set the first time the boss has a target. It gates tickBossCombat and isBossCombatReady, and
     * resetArenaFight clears it so onFirstEngaged fires again.
     */
    protected boolean engaged = false;
    /**
     * UUIDs of players who were in bar range and attackable, or who damaged the boss.
     * collectRewardPlayers credits them wherever they are online. The set is not saved.
     */
    protected final Set<UUID> engagedPlayers = new HashSet<>();
    /**
     * One-shot guard for handleBossDefeated. Once set it also hides the boss bar and blocks the
     * intro, void defeat and arena reset.
     */
    protected boolean defeatProcessed = false;
    /** Set once the scripted QTE has been triggered. */
    protected boolean qteTriggered = false;
    /**
     * Combined with isFinaleStoryBoss by isStoryBoss. Save writes the combined value, so a finale
     * boss loads with this field true.
     */
    private boolean storyBoss;
    /** Set once the dramatic intro has begun. */
    protected boolean introStarted = false;
    /**
     * Bottom-centre of the anchor block, set by beginDramaticIntro. onIntroFinished snaps the boss
     * to it. It is not saved.
     */
    @Nullable
    protected Vec3 introTargetPos;
    /**
     * Comes from setArenaAnchorPos, from the intro, or from the first tick or engagement at Y 50
     * or higher. Defeat rewards and resetArenaFight use it.
     */
    @Nullable
    protected BlockPos arenaAnchorPos;

    /**
     * Per-player list of health actually lost, pruned to the last 70 ticks. The whole map is
     * cleared whenever a burst response fires.
     */
    private final Map<UUID, List<BurstDamageSample>> recentBurstDamage = new LinkedHashMap<>();
    /**
     * Original block state for each position swapped to cobbled deepslate. putIfAbsent keeps the
     * first original, so overlapping walls never record deepslate as the state to restore.
     */
    private final Map<BlockPos, BlockState> temporaryCounterWall = new LinkedHashMap<>();
    /**
     * Set to 180 after a burst response. It counts down one per server AI step, except while
     * dialogue lock or stasis is active.
     */
    private int burstResponseCooldown;
    /**
     * Player who will be knocked back once counterDisengageTicks reaches zero in tickCounterCombo.
     */
    private UUID counterDisengageTarget;
    private int counterDisengageTicks;
    /**
     * Player who takes up to two follow-up hits 7 ticks apart. counterComboStage counts the hits
     * already landed.
     */
    private UUID counterComboTarget;
    private int counterComboTicks;
    private int counterComboStage;

    /**
     * tickCount when the damage landed, and the health actually removed after the game's damage
     * reductions.
     */
    private record BurstDamageSample(int tick, float damage) {
    }

    /** Ticks remaining while the boss is frozen. */
    private int bossStasisTicks;
    /**
     * NoAi value from before stasis began, restored when stasis ends. It is captured only when
     * entering stasis from zero, so extending stasis never records the forced true.
     */
    private boolean stasisWasNoAi;

    /** True while pre-fight dialogue is open; the boss cannot attack meanwhile. */
    private boolean preFightDialogueLocked = false;

    /**
     * Persistence is required so the boss never despawns naturally. The boss name doubles as a
     * nameplate that is always visible.
     */
    protected AbstractElementalBoss(EntityType<? extends Monster> type, Level level,
                                    Component bossName, BossEvent.BossBarColor barColor, double baseMaxHealth) {
        super(type, level);
        this.baseMaxHealth = baseMaxHealth;
        // NOTCHED_10 splits the bar into ten segments. Progress is set from the health fraction
        // each AI step.
        this.bossEvent = new ServerBossEvent(bossName, barColor, BossEvent.BossBarOverlay.NOTCHED_10);
        this.setPersistenceRequired();
        this.setCustomName(bossName);
        this.setCustomNameVisible(true);
    }

    /**
     * A DATA_INTRO_TICKS default of 0 means no intro is running. Every intro check in this class
     * tests for a value above zero.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_STATE, ATTACK_IDLE);
        builder.define(DATA_ATTACK_ANIM_TICKS, 0);
        builder.define(DATA_INTRO_TICKS, 0);
    }

    // ========== Intro hooks ==========

    /** Finale bosses always count as story bosses. */
    public boolean isFinaleStoryBoss() {
        // Overrides that return true make isStoryBoss true whatever storyBoss holds.
        return false;
    }

    public boolean isStoryBoss() {
        return storyBoss || isFinaleStoryBoss();
    }

    /**
     * The flag is also mirrored into the Forge persistent data under AshesStoryBoss, separate from
     * the StoryBoss key written by addAdditionalSaveData.
     */
    public void setStoryBoss(boolean storyBoss) {
        this.storyBoss = storyBoss;
        this.getPersistentData().putBoolean("AshesStoryBoss", storyBoss);
    }

    public int getIntroTicks() {
        return this.entityData.get(DATA_INTRO_TICKS);
    }

    public void setIntroTicks(int ticks) {
        // Clamping keeps the synced countdown at zero or above, so a value above zero always means
        // the intro is still playing on both sides.
        this.entityData.set(DATA_INTRO_TICKS, Math.max(0, ticks));
    }

    public boolean isIntroHidden() {
        return false;
    }

    /** Return false when the intro is started externally instead of by nearby players. */
    protected boolean shouldAutoTriggerIntro() {
        return true;
    }

    /** Subtitle shown with {@link #getName()} during the intro title card. */
    protected Component getBossIntroSubtitle() {
        return Component.translatable("title.ashes.boss.generic");
    }

    /**
     * Starts the 45-tick intro at the arena anchor: telegraph sound and title card for nearby players.
     */
    public final void beginDramaticIntro(ServerLevel level) {
        // One intro per entity: introStarted is saved, so a reloaded boss never replays it, and a
        // defeated boss never starts one.
        if (introStarted || defeatProcessed) {
            return;
        }
        introStarted = true;
        // Falls back to the current block when no anchor exists, then stores it, so the void-fall
        // reset and reward placement share the intro's spot.
        BlockPos anchor = arenaAnchorPos != null ? arenaAnchorPos : blockPosition();
        this.arenaAnchorPos = anchor.immutable();
        // atBottomCenterOf adds 0.5 to X and Z but not to Y, so the boss lands standing on top of
        // the anchor block's floor level.
        this.introTargetPos = Vec3.atBottomCenterOf(anchor);

        // This length must match the 45 hard-coded in tickIntroShockwave and
        // emitCrownThunderEntrance, which both derive their progress from it.
        int introDuration = 45;
        this.setIntroTicks(introDuration);
        // Clearing the target and path keeps the boss from walking toward players while the
        // scripted sequence positions it.
        this.setTarget(null);
        this.getNavigation().stop();

        level.playSound(null, anchor, ModSounds.BOSS_TELEGRAPH.get(), SoundSource.HOSTILE, 1.25F, 0.62F);
        Component sub = getBossIntroSubtitle();
        // Title range is 56 blocks, or 3136 squared, wider than the 48-block auto-trigger, so
        // every player who could have started the intro sees the card.
        for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(this) <= 56.0 * 56.0)) {
            // Timings are fade-in 5, stay 35 and fade-out 10 ticks, 50 ticks in all, which roughly
            // covers the 45-tick intro.
            sp.connection.send(new ClientboundSetTitlesAnimationPacket(5, 35, 10));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(sub));
            sp.connection.send(new ClientboundSetTitleTextPacket(getName()));
        }
        // Called once, after the countdown is set, so the override can read getIntroTicks() as 45.
        onIntroStarted(level, introTargetPos);
    }

    /** Override for telegraph particles sequenced around {@code targetPos}. */
    protected void onIntroStarted(ServerLevel level, Vec3 targetPos) {
    }

    /** Called every server AI tick while {@code introTicks > 0}. */
    protected void tickIntroSequence(ServerLevel level, int ticksRemaining) {
    }

    /**
     * Draws an 18-point ring on every third tick, expanding from 0.8 to 6.8 blocks as the
     * countdown falls. Intro values passed in run from 45 down to 1, so rings appear at 45, 42 and
     * so on down to 3, fifteen in all, with CRIT sparks added at 12, 9, 6 and 3.
     */
    private void tickIntroShockwave(ServerLevel level, int ticksRemaining) {
        if (ticksRemaining % 3 != 0) {
            return;
        }
        // Example: at 30 remaining, progress is 1 - 30/45 = 0.333 and the radius is 0.8 + 2.0 =
        // 2.8. At 3 remaining, progress is 0.933 and the radius is 6.4.
        double progress = 1.0 - ticksRemaining / 45.0;
        double radius = 0.8 + progress * 6.0;
        Vec3 center = introTargetPos != null ? introTargetPos : position();
        int points = 18;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.END_ROD, x, center.y + 0.25, z, 1, 0.02, 0.08, 0.02, 0.0);
            if (ticksRemaining <= 12) {
                level.sendParticles(ParticleTypes.CRIT, x, center.y + 0.35, z, 1, 0.05, 0.1, 0.05, 0.04);
            }
        }
    }

    /**
     * Called in the same AI step as the final intro tick, the one with 1 remaining. It undoes the
     * no-gravity and no-physics states that entrance sequences may set, and resets fallDistance so
     * the descent deals no fall damage. Overrides that skip super lose these resets.
     */
    protected void onIntroFinished(ServerLevel level) {
        this.noPhysics = false;
        this.setNoGravity(false);
        this.fallDistance = 0.0F;
        if (introTargetPos != null) {
            moveTo(introTargetPos.x, introTargetPos.y, introTargetPos.z, getYRot(), 0.0F);
            setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Shared crown-thunder entrance (45-tick cinematic): descent from high above the anchor
     * with a thunder strike on landing. Call from a boss's {@link #tickIntroSequence}.
     */
    protected static void emitCrownThunderEntrance(AbstractElementalBoss boss, ServerLevel level,
                                                   Vec3 targetPos, int ticksRemaining) {
        // The first intro AI step passes 45, because beginDramaticIntro sets 45 just before the
        // countdown runs in the same step. This lifts the boss 8 blocks above the target with
        // gravity off.
        if (ticksRemaining == 45) {
            boss.setNoGravity(true);
            boss.moveTo(targetPos.x, targetPos.y + 8.0, targetPos.z, boss.getYRot(), 0.0F);
            level.playSound(null, BlockPos.containing(targetPos), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.HOSTILE, 1.3F, 1.15F);
        }
        if (ticksRemaining > 10) {
            // Height is 8 × (1 − frac²), so the descent starts slowly and speeds up. At 20
            // remaining, frac = 1 − 10/35 = 0.714 and the boss is 3.92 blocks up. At 11 remaining
            // it is 0.46 blocks up.
            double frac = 1.0 - (ticksRemaining - 10) / 35.0;
            double curY = targetPos.y + (1.0 - frac * frac) * 8.0;
            boss.setPos(targetPos.x, curY, targetPos.z);
            level.sendParticles(ParticleTypes.END_ROD, targetPos.x, curY + 1.0, targetPos.z,
                    5, 0.5, 1.0, 0.5, 0.04);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, targetPos.x, curY + 1.0, targetPos.z,
                    6, 0.6, 0.8, 0.6, 0.08);
            level.sendParticles(ParticleTypes.FLAME, targetPos.x, curY + 0.6, targetPos.z,
                    4, 0.5, 0.5, 0.5, 0.04);
        } else if (ticksRemaining == 10) {
            // Landing happens at exactly 10 remaining. The last 10 ticks leave the boss grounded
            // while the ring shockwave finishes.
            boss.setNoGravity(false);
            boss.moveTo(targetPos.x, targetPos.y, targetPos.z, boss.getYRot(), 0.0F);
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(targetPos);
                // A visual-only bolt deals no damage and starts no fire, so the strike is purely
                // cosmetic.
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            // Dense vertical column burst.
            for (double dy = 0.0; dy <= 24.0; dy += 1.0) {
                // Runs dy from 0 to 24, 25 steps. The flames climb at half the rate, so they reach
                // only 12 blocks.
                level.sendParticles(ParticleTypes.END_ROD, targetPos.x, targetPos.y + dy, targetPos.z,
                        3, 0.4, 0.2, 0.4, 0.04);
                level.sendParticles(ParticleTypes.FLAME, targetPos.x, targetPos.y + dy * 0.5, targetPos.z,
                        3, 0.5, 0.2, 0.5, 0.05);
            }
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, targetPos.x, targetPos.y + 1.0,
                    targetPos.z, 1, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, BlockPos.containing(targetPos), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.HOSTILE, 2.0F, 0.85F);
            level.playSound(null, BlockPos.containing(targetPos), SoundEvents.TRIDENT_THUNDER.value(),
                    SoundSource.HOSTILE, 1.4F, 0.75F);
            ElementAbilityHandler.sendProximityCameraShake(level, targetPos, 32.0, 3.8F, 16);
        }
    }

    // ========== Attack animation helpers ==========

    public int getAttackState() {
        return this.entityData.get(DATA_ATTACK_STATE);
    }

    public void setAttackState(int state) {
        this.entityData.set(DATA_ATTACK_STATE, state);
    }

    public int getAttackAnimTicks() {
        return this.entityData.get(DATA_ATTACK_ANIM_TICKS);
    }

    public void setAttackAnimTicks(int ticks) {
        this.entityData.set(DATA_ATTACK_ANIM_TICKS, Math.max(0, ticks));
    }

    public boolean isTelegraphing() {
        // Covers the four windup states, 1 through 4. Idle (0) and kneel (5) are not telegraphs.
        int s = getAttackState();
        return s >= ATTACK_WINDUP_SLAM && s <= ATTACK_WINDUP_SUMMON;
    }

    /**
     * True only when the boss is engaged, undefeated, outside phase-transition invulnerability,
     * past the intro, not kneeling, not frozen by stasis and not locked by pre-fight dialogue.
     */
    public boolean isBossCombatReady() {
        return this.engaged && !this.defeatProcessed && this.transitionInvulnTicks <= 0 && this.getIntroTicks() <= 0
                && this.getAttackState() != ATTACK_KNEEL_QTE
                && !FinaleRules.stasisFreezesCombat(bossStasisTicks)
                && !preFightDialogueLocked;
    }

    // ========== Abyss / dialogue stasis ==========

    public void beginBossStasis(int ticks) {
        // Zero or negative durations are ignored, so they can neither start stasis nor clear it.
        if (ticks <= 0) {
            return;
        }
        // NoAi is captured only on entry. A second call while frozen would otherwise record the
        // forced true and leave the boss without AI after stasis ends.
        if (bossStasisTicks <= 0) {
            this.stasisWasNoAi = this.isNoAi();
            this.setNoAi(true);
        }
        // Takes the longer duration: with 40 ticks left, a request for 20 keeps 40, and a request
        // for 60 raises it to 60.
        this.bossStasisTicks = Math.max(this.bossStasisTicks, ticks);
        // Target, revenge memory, path, velocity and attack animation are all cleared so the boss
        // resumes from a neutral state.
        this.setTarget(null);
        this.setLastHurtByMob(null);
        this.setLastHurtByPlayer(null);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
    }

    public boolean isInBossStasis() {
        return FinaleRules.stasisFreezesCombat(bossStasisTicks);
    }

    /** Freeze boss while pre-fight dialogue is open; undone by {@link #unlockPreFightDialogue()}. */
    public void lockPreFightDialogue() {
        // Repeat calls are ignored while already locked.
        if (preFightDialogueLocked) {
            return;
        }
        preFightDialogueLocked = true;
        // The unlock sets NoAi back to false rather than to a saved value.
        this.setNoAi(true);
        this.setTarget(null);
        this.setLastHurtByMob(null);
        this.setLastHurtByPlayer(null);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
    }

    public void unlockPreFightDialogue() {
        if (!preFightDialogueLocked) {
            return;
        }
        preFightDialogueLocked = false;
        this.setNoAi(false);
        // hurtMarked makes the server resend the entity's motion, so clients drop any stale
        // velocity once the boss can move again.
        this.hurtMarked = true;
        onPreFightDialogueClosed();
    }

    public boolean isPreFightDialogueLocked() {
        return preFightDialogueLocked;
    }

    protected void onPreFightDialogueClosed() {
    }

    /** Hook for subclasses once the intro dialogue has been shown. */
    public void markIntroDialogueShown() {
    }

    public int getBossStasisTicks() {
        return bossStasisTicks;
    }

    /**
     * Decremented once per entity tick, before anything else on the server. Velocity and path are
     * re-zeroed every tick because external pushes can still act on a NoAi entity.
     */
    private void tickBossStasis() {
        if (bossStasisTicks <= 0) {
            return;
        }
        bossStasisTicks--;
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        // On the tick that reaches zero, the NoAi state captured by beginBossStasis is restored
        // and motion is resynced.
        if (bossStasisTicks == 0) {
            this.setNoAi(stasisWasNoAi);
            this.hurtMarked = true;
        }
    }

    /**
     * Intro ticks are synced, so clients refuse attacks during the intro too. The stasis and
     * dialogue fields are server-side state. The bar loop also uses this check, so players seen
     * during the intro are not added to engagedPlayers.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Never let bosses melee/fire abilities during intro (even on clients) or stasis.
        if (this.getIntroTicks() > 0 || isInBossStasis() || preFightDialogueLocked) {
            return false;
        }
        return super.canAttack(target);
    }

    public BossPhase getCurrentPhase() {
        return this.currentPhase;
    }

    public void setArenaAnchorPos(BlockPos pos) {
        this.arenaAnchorPos = pos.immutable();
    }

    /**
     * The fallback to the current block is not stored. Callers get a moving position until an
     * anchor is fixed.
     */
    public BlockPos getArenaAnchorPos() {
        return this.arenaAnchorPos != null ? this.arenaAnchorPos : this.blockPosition();
    }

    public boolean hasQteTriggered() {
        return this.qteTriggered;
    }

    public void markQteTriggered() {
        this.qteTriggered = true;
    }

    /**
     * Lower numbers win. Floating comes first, melee chasing at speed 1.15 sits above wandering,
     * and looking at players comes last.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.75));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.registerTargetGoals();
    }

    /**
     * A separate method so subclasses can replace targeting alone. Retaliation ranks above picking
     * the nearest player, and the true flag requires line of sight.
     */
    protected void registerTargetGoals() {
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Checked each AI step and when a player starts tracking the boss. Overrides can hide the bar
     * in other states too.
     */
    protected boolean shouldShowBossBar() {
        return !this.defeatProcessed;
    }

    /**
     * The client side only drives the windup animation clock from the synced attack state.
     * Everything below is server-only.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.windupAnimationState.animateWhen(this.getAttackState() != ATTACK_IDLE, this.tickCount);
            return;
        }

        if (!(this.level() instanceof ServerLevel sl)) {
            return;
        }

        // Runs before the dialogue freeze and void check, so stasis that ends this tick restores
        // AI before later steps.
        tickBossStasis();

        // Repeats the dialogue freeze every tick, because outside forces can still set velocity on
        // a NoAi entity.
        if (preFightDialogueLocked) {
            this.setDeltaMovement(Vec3.ZERO);
            this.getNavigation().stop();
            this.setTarget(null);
        }

        tickTemporaryCounterWall(sl);

        // Captures an anchor only at Y 50 or higher, so a boss that first appears low or falling
        // never anchors in the abyss.
        if (this.arenaAnchorPos == null && this.getY() >= 50.0) {
            this.arenaAnchorPos = this.blockPosition().immutable();
        }

        // The aura is suppressed during the intro and after defeat.
        if (!this.defeatProcessed && this.isAlive() && this.getIntroTicks() <= 0) {
            tickAmbientAura(sl);
        }

        // Void defeat waits for the intro to end, because entrance sequences may place the boss
        // anywhere. After the defeat is handled, the entity is discarded instead of dying
        // normally, so die and its handleBossDefeated call are bypassed.
        if (!this.defeatProcessed && canTriggerVoidDefeat() && this.getIntroTicks() <= 0) {
            if (this.getY() < AbstractElementalBoss.VOID_FALL_Y) {
                handleBossDefeated(sl, true, null);
                this.discard();
            }
        }
    }

    /**
     * Short death: ash and flame particles while slumping for 36 ticks (1.8s), then removal.
     */
    @Override
    protected void tickDeath() {
        // deathTime stops at 36. Particle bursts fire when it is a multiple of 4 from 4 to 32,
        // eight bursts, and the entity is removed once it reaches 36, which is 1.8 s at 20 ticks
        // per second.
        if (this.deathTime < 36) {
            this.deathTime++;
        }
        // AI and motion are forced off every death tick so the corpse stays in place.
        this.setNoAi(true);
        this.setDeltaMovement(Vec3.ZERO);
        if (this.level() instanceof ServerLevel sl) {
            if (this.deathTime >= 4 && this.deathTime <= 34 && this.deathTime % 4 == 0) {
                sl.sendParticles(ParticleTypes.ASH, this.getX(), this.getY() + 1.0, this.getZ(),
                        6, 0.6, 0.8, 0.6, 0.02);
                sl.sendParticles(ParticleTypes.SMALL_FLAME, this.getX(), this.getY() + 1.0, this.getZ(),
                        3, 0.4, 0.5, 0.4, 0.01);
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 1.2, this.getZ(),
                        2, 0.3, 0.4, 0.3, 0.01);
            }
            if (this.deathTime >= 36) {
                this.discard();
            }
        }
    }

    /**
     * Called each server tick while alive, not defeated and past the intro.
     */
    protected void tickAmbientAura(ServerLevel level) {
    }

    @Override
    protected void onBelowWorld() {
        // Counts falling out of the world as a defeat with rewards, unless defeat was already
        // processed or a subclass disables void defeat. Otherwise the vanilla handling runs.
        if (this.level() instanceof ServerLevel sl && !this.defeatProcessed && canTriggerVoidDefeat()) {
            handleBossDefeated(sl, true, null);
            this.discard();
            return;
        }
        super.onBelowWorld();
    }

    /**
     * Shared by the Y-45 check in tick and by onBelowWorld, so an override disables both.
     */
    protected boolean canTriggerVoidDefeat() {
        return true;
    }

    /**
     * Runs inside the vanilla AI step on the server. Every early return below also pauses the
     * intro, cooldowns, the boss bar, scaling and phase checks.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Full AI lock while pre-fight dialogue is open.
        if (preFightDialogueLocked) {
            this.setDeltaMovement(Vec3.ZERO);
            this.getNavigation().stop();
            this.setTarget(null);
            this.setAttackState(ATTACK_IDLE);
            this.setAttackAnimTicks(0);
            return;
        }

        // Full AI lock while in stasis.
        if (isInBossStasis()) {
            this.setDeltaMovement(Vec3.ZERO);
            this.getNavigation().stop();
            this.setTarget(null);
            this.setAttackState(ATTACK_IDLE);
            this.setAttackAnimTicks(0);
            return;
        }

        // Transition invulnerability counts down only outside locks, so the 40 ticks are never
        // used up while frozen.
        if (transitionInvulnTicks > 0) transitionInvulnTicks--;

        if (burstResponseCooldown > 0) {
            burstResponseCooldown--;
        }

        // Auto-start needs a non-spectator within 48 blocks. Subclasses that return false must
        // call beginDramaticIntro themselves.
        if (!introStarted && shouldAutoTriggerIntro() && !this.defeatProcessed) {
            boolean playerNear = !serverLevel.getPlayers(p -> !p.isSpectator()
                    && p.distanceToSqr(this) <= 48.0 * 48.0).isEmpty();
            if (playerNear) {
                beginDramaticIntro(serverLevel);
            }
        }

        // Reads the value after a possible intro start, so the intro's first tick, 45, is
        // processed in the same step that began it.
        int intro = this.getIntroTicks();
        if (intro > 0) {
            this.setTarget(null);
            this.getNavigation().stop();
            // Subclass sequence first, then the shared ring, then the decrement. onIntroFinished
            // therefore follows the last sequence tick, which has 1 remaining.
            tickIntroSequence(serverLevel, intro);
            tickIntroShockwave(serverLevel, intro);
            int nextIntro = intro - 1;
            this.setIntroTicks(nextIntro);
            if (nextIntro == 0) {
                onIntroFinished(serverLevel);
            }
        }

        if (!shouldShowBossBar()) {
            bossEvent.removeAllPlayers();
        } else {
            // Same 48-block radius as the auto-trigger, measured from the boss. Spectators still
            // see the bar, but only attackable non-spectators are recorded as engaged.
            List<ServerPlayer> nearbyPlayers = serverLevel.getPlayers(p -> p.distanceToSqr(this) <= 48.0 * 48.0);
            Set<UUID> nearbyIds = new HashSet<>();
            for (ServerPlayer sp : nearbyPlayers) {
                nearbyIds.add(sp.getUUID());
                if (!sp.isSpectator() && this.canAttack(sp)) {
                    this.engagedPlayers.add(sp.getUUID());
                }
                if (!this.bossEvent.getPlayers().contains(sp)) {
                    this.bossEvent.addPlayer(sp);
                }
            }
            // Iterates over a copy, because removePlayer changes the live collection.
            for (ServerPlayer existing : List.copyOf(bossEvent.getPlayers())) {
                if (!nearbyIds.contains(existing.getUUID())) {
                    this.bossEvent.removePlayer(existing);
                }
            }
            // Clamped to the 0–1 range the bar accepts, for example when scaling briefly leaves
            // health above the maximum.
            this.bossEvent.setProgress(Math.max(0.0F, Math.min(1.0F, this.getHealth() / this.getMaxHealth())));
        }

        // Runs once per loaded instance, since baseHpScaled is not saved, and leaves alone a boss
        // that co-op scaling already scaled (CoopScaled is saved). Health is reset to the new max
        // only when the base differs by more than 0.01. For example, a base of 300 with a
        // multiplier of 1.5 gives 450, and the result is floored at 20.
        if (!baseHpScaled) {
            baseHpScaled = true;
            double mult = AshesCommonConfig.BOSS_HEALTH_MULTIPLIER.get();
            double scaledBase = Math.max(20.0, baseMaxHealth * mult);
            AttributeInstance attr = this.getAttribute(Attributes.MAX_HEALTH);
            if (attr != null && !coopScaled && Math.abs(attr.getBaseValue() - scaledBase) > 0.01) {
                attr.setBaseValue(scaledBase);
                this.setHealth((float) scaledBase);
            }
        }

        // Runs once, when the first target appears. The new maximum comes from baseMaxHealth, and
        // health is refilled to it, so engaging at any health restarts at full.
        LivingEntity target = this.getTarget();
        if (!coopScaled && target != null) {
            coopScaled = true;
            // Counts living non-spectators within 40 blocks, clamped from 1 to 4. Example: base
            // 300, multiplier 1.5, per-extra 0.5 and three players gives 300 × 1.5 × (1 + 0.5 × 2)
            // = 900.
            int count = serverLevel.getPlayers(p -> p.isAlive() && !p.isSpectator()
                    && p.distanceToSqr(this) <= 40.0 * 40.0).size();
            int clampedCount = Math.max(1, Math.min(4, count));
            double scaledHp = baseMaxHealth
                    * AshesCommonConfig.BOSS_HEALTH_MULTIPLIER.get()
                    * (1.0 + AshesCommonConfig.COOP_HEALTH_PER_EXTRA_PLAYER.get() * (clampedCount - 1));
            AttributeInstance attr = this.getAttribute(Attributes.MAX_HEALTH);
            if (attr != null) {
                attr.setBaseValue(scaledHp);
                this.setHealth((float) scaledHp);
            }
        }

        // Runs after co-op scaling in the same step, so onFirstEngaged already sees the scaled
        // health.
        if (!engaged && target != null) {
            engaged = true;
            if (arenaAnchorPos == null && this.getY() >= 50.0) {
                arenaAnchorPos = this.blockPosition().immutable();
            }
            // Called once per engagement. resetArenaFight clears engaged, so it can fire again
            // after a reset.
            onFirstEngaged(serverLevel, target);
        }

        // Runs even during the intro and phase transitions, so a queued counter finishes on
        // schedule.
        tickCounterCombo(serverLevel);

        // Evaluated after scaling has refilled health, so first-engagement scaling never triggers
        // a phase change.
        float pct = this.getHealth() / this.getMaxHealth();
        BossPhase desired = phaseForHealth(pct);
        // Only forward jumps apply, and several phases can be skipped at once. Dropping from 60%
        // to 20% calls onEnterPhase once, with PHASE_3 only, and later healing never returns the
        // boss to an earlier phase.
        if (desired.ordinal() > currentPhase.ordinal()) {
            currentPhase = desired;
            // 40 ticks of invulnerability; isInvulnerableTo and the combat gate below both read
            // this counter.
            transitionInvulnTicks = 40;
            emitPhaseShockwave(serverLevel);
            onEnterPhase(serverLevel, currentPhase);
        }

        // Combat hooks need a live target and run only when engaged, past the intro and outside
        // transition invulnerability.
        if (engaged && this.getIntroTicks() <= 0 && target != null && target.isAlive() && transitionInvulnTicks <= 0) {
            tickBossCombat(serverLevel, target);
        }
    }

    /**
     * Pushes every living entity within 7 blocks of the boss's bounding box 1.1 blocks outward and
     * 0.45 upward, sparing other bosses. hurtMarked sends the push to player clients.
     */
    private void emitPhaseShockwave(ServerLevel serverLevel) {
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1.2, this.getZ(),
                6, 0.8, 0.5, 0.8, 0.02);
        serverLevel.playSound(null, this.blockPosition(), ModSounds.BOSS_PHASE_ROAR.get(), SoundSource.HOSTILE, 1.2F, 0.85F);
        List<LivingEntity> nearby = serverLevel.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(7.0),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss));
        for (LivingEntity e : nearby) {
            Vec3 away = e.position().subtract(this.position()).normalize().scale(1.1);
            e.push(away.x, 0.45, away.z);
            e.hurtMarked = true;
        }
    }

    protected void broadcastToArena(ServerLevel level, String speakerKey, String lineKey) {
        // Only story bosses speak, and never while in stasis. Lines go to everyone within 48
        // blocks.
        if (!isStoryBoss() || isInBossStasis()) {
            return;
        }
        Component line = Component.translatable("boss.ashes.broadcast",
                Component.translatable(speakerKey),
                Component.translatable(lineKey));
        for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(this) <= 48.0 * 48.0)) {
            sp.sendSystemMessage(line);
        }
    }

    /**
     * Called once per engagement, after scaling, with the first target.
     */
    protected abstract void onFirstEngaged(ServerLevel level, LivingEntity target);

    /**
     * Called with the new phase after the 40-tick invulnerability has started and the shockwave
     * has fired.
     */
    protected abstract void onEnterPhase(ServerLevel level, BossPhase phase);

    /**
     * Called each AI step in which the boss is engaged, past the intro, out of transition and
     * holding a living target.
     */
    protected abstract void tickBossCombat(ServerLevel level, LivingEntity target);

    /**
     * Receives the deduplicated reward list, the searched-out safe anchor and whether the defeat
     * came from the void. It is called once per boss, last in handleBossDefeated.
     */
    protected void onBossDefeated(ServerLevel level, List<ServerPlayer> rewardPlayers, BlockPos safeAnchor, boolean fallenIntoVoid) {
    }

    /**
     * The flag is set before any other work, so a nested or repeated call, such as die followed by
     * onBelowWorld, returns immediately.
     */
    public final void handleBossDefeated(ServerLevel level, boolean fallenIntoVoid, @Nullable ServerPlayer creditPlayer) {
        if (this.defeatProcessed) {
            return;
        }
        this.defeatProcessed = true;
        this.bossEvent.removeAllPlayers();

        // The anchor search runs from the arena anchor when one exists, so a boss killed after
        // falling still rewards at its arena.
        BlockPos rawAnchor = this.arenaAnchorPos != null ? this.arenaAnchorPos : this.blockPosition();
        BlockPos safeAnchor = computeSafeArenaAnchor(level, rawAnchor);
        List<ServerPlayer> rewardPlayers = collectRewardPlayers(level, safeAnchor, creditPlayer);

        if (fallenIntoVoid) {
            Component abyssMsg = Component.translatable("boss.ashes.abyss_defeat", this.getName());
            for (ServerPlayer sp : rewardPlayers) {
                sp.sendSystemMessage(abyssMsg);
            }
            level.playSound(null, safeAnchor, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 0.85F, 0.7F);
        }

        // Boss Rush defeats award the replay advancement.
        if (this.getPersistentData().getBoolean("BossRush")) {
            for (ServerPlayer sp : rewardPlayers) {
                ModAdvancements.award(sp, "replay_boss_rush");
            }
        }

        onBossDefeated(level, rewardPlayers, safeAnchor, fallenIntoVoid);
    }

    /**
     * Builds a list in this order: the credited killer, players within 64 blocks of the boss or
     * the anchor, then engaged players still online in any dimension. Keys are UUIDs in a
     * LinkedHashMap, so each player appears once and keeps its first position.
     */
    protected List<ServerPlayer> collectRewardPlayers(ServerLevel level, BlockPos anchor, @Nullable ServerPlayer creditPlayer) {
        Map<UUID, ServerPlayer> unique = new LinkedHashMap<>();
        if (creditPlayer != null) {
            unique.put(creditPlayer.getUUID(), creditPlayer);
        }
        for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(this) <= 64.0 * 64.0
                || p.blockPosition().distSqr(anchor) <= 64.0 * 64.0)) {
            unique.put(sp.getUUID(), sp);
        }
        if (level.getServer() != null) {
            for (UUID id : this.engagedPlayers) {
                ServerPlayer sp = level.getServer().getPlayerList().getPlayer(id);
                if (sp != null) {
                    unique.put(sp.getUUID(), sp);
                }
            }
        }
        // Fallbacks run only when nobody qualified: first everyone in this level, then everyone on
        // the server, so a defeat with any player online rewards someone.
        if (unique.isEmpty()) {
            for (ServerPlayer sp : level.players()) {
                unique.put(sp.getUUID(), sp);
            }
        }
        if (unique.isEmpty() && level.getServer() != null) {
            for (ServerPlayer sp : level.getServer().getPlayerList().getPlayers()) {
                unique.put(sp.getUUID(), sp);
            }
        }
        return new ArrayList<>(unique.values());
    }

    /**
     * Picks a solid dry pad near {@code origin} so rewards and waystones are not buried
     * or suspended in the air.
     */
    protected BlockPos computeSafeArenaAnchor(ServerLevel level, BlockPos origin) {
        // Never search below Y 60.
        int safeY = Math.max(60, origin.getY());
        // Example: an origin at Y 40 becomes Y 60, so the search covers Y 54 to 64.
        BlockPos base = new BlockPos(origin.getX(), safeY, origin.getZ());
        for (int r = 0; r <= 10; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only the ring's perimeter, so each radius tests new columns. At radius
                    // 0 the single centre column passes.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) {
                        continue;
                    }
                    for (int dy = 4; dy >= -6; dy--) {
                        BlockPos candidate = base.offset(dx, dy, dz);
                        if (!level.getBlockState(candidate).isAir()) {
                            continue;
                        }
                        if (!level.getBlockState(candidate.above()).isAir()) {
                            continue;
                        }
                        if (level.getBlockState(candidate.below()).isAir()) {
                            continue;
                        }
                        if (!level.getFluidState(candidate.below()).isEmpty()) {
                            continue;
                        }
                        return candidate;
                    }
                }
            }
        }
        return base;
    }

    /**
     * Only copies of stack are passed on, so the caller's stack is never changed.
     */
    protected void deliverRewardItem(ServerLevel level, ServerPlayer player, BlockPos safeAnchor, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        if (!player.getInventory().add(stack.copy())) {
            // Drop at the player unless they are below Y 50; then drop at the safe anchor.
            BlockPos dropPos = player.blockPosition().getY() >= 50.0
                    ? player.blockPosition()
                    : safeAnchor;
            ItemEntity itemEntity = new ItemEntity(level,
                    dropPos.getX() + 0.5, dropPos.getY() + 0.6, dropPos.getZ() + 0.5, stack.copy());
            itemEntity.setNoGravity(false);
            // Invulnerable so fire, lava or explosions near the drop point cannot destroy the
            // reward.
            itemEntity.setInvulnerable(true);
            level.addFreshEntity(itemEntity);
        }
    }

    protected void placeArenaWaystoneIfAbsent(ServerLevel level, BlockPos near) {
        // Scans a 25 × 12 × 25 box, 7500 blocks. One existing waystone anywhere in it skips
        // placement.
        for (BlockPos check : BlockPos.betweenClosed(near.offset(-12, -5, -12), near.offset(12, 6, 12))) {
            if (level.getBlockState(check).is(ModBlocks.LANTERN_WAYSTONE.get())) {
                return;
            }
        }
        BlockPos safe = computeSafeArenaAnchor(level, near);
        // Rechecked because computeSafeArenaAnchor can return its unchecked fallback. In that case
        // nothing is placed unless that spot also has air over a non-air floor.
        if (level.getBlockState(safe).isAir() && !level.getBlockState(safe.below()).isAir()) {
            level.setBlockAndUpdate(safe, ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        }
    }

    /** Finale ally boss: ignores player and Lantern Guard damage. */
    public boolean isFinaleAllyBoss() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // During stasis, only damage tagged as bypassing invulnerability, such as the void or
        // /kill, gets through.
        if (isInBossStasis() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        if (isFinaleAllyBoss()) {
            Entity direct = source.getDirectEntity();
            Entity attacker = source.getEntity();
            // Projectiles are traced to their owner, so arrows shot by players or guards are
            // ignored as well as direct hits.
            if (attacker == null && direct instanceof Projectile projectile) {
                attacker = projectile.getOwner();
            }
            if (attacker instanceof Player || attacker instanceof LanternGuardNpc
                    || direct instanceof Player || direct instanceof LanternGuardNpc) {
                return false;
            }
        }
        // Player damage, direct or through a projectile, is handled apart from other damage so the
        // health actually lost can be measured.
        if (!this.level().isClientSide() && this.level() instanceof ServerLevel sl) {
            Entity attacker = source.getEntity();
            if (attacker == null && source.getDirectEntity() instanceof Projectile projectile) {
                attacker = projectile.getOwner();
            }
            if (attacker instanceof ServerPlayer sp && this.canAttack(sp)) {
                this.engagedPlayers.add(sp.getUUID());
                float healthBefore = this.getHealth();
                // Measured as the health difference around the super call, so armor and
                // resistances are already applied. Blocked or invulnerable hits record nothing.
                boolean accepted = super.hurt(source, amount);
                float dealt = Math.max(0.0F, healthBefore - this.getHealth());
                if (accepted && dealt > 0.0F) {
                    recordBurstDamage(sp, dealt);
                    return true;
                }
                return accepted;
            }
        }
        return super.hurt(source, amount);
    }

    /**
     * Samples are added even during cooldown, so the 70-tick window is full when the cooldown
     * ends. Only the attacking player's list is pruned.
     */
    private void recordBurstDamage(ServerPlayer player, float damage) {
        if (!this.isAlive()) {
            return;
        }
        List<BurstDamageSample> samples = recentBurstDamage.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>());
        samples.removeIf(sample -> this.tickCount - sample.tick() > 70);
        samples.add(new BurstDamageSample(this.tickCount, damage));
        if (burstResponseCooldown > 0) {
            return;
        }

        float burst = 0.0F;
        for (BurstDamageSample sample : samples) {
            burst += sample.damage();
        }
        // The threshold is 14% of maximum health: with 900 max, a player must deal 126 within 70
        // ticks.
        if (burst < this.getMaxHealth() * 0.14F) {
            return;
        }

        double distanceSqr = this.distanceToSqr(player);
        // Above 10 blocks the boss closes the gap, and within 5.5 blocks it counters. Between the
        // two nothing fires, no cooldown starts and the samples are kept, so a later hit at the
        // right range can still trigger.
        if (distanceSqr > 10.0 * 10.0) {
            burstResponseCooldown = 180;
            recentBurstDamage.clear();
            performBurstGapCloser((ServerLevel) this.level(), player);
        } else if (distanceSqr <= 5.5 * 5.5) {
            burstResponseCooldown = 180;
            recentBurstDamage.clear();
            performBurstDisengage((ServerLevel) this.level(), player);
        }
    }

    /**
     * The direction toward the boss is computed before any teleport, so the pull branch uses the
     * pre-move positions.
     */
    private void performBurstGapCloser(ServerLevel level, ServerPlayer player) {
        Vec3 towardBoss = this.position().subtract(player.position()).normalize();
        level.sendParticles(this instanceof TidecallerEntity ? ParticleTypes.BUBBLE : ParticleTypes.CLOUD,
                player.getX(), player.getY() + 0.8, player.getZ(), 20, 0.45, 0.55, 0.45, 0.08);
        level.playSound(null, player.blockPosition(), this instanceof TidecallerEntity
                        ? SoundEvents.TRIDENT_RIPTIDE_1.value()
                        : SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.HOSTILE, 1.0F, 0.8F);

        // StonebreakerEntity also raises a wall behind the player, and still pulls them toward it.
        if (this instanceof StonebreakerEntity) {
            placeTemporaryCounterWall(level, player);
        }

        // These three classes teleport 2.4 blocks past the player, on the side away from the boss.
        // The jump is skipped silently if the spot is outside build limits or would collide.
        if (this instanceof EmberwardenEntity || this instanceof OrrinBossEntity || this instanceof CinderBossEntity) {
            Vec3 away = player.position().subtract(this.position()).normalize();
            Vec3 destination = player.position().add(away.scale(2.4));
            if (canTeleportTo(destination) && level.noCollision(this, this.getBoundingBox().move(destination.subtract(this.position())))) {
                this.teleportTo(destination.x, destination.y, destination.z);
            }
        } else {
            // All other bosses pull the player toward them. hurtMarked sends the push to the
            // client.
            player.push(towardBoss.x * 1.15, 0.28, towardBoss.z * 1.15);
            player.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 0.8, this.getZ(),
                12, 0.55, 0.5, 0.55, 0.1);
    }

    /** Whether this boss may emit story dialogue; story bosses only by default. */
    protected boolean canEmitStoryDialogue() {
        return isStoryBoss();
    }

    /**
     * Only arms the counter. tickCounterCombo telegraphs for 8 AI steps, then lands the knockback.
     */
    private void performBurstDisengage(ServerLevel level, ServerPlayer player) {
        this.counterDisengageTarget = player.getUUID();
        this.counterDisengageTicks = 8;
        level.sendParticles(this instanceof TidecallerEntity ? ParticleTypes.BUBBLE : ParticleTypes.ELECTRIC_SPARK,
                this.getX(), this.getY() + 0.8, this.getZ(), 18, 0.65, 0.5, 0.65, 0.035);
        level.playSound(null, this.blockPosition(), this instanceof StonebreakerEntity
                        ? SoundEvents.DEEPSLATE_BREAK
                        : SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE, 0.9F, 0.65F);
    }

    /**
     * The disengage runs first and returns, so it and the combo never act in the same step. After
     * the 5-damage knockback, the combo waits 7 steps, hits for 4, waits 7 more and hits for 4
     * again.
     */
    private void tickCounterCombo(ServerLevel level) {
        if (this.counterDisengageTicks > 0 && this.counterDisengageTarget != null) {
            ServerPlayer target = level.getServer() == null ? null
                    : level.getServer().getPlayerList().getPlayer(this.counterDisengageTarget);
            // The target is dropped if it is offline, dead, in another level, not attackable or
            // more than 8 blocks away, checked every step of the telegraph.
            if (target == null || !target.isAlive() || target.level() != level || !this.canAttack(target)
                    || this.distanceToSqr(target) > 8.0 * 8.0) {
                this.counterDisengageTarget = null;
                this.counterDisengageTicks = 0;
                return;
            }
            this.counterDisengageTicks--;
            if (this.counterDisengageTicks > 0) {
                // Particles appear when 6, 4 or 2 steps remain, marking the player before the
                // knockback.
                if (this.counterDisengageTicks % 2 == 0) {
                    level.sendParticles(this instanceof TidecallerEntity ? ParticleTypes.BUBBLE : ParticleTypes.CRIT,
                            target.getX(), target.getY() + 0.3, target.getZ(), 6, 0.4, 0.08, 0.4, 0.02);
                }
                return;
            }
            Vec3 away = target.position().subtract(this.position()).normalize();
            target.hurt(level.damageSources().mobAttack(this), 5.0F);
            target.push(away.x * 1.35, 0.42, away.z * 1.35);
            target.hurtMarked = true;
            level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.8, this.getZ(),
                    3, 0.55, 0.4, 0.55, 0.02);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, this.getX(), this.getY() + 1.0, this.getZ(),
                    12, 0.55, 0.5, 0.55, 0.0);
            level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 0.9F, 0.7F);
            this.counterDisengageTarget = null;
            this.counterComboTarget = target.getUUID();
            this.counterComboStage = 0;
            this.counterComboTicks = 7;
            // Returning here delays the combo's first countdown until the next step.
            return;
        }

        if (this.counterComboTicks > 0 && this.counterComboTarget != null) {
            this.counterComboTicks--;
            if (this.counterComboTicks > 0) {
                return;
            }
            // The combo target is checked only when a hit is due, and an invalid target cancels
            // the remaining hits.
            ServerPlayer target = level.getServer() == null ? null
                    : level.getServer().getPlayerList().getPlayer(this.counterComboTarget);
            if (target == null || !target.isAlive() || target.level() != level || !this.canAttack(target)
                    || this.distanceToSqr(target) > 8.0 * 8.0) {
                this.counterComboTarget = null;
                return;
            }
            Vec3 away = target.position().subtract(this.position()).normalize();
            target.hurt(level.damageSources().mobAttack(this), 4.0F);
            target.push(away.x * 0.65, 0.22, away.z * 0.65);
            target.hurtMarked = true;
            level.sendParticles(this instanceof TidecallerEntity ? ParticleTypes.SPLASH : ParticleTypes.CRIT,
                    target.getX(), target.getY() + 0.8, target.getZ(), 8, 0.35, 0.45, 0.35, 0.06);
            this.counterComboStage++;
            // Two hits end the combo. Otherwise the next hit is queued 7 steps later.
            if (this.counterComboStage >= 2) {
                this.counterComboTarget = null;
            } else {
                this.counterComboTicks = 7;
            }
        }
    }

    /**
     * The wall is 3 blocks wide and 2 high, perpendicular to the boss-to-player line, 1.3 blocks
     * beyond the player. Example: with the player due east, side = (0, 0, 1), so the wall runs
     * north–south.
     */
    private void placeTemporaryCounterWall(ServerLevel level, ServerPlayer player) {
        Vec3 away = player.position().subtract(this.position()).normalize();
        int baseX = (int) Math.floor(player.getX() + away.x * 1.3);
        int baseZ = (int) Math.floor(player.getZ() + away.z * 1.3);
        // Nothing is built if no standing spot exists within 4 columns.
        BlockPos surface = findGroundedSurface(level, new BlockPos(baseX, player.getBlockY(), baseZ), 4);
        if (surface == null) {
            return;
        }
        Vec3 side = new Vec3(-away.z, 0.0, away.x);
        for (int width = -1; width <= 1; width++) {
            // Rounding the side vector means diagonal directions can place neighbouring columns on
            // the same or diagonal blocks.
            int x = surface.getX() + (int) Math.round(side.x * width);
            int z = surface.getZ() + (int) Math.round(side.z * width);
            for (int height = 0; height < 2; height++) {
                BlockPos pos = new BlockPos(x, surface.getY() + height, z);
                BlockState old = level.getBlockState(pos);
                // Only air or replaceable blocks are used, never protected story blocks or blocks
                // with block entities, so nothing with stored contents is overwritten.
                if ((old.isAir() || old.canBeReplaced()) && !old.is(ModTags.Blocks.STORY_PROTECTED)
                        && level.getBlockEntity(pos) == null) {
                    this.temporaryCounterWall.putIfAbsent(pos.immutable(), old);
                    level.setBlockAndUpdate(pos, Blocks.COBBLED_DEEPSLATE.defaultBlockState());
                }
            }
        }
    }

    /**
     * Runs on ticks whose tickCount is a multiple of 50, so a wall lasts anywhere up to 50 ticks
     * depending on when it went up.
     */
    private void tickTemporaryCounterWall(ServerLevel level) {
        if (this.tickCount % 50 != 0 || this.temporaryCounterWall.isEmpty()) {
            return;
        }
        for (Map.Entry<BlockPos, BlockState> entry : this.temporaryCounterWall.entrySet()) {
            // A block is restored only if it is still cobbled deepslate, so blocks players have
            // since changed are left as they are. Every entry is then forgotten either way.
            if (level.getBlockState(entry.getKey()).is(Blocks.COBBLED_DEEPSLATE)) {
                level.setBlockAndUpdate(entry.getKey(), entry.getValue());
            }
        }
        this.temporaryCounterWall.clear();
    }

    /**
     * Searches square rings out to radius. For each column it first scans from 8 above to 24 below
     * the desired height, then from the heightmap top down 48 blocks, clamped to build limits. It
     * returns the first hit, or null.
     */
    protected static BlockPos findGroundedSurface(ServerLevel level, BlockPos desired, int radius) {
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Perimeter filter: interior columns were already tried at smaller radii.
                    if (r > 0 && Math.abs(dx) != r && Math.abs(dz) != r) {
                        continue;
                    }
                    int x = desired.getX() + dx;
                    int z = desired.getZ() + dz;
                    int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos found = findGroundedSurfaceInYRange(level, x, z,
                            Math.min(level.getMaxBuildHeight() - 2, desired.getY() + 8),
                            Math.max(level.getMinBuildHeight() + 1, desired.getY() - 24));
                    if (found == null) {
                        found = findGroundedSurfaceInYRange(level, x, z,
                                Math.min(top, level.getMaxBuildHeight() - 2),
                                Math.max(level.getMinBuildHeight() + 1, top - 48));
                    }
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans downward, so the highest valid spot in the range wins. It needs air at feet and head
     * over a floor whose top face is sturdy and holds no fluid.
     */
    private static BlockPos findGroundedSurfaceInYRange(ServerLevel level, int x, int z, int startY, int endY) {
        for (int y = startY; y >= endY; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            if (!level.getBlockState(feet).isAir() || !level.getBlockState(feet.above()).isAir()) {
                continue;
            }
            if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
                continue;
            }
            if (!level.getFluidState(feet.below()).isEmpty()) {
                continue;
            }
            return feet.immutable();
        }
        return null;
    }

    /**
     * Guards against NaN or infinite coordinates from vector maths before they reach teleport
     * calls.
     */
    protected static boolean isFinite(Vec3 value) {
        return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    /**
     * Keeps a margin of 2 blocks above the minimum build height and 3 below the maximum, which
     * leaves room for the entity's height.
     */
    protected boolean canTeleportTo(Vec3 destination) {
        return isFinite(destination)
                && destination.y >= this.level().getMinBuildHeight() + 2.0
                && destination.y <= this.level().getMaxBuildHeight() - 3.0;
    }

    // ========== Damage gating / invulnerability ==========

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // During phase transitions and the intro, everything except a creative player's damage is
        // refused.
        if ((transitionInvulnTicks > 0 || this.getIntroTicks() > 0) && !source.isCreativePlayer()) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players who start tracking after defeat do not get the bar back.
        if (shouldShowBossBar()) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removal is unconditional, so players out of tracking range never keep a stale bar.
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource damageSource) {
        super.die(damageSource);
        if (this.level() instanceof ServerLevel sl) {
            // Only a ServerPlayer credited as the causing entity becomes the killer. Other kills
            // pass null and rely on proximity and engagement.
            ServerPlayer killer = damageSource.getEntity() instanceof ServerPlayer sp ? sp : null;
            handleBossDefeated(sl, false, killer);
        } else {
            // On the client, only the local boss-event list is cleared.
            this.bossEvent.removeAllPlayers();
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Distance despawn is always refused, which adds to setPersistenceRequired in the
        // constructor.
        return false;
    }

    /**
     * Returns a living boss to its arena anchor and restarts the fight at full health.
     */
    public void resetArenaFight(ServerLevel level) {
        // Does nothing for defeated or dead bosses, so it cannot revive a boss mid-death.
        if (this.defeatProcessed || !this.isAlive()) {
            return;
        }
        // Uses the fallback to the current block if no anchor was set, so the move may be a no-op.
        BlockPos anchor = this.getArenaAnchorPos();
        this.moveTo(anchor.getX() + 0.5, anchor.getY() + 0.1, anchor.getZ() + 0.5, this.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        // Returns to phase one and clears engagement, so the next target runs onFirstEngaged
        // again. Co-op scaling, intro and QTE flags are kept, so scaling and the intro are not
        // repeated.
        this.currentPhase = BossPhase.PHASE_1;
        this.engaged = false;
        this.transitionInvulnTicks = 0;
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
        this.setTarget(null);
        this.setLastHurtByMob(null);
        this.clearFire();
        this.removeAllEffects();
        // Refills to the current, already scaled maximum.
        this.setHealth(this.getMaxHealth());
        this.bossEvent.setProgress(1.0F);
        this.engagedPlayers.clear();
        onArenaReset(level);
    }

    protected void onArenaReset(ServerLevel level) {
    }

    /**
     * Above 50% is phase one, above 25% is phase two, and anything else is phase three. Exactly
     * 0.5 gives PHASE_2, and exactly 0.25 gives PHASE_3.
     */
    protected BossPhase phaseForHealth(float healthPercent) {
        return healthPercent > 0.5F ? BossPhase.PHASE_1
                : healthPercent > 0.25F ? BossPhase.PHASE_2
                : BossPhase.PHASE_3;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved by name, which readAdditionalSaveData parses back with valueOf.
        tag.putString("BossPhase", this.currentPhase.name());
        tag.putBoolean("CoopScaled", this.coopScaled);
        tag.putBoolean("Engaged", this.engaged);
        tag.putBoolean("DefeatProcessed", this.defeatProcessed);
        tag.putBoolean("QteTriggered", this.qteTriggered);
        tag.putBoolean("IntroStarted", this.introStarted);
        // Writes the combined story flag, so finale bosses load with storyBoss true.
        tag.putBoolean("StoryBoss", this.isStoryBoss());
        // Anchor coordinates are written only when an anchor exists. Loading checks for the X key
        // alone.
        if (this.arenaAnchorPos != null) {
            tag.putInt("ArenaAnchorX", this.arenaAnchorPos.getX());
            tag.putInt("ArenaAnchorY", this.arenaAnchorPos.getY());
            tag.putInt("ArenaAnchorZ", this.arenaAnchorPos.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("BossPhase")) {
            try {
                // An unknown phase name falls back to PHASE_1 instead of failing the load.
                this.currentPhase = BossPhase.valueOf(tag.getString("BossPhase"));
            } catch (IllegalArgumentException ignored) {
                this.currentPhase = BossPhase.PHASE_1;
            }
        }
        // Missing keys read as false, so a boss without saved data starts unscaled, unengaged and
        // with no intro played.
        this.coopScaled = tag.getBoolean("CoopScaled");
        this.engaged = tag.getBoolean("Engaged");
        this.defeatProcessed = tag.getBoolean("DefeatProcessed");
        this.qteTriggered = tag.getBoolean("QteTriggered");
        this.introStarted = tag.getBoolean("IntroStarted");
        this.storyBoss = tag.getBoolean("StoryBoss");
        if (tag.contains("ArenaAnchorX")) {
            // Restored exactly as saved. The Y-50 rule used when capturing at runtime is not
            // reapplied.
            this.arenaAnchorPos = new BlockPos(tag.getInt("ArenaAnchorX"), tag.getInt("ArenaAnchorY"), tag.getInt("ArenaAnchorZ"));
        }
    }
}
