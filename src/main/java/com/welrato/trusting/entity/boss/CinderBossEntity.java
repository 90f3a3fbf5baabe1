/*
 * Implements the campaign's final boss mob, which stands idle and invulnerable until engageBattle
 * runs (from tick or another caller), then fights through three health phases using the goals
 * added in registerGoals plus the timed fractured and cataclysm moves in tickBossCombat. The
 * projectile combo and both move pickers advance the shared comboStep counter, so their sequences
 * interleave. Four synced flags (masked, allied, battle active, story ally) and the surrendered
 * field gate most methods: targeting, damage intake, the boss bar and the AI all check them first.
 * In the finale an allied mode turns it against OrrinBossEntity, hostile LanternGuardNpc and
 * AshboundSoldierEntity, makes it ignore players, and walks it beside a player when nothing is
 * targeted. Low health, defeat and an allied death hand control to EndingSequenceManager according
 * to players' stored campaign choices, and the save methods carry the flags across reloads.
 */
package com.welrato.trusting.entity.boss;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.goal.ElementalProjectileGoal;
import com.welrato.trusting.entity.boss.goal.PhaseSummonGoal;
import com.welrato.trusting.entity.boss.goal.TelegraphedSlamGoal;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.HearthVillagerNpc;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.entity.npc.RebelScoutNpc;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.event.EndingSequenceManager;
import com.welrato.trusting.event.FinaleRules;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CAstralEclipsePacket;
import com.welrato.trusting.network.S2CPlayCutsceneOverlayPacket;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModDamageTypes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Cinder — the final elemental boss.
 *
 * Three phases by health:
 * I   (above 65%) element pairs, ash barriers and fractured moves.
 * II  (above 30%) elemental volleys, cataclysm and astral judgment.
 * III (30% and below) mastery echoes.
 *
 * In the finale Cinder can instead fight as an ally against Orrin.
 */
public class CinderBossEntity extends AbstractElementalBoss {

    /**
     * Shared by the constructor and createBossAttributes; with 500 HP the phaseForHealth cut-offs
     * fall at 325 HP (phase II) and 150 HP (phase III), and the surrender check in hurt fires once
     * a hit would leave 75 HP or less.
     */
    private static final double BASE_HP = 500.0;
    /**
     * Synced flags readable on both sides; DATA_MASKED starts true and is cleared by engageBattle,
     * while the other three start false.
     */
    private static final EntityDataAccessor<Boolean> DATA_MASKED = SynchedEntityData.defineId(CinderBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_ALLIED = SynchedEntityData.defineId(CinderBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BATTLE_ACTIVE = SynchedEntityData.defineId(CinderBossEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set only through setStoryAlly; while true the player target goal is off, tick stops
     * auto-engaging, and the finale ally branches in customServerAiStep, hurt and die can apply.
     */
    private static final EntityDataAccessor<Boolean> DATA_STORY_ALLY = SynchedEntityData.defineId(CinderBossEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Shared counter advanced by castElementCombo and by both move pickers in tickBossCombat, so
     * each caller sees a step value the other has already moved; it is only ever incremented.
     */
    private int comboStep = 0;
    /**
     * One-shot guards for the phase II memory flashback and the phase III sky unlock in
     * onEnterPhase; they are kept only in memory and not written to save data.
     */
    private boolean flashback66Shown = false;
    private boolean flashback33Shown = false;
    private boolean surrendered = false;
    /**
     * Set when the throne intro dialogue opens from mobInteract, so this entity opens it at most
     * once; saved as IntroDialogueShown.
     */
    private boolean introDialogueShown = false;

    /** Original block states of the fractured arena floor, restored when the timer runs out. */
    private final Map<BlockPos, BlockState> fracturedFloor = new HashMap<>();
    /**
     * Ticks until fracturedFloor is put back; counted down at the end of customServerAiStep and
     * restored when it reaches 0, so 0 means no restore is pending.
     */
    private int floorRestoreTimer = 0;
    /**
     * Ticks before the next fractured move starts; the initial 95 delays the first one, after
     * which tickBossCombat resets it to 80 in phase III or 115 otherwise.
     */
    private int fracturedMoveCooldown = 95;
    /**
     * Remaining telegraph ticks of the move in fracturedMoveIndex; while above 0 tickBossCombat
     * only telegraphs and returns, and the move resolves on the tick it reaches 0.
     */
    private int fracturedMoveWindup = 0;
    private int fracturedMoveIndex = 0;
    /**
     * Counts down only outside phase I; reaching 0 queues move 6 or 7, and the moves reload it
     * themselves (190 or 250 in beginCataclysmOfFive, 220 in beginAstralJudgment).
     */
    private int cataclysmCooldown = 260;
    /**
     * Set to 120 ticks after a successful air counter in hurt, blocking another counter for that
     * long.
     */
    private int airCounterCooldown = 0;
    /**
     * In-memory copy of the finale flag; isFinaleStoryBoss also checks the persistent-data key, so
     * either source marks it.
     */
    private boolean finaleStoryBoss;
    /**
     * Ticks left of the memory stasis started in beginHearthMemoryStasis; tick counts it down on
     * the server and releases memoryFrozenMobs at 0.
     */
    private int memoryStasisTicks = 0;
    /**
     * Maps each mob frozen by the memory stasis to its noAi value before freezing, in insertion
     * order, so restoreMemoryStasisMobs can put back exactly that value.
     */
    private final Map<Mob, Boolean> memoryFrozenMobs = new LinkedHashMap<>();
    /**
     * Makes the phase III ally outburst line and its effects play only once per entity.
     */
    private boolean cinderSnapAnnounced = false;

    /**
     * Passes the translated name, a red bar and BASE_HP to the base class, then arms Cinder with a
     * netherite sword in the main hand.
     */
    public CinderBossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, Component.translatable("entity.ashes.cinder_boss"),
            BossEvent.BossBarColor.RED, BASE_HP);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_SWORD));
    }

    /**
     * Attribute set for the entity type; knockback resistance 1.0 cancels knockback entirely, and
     * the 18 attack damage is scaled per phase inside doHurtTarget.
     */
    public static AttributeSupplier.Builder createBossAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, BASE_HP)
            .add(Attributes.MOVEMENT_SPEED, 0.34D)
            .add(Attributes.ARMOR, 19.0D)
            .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
            .add(Attributes.ATTACK_DAMAGE, 18.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
            .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override
    protected void registerGoals() {
        // Base goals are added first; the three below join at priorities 1 and 2.
        super.registerGoals();
        // Slam goal whose final callback does nothing in ally mode; otherwise each living entity
        // within 5 blocks of Cinder's box, except Cinder bosses, takes 10 damage and is thrown 0.9
        // horizontally away plus 0.4 upward.
        this.goalSelector.addGoal(1, new TelegraphedSlamGoal(this, 4.8, 18, () -> 60,
            ParticleTypes.FLAME,
            (sl) -> {
                if (this.isAllyMode()) return;
                sl.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.8, this.getZ(),
                    6, 1.4, 0.3, 1.4, 0.04);
                sl.playSound(null, this.blockPosition(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.95f, 0.9f);
                for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(5.0),
                        hit -> hit != this && hit.isAlive() && !(hit instanceof CinderBossEntity))) {
                    e.hurt(ModDamageTypes.source(sl, ModDamageTypes.SOVEREIGN_THUNDER, this), 10);
                    // The direction runs from Cinder to the victim, so the push points outward;
                    // hurtMarked makes the server send the new velocity to the client.
                    Vec3 away = e.position().subtract(this.position()).normalize().scale(0.9);
                    e.push(away.x, 0.4, away.z);
                    e.hurtMarked = true;
                }
            }));
        // Projectile goal that calls castElementCombo; its supplier returns 28 in ally mode and
        // otherwise 36, 32 or 26 for phases I, II and III.
        this.goalSelector.addGoal(1, new ElementalProjectileGoal(this, 42.0,
            15,
            () -> isAllyMode() ? 28 : switch (this.getCurrentPhase()) {
                case PHASE_2 -> 32;
                case PHASE_3 -> 26;
                default -> 36;
            },
            ParticleTypes.END_ROD,
            this::castElementCombo));
        // Applies only while hostile in phase II; its action is fractureArenaFloor and the target
        // argument is ignored.
        this.goalSelector.addGoal(2, new PhaseSummonGoal(this,
            20, () -> 95,
            boss -> !this.isAllied() && boss.getCurrentPhase() == BossPhase.PHASE_2,
            ParticleTypes.ASH,
            (sl, target) -> fractureArenaFloor(sl)));
    }

    @Override
    protected void registerTargetGoals() {
        // Retaliation is filtered through canAttack both when choosing and when keeping a target,
        // so allied Cinder does not turn on players or friendly NPCs that hit it.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                var attacker = this.mob.getLastHurtByMob();
                return attacker != null
                    && CinderBossEntity.this.canAttack(attacker)
                    && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                var target = this.mob.getTarget();
                return target != null
                    && CinderBossEntity.this.canAttack(target)
                    && super.canContinueToUse();
            }
        });
        // Players are hunted only when not creative or spectator, Cinder is not a story ally, and
        // canAttack agrees, which also needs an active, unsurrendered battle.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false,
            target -> target instanceof Player player
                && !player.isCreative() && !player.isSpectator()
                && !isStoryAlly() && this.canAttack(target)));
        // The two Orrin goals split by side: allied Cinder targets any living Orrin, while hostile
        // Cinder targets only an Orrin that is itself allied.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<OrrinBossEntity>(this, OrrinBossEntity.class, 10, true, false,
            target -> this.isAllied() && target.isAlive()));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<OrrinBossEntity>(this, OrrinBossEntity.class, 10, true, false,
            target -> !this.isAllied() && target instanceof OrrinBossEntity orrin && orrin.isAllied() && orrin.isAlive()));
        // Hostile-mode guards and, at the lowest priority, Ashbound soldiers are targeted only
        // while Cinder is allied.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<LanternGuardNpc>(this, LanternGuardNpc.class, 10, true, false,
            target -> this.isAllied() && target instanceof LanternGuardNpc guard && guard.isHostileMode()));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<AshboundSoldierEntity>(this, AshboundSoldierEntity.class, 10, true, false,
            target -> this.isAllied() && target.isAlive()));
    }

    @Override
    protected boolean shouldShowBossBar() {
        // The bar stays hidden until the battle is active and again after surrender.
        return super.shouldShowBossBar() && this.isBattleActive() && !this.surrendered;
    }

    @Override
    public boolean isBossCombatReady() {
        // Adds the same battle and surrender gate to the base readiness check, so an idle or
        // surrendered Cinder never counts as ready.
        return super.isBossCombatReady() && this.isBattleActive() && !this.surrendered;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts masked; setMasked(false) in engageBattle swaps in the unmasked names.
        builder.define(DATA_MASKED, true);
        builder.define(DATA_ALLIED, false);
        builder.define(DATA_BATTLE_ACTIVE, false);
        builder.define(DATA_STORY_ALLY, false);
    }

    public boolean isMasked() {
        return this.entityData.get(DATA_MASKED);
    }

    public void setMasked(boolean masked) {
        this.entityData.set(DATA_MASKED, masked);
        // Unmasking renames bar and entity only while hostile, since setAllied supplies its own
        // names in ally mode.
        if (!masked && !this.isAllied()) {
            this.bossEvent.setName(Component.translatable("entity.ashes.cinder_boss.unmasked"));
            this.setCustomName(Component.translatable("entity.ashes.cinder_boss.name_short"));
        }
    }

    public boolean isAllied() {
        return this.entityData.get(DATA_ALLIED);
    }

    public void setAllied(boolean allied) {
        this.entityData.set(DATA_ALLIED, allied);
        if (allied) {
            // Allying drops all aggro at once and turns the bar white with the allied name.
            this.clearHostileAggroImmediate();
            this.bossEvent.setColor(BossEvent.BossBarColor.WHITE);
            this.bossEvent.setName(Component.translatable("entity.ashes.cinder_boss.allied"));
            this.setCustomName(Component.translatable("entity.ashes.cinder_boss.name_short"));
        } else {
            // Leaving ally mode restores the hostile bar: purple in phase III, red otherwise, with
            // a name matching the mask state.
            this.bossEvent.setColor(this.getCurrentPhase() == BossPhase.PHASE_3
                ? BossEvent.BossBarColor.PURPLE
                : BossEvent.BossBarColor.RED);
            this.bossEvent.setName(this.isMasked()
                ? Component.translatable("entity.ashes.cinder_boss")
                : Component.translatable("entity.ashes.cinder_boss.unmasked"));
        }
    }

    /**
     * isAllyMode and setAllyMode are aliases of the DATA_ALLIED accessors; both spellings are used
     * throughout.
     */
    public boolean isAllyMode() {
        return this.isAllied();
    }

    public void setAllyMode(boolean ally) {
        this.setAllied(ally);
    }

    /**
     * Clears target, last attackers, path, attack animation, fire and motion, and forgets
     * engagedPlayers, so nothing from the hostile fight carries into ally mode.
     */
    public void clearHostileAggroImmediate() {
        this.setTarget(null);
        this.setLastHurtByMob(null);
        this.setLastHurtByPlayer(null);
        this.getNavigation().stop();
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
        this.clearFire();
        this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        this.engagedPlayers.clear();
    }

    public void hideBossBar() {
        this.bossEvent.removeAllPlayers();
    }

    @Override
    public void resetArenaFight(ServerLevel level) {
        // An allied, surrendered or not-yet-engaged Cinder only clears aggro and refills health
        // instead of running the base arena reset.
        if (this.isAllied() || this.surrendered || !this.isBattleActive()) {
            this.clearHostileAggroImmediate();
            this.setHealth(this.getMaxHealth());
            return;
        }
        super.resetArenaFight(level);
    }

    public boolean isBattleActive() {
        return this.entityData.get(DATA_BATTLE_ACTIVE);
    }

    public boolean isStoryAlly() {
        return this.entityData.get(DATA_STORY_ALLY);
    }

    @Override
    public boolean isFinaleAllyBoss() {
        return this.isStoryAlly();
    }

    public void setStoryAlly(boolean storyAlly) {
        this.entityData.set(DATA_STORY_ALLY, storyAlly);
    }

    @Override
    public boolean isFinaleStoryBoss() {
        // Either the field or the persistent-data key counts, so the flag holds even where only
        // the key was set.
        return this.finaleStoryBoss || this.getPersistentData().getBoolean("AshesFinaleStoryBoss");
    }

    public void setFinaleStoryBoss(boolean storyBoss) {
        this.finaleStoryBoss = storyBoss;
        // Writes both sources and forwards to setStoryBoss, so isStoryBoss checks elsewhere also
        // see it.
        this.getPersistentData().putBoolean("AshesFinaleStoryBoss", storyBoss);
        this.setStoryBoss(storyBoss);
    }

    public boolean isSurrendered() { return this.surrendered; }

    /**
     * The intro never starts by itself; engageBattle begins it.
     */
    @Override
    protected boolean shouldAutoTriggerIntro() { return false; }

    @Override
    protected Component getBossIntroSubtitle() {
        return Component.translatable("title.ashes.boss.cinder");
    }

    @Override
    protected void onIntroStarted(ServerLevel level, Vec3 targetPos) {
        // The entrance effect gets 45 as its tick argument at the start, then tickIntroSequence
        // passes the ticks remaining on each later tick.
        emitCrownThunderEntrance(this, level, targetPos, 45);
    }

    @Override
    protected void tickIntroSequence(ServerLevel level, int ticksRemaining) {
        // With no stored intro target, no entrance effect is emitted that tick.
        if (this.introTargetPos != null) {
            emitCrownThunderEntrance(this, level, this.introTargetPos, ticksRemaining);
        }
    }

    /**
     * Starts the battle: clears cutscene freezes, unmasks Cinder and, unless allied,
     * begins the dramatic intro.
     */
    public void engageBattle() {
        // Clearing both cutscene keys makes isScriptedCutsceneFrozen false, so engaging also ends
        // any cutscene hold.
        this.getPersistentData().remove("AshesScriptedCutscene");
        this.getPersistentData().remove("AshesFrozenForCutscene");
        this.setMasked(false);
        this.entityData.set(DATA_BATTLE_ACTIVE, true);
        this.engaged = true;
        // Allied Cinder skips the intro, and introStarted keeps it from replaying on later calls.
        if (this.level() instanceof ServerLevel sl && !this.isAllied() && !this.introStarted) {
            this.beginDramaticIntro(sl);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Client calls and off-hand clicks return without acting, so each click is handled once,
        // on the server, for the main hand.
        if (this.level().isClientSide() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }
        // The throne dialogue only opens for a story boss that is idle, not surrendered and has
        // not shown it yet.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp
                && this.isStoryBoss()
                && !this.isBattleActive() && !this.surrendered && !this.introDialogueShown) {
            PlayerCampaignData pdata = CampaignSavedData.get(sp.getServer()).getOrCreatePlayerData(sp.getUUID());
            // The per-player flag stops the dialogue repeating for a player who has already seen
            // it from any Cinder, and it is stored through mutateAndSync as well.
            if (!pdata.isThroneCinderIntroShown()) {
                this.introDialogueShown = true;
                pdata.setThroneCinderIntroShown(true);
                CampaignSavedData.get(sp.getServer())
                    .mutateAndSync(sp, d -> d.setThroneCinderIntroShown(true));
                DialogueRegistry.openDialogue(sp, "throne_cinder_intro");
            }
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    // -------------------- Allied behaviour -----------------------------------

    @Override
    public boolean canAttack(LivingEntity target) {
        // Nothing is attackable before engagement or after surrender, and creative or spectator
        // players never are.
        if (target == null || !this.isBattleActive() || this.surrendered) {
            return false;
        }
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        // In ally mode players, the friendly NPC types, other Cinder bosses and non-hostile guards
        // are excluded; everything else falls to the base check.
        if (this.isAllied()) {
            if (target instanceof Player
                || target instanceof SeraNpc
                || target instanceof RebelScoutNpc
                || target instanceof DaxNpc
                || target instanceof HearthVillagerNpc
                || target instanceof CinderBossEntity) {
                return false;
            }
            if (target instanceof LanternGuardNpc guard && !guard.isHostileMode()) {
                return false;
            }
        }
        return super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity other) {
        // While allied, players and the friendly NPC types count as teammates; the hostile Cinder
        // defers entirely to the base rule.
        if (this.isAllied() && (other instanceof Player
            || other instanceof RebelScoutNpc
            || other instanceof SeraNpc
            || other instanceof DaxNpc
            || other instanceof HearthVillagerNpc)) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    @Override
    public void setTarget(@org.jetbrains.annotations.Nullable LivingEntity target) {
        // An allied Cinder drops any target canAttack rejects, whichever goal or caller tried to
        // assign it.
        if (target != null && this.isAllied() && !this.canAttack(target)) {
            super.setTarget(null);
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity target) {
        // Melee is refused for any target canAttack rejects, and an allied Cinder never lands
        // melee on a player.
        if (target instanceof LivingEntity living && !this.canAttack(living)) {
            return false;
        }
        if (this.isAllied() && target instanceof Player) {
            return false;
        }
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack == null) {
            return super.doHurtTarget(target);
        }
        double original = attack.getBaseValue();
        attack.setBaseValue(this.getCurrentPhase() == BossPhase.PHASE_1 ? original * 0.72
            : this.getCurrentPhase() == BossPhase.PHASE_3 ? original * 1.22 : original);
        // The finally block restores the base value even if the attack throws, so the scaled
        // number never lingers into later ticks or saves.
        try {
            return super.doHurtTarget(target);
        } finally {
            attack.setBaseValue(original);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Counted on the server only; reaching 0 releases the mobs frozen by the flashback.
        if (!this.level().isClientSide() && this.memoryStasisTicks > 0) {
            this.memoryStasisTicks--;
            if (this.memoryStasisTicks == 0) restoreMemoryStasisMobs();
        }
        if (!this.level().isClientSide()) {
            // Ally flags are only valid in the finale; a non-finale Cinder carrying either is
            // forced back to hostile on every tick.
            if (!this.isFinaleStoryBoss() && (this.isAllied() || this.isStoryAlly())) {
                this.setAllied(false);
                this.setStoryAlly(false);
            }
            // Engage on its own unless held as a story ally, surrendered or frozen for a cutscene.
            if (!this.isStoryAlly() && !this.surrendered && !this.isScriptedCutsceneFrozen()
                    && !this.isBattleActive()) {
                this.engageBattle();
            }
        }
        // Each server tick an allied Cinder drops a target or last attacker that canAttack
        // rejects, resetting the attack animation as well.
        if (!this.level().isClientSide() && this.isAllied()) {
            LivingEntity currentTarget = this.getTarget();
            if (currentTarget != null && !this.canAttack(currentTarget)) {
                this.setTarget(null);
                this.setAttackState(ATTACK_IDLE);
                this.setAttackAnimTicks(0);
            }
            LivingEntity hurtBy = this.getLastHurtByMob();
            if (hurtBy != null && !this.canAttack(hurtBy)) {
                this.setLastHurtByMob(null);
                this.setLastHurtByPlayer(null);
            }
        }
    }

    private boolean isScriptedCutsceneFrozen() {
        return this.getPersistentData().getBoolean("AshesScriptedCutscene")
            || this.getPersistentData().getBoolean("AshesFrozenForCutscene");
    }

    @Override
    protected void customServerAiStep() {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        // Stasis freezes Cinder fully and skips both the ally logic and the base AI step.
        if (this.isInBossStasis()) {
            this.setDeltaMovement(Vec3.ZERO);
            this.getNavigation().stop();
            this.setTarget(null);
            this.setAttackState(ATTACK_IDLE);
            this.setAttackAnimTicks(0);
            return;
        }
        // Idle or surrendered Cinder skips the base AI; the bar is removed while idle, and
        // surrender already removed it in hurt.
        if (this.surrendered || !this.isBattleActive()) {
            // Idle Cinder: stand still, no chase.
            this.getNavigation().stop();
            this.setTarget(null);
            if (!this.surrendered) this.bossEvent.removeAllPlayers();
            return;
        }
        // Ally mode runs its own targeting and following before the shared base AI step, which
        // still executes afterwards.
        if (this.isAllied()) {
            // ── Mid-fight ally state ─────────────────────────────────────────
            if (this.isFinaleStoryBoss() && this.isStoryAlly()
                    && this.getCurrentPhase() == BossPhase.PHASE_3
                    && this.getTarget() instanceof OrrinBossEntity && this.getHealth() < this.getMaxHealth()) {
                // The outburst fires once, only in the finale story-ally fight, in phase III,
                // while targeting Orrin and below full health; players within 64 blocks see the
                // line on the action bar.
                if (!this.cinderSnapAnnounced) {
                    this.cinderSnapAnnounced = true;
                    for (net.minecraft.server.level.ServerPlayer sp
                            : serverLevel.getPlayers(p -> p.distanceToSqr(this) <= 64.0 * 64.0)) {
                        sp.displayClientMessage(
                            net.minecraft.network.chat.Component.literal(
                                "[Cinder] Enough of your gilded lies, Orrin! No more—DIE!"), true);
                    }
                    serverLevel.playSound(null, this.blockPosition(),
                        net.minecraft.sounds.SoundEvents.WARDEN_ROAR,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 0.7f);
                    serverLevel.playSound(null, this.blockPosition(),
                        net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.6f);
                    // 24 soul-fire particles spaced 15 degrees apart on a 1.6-block ring, each
                    // drifting outward.
                    for (int i = 0; i < 24; i++) {
                        double ang = Math.PI * 2.0 * i / 24.0;
                        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                            this.getX() + Math.cos(ang) * 1.6, this.getY() + 1.0,
                            this.getZ() + Math.sin(ang) * 1.6,
                            1, Math.cos(ang) * 0.08, 0.05, Math.sin(ang) * 0.08, 0.02);
                    }
                }
                // Heals 0.45 on every AI step while those conditions hold, about 9 health per
                // second at 20 ticks per second, alongside the capped Orrin damage in hurt.
                this.heal(0.45f);
            }
            this.bossEvent.setColor(BossEvent.BossBarColor.WHITE);
            this.bossEvent.setName(Component.translatable("entity.ashes.cinder_boss.allied"));
            LivingEntity currentTarget = this.getTarget();
            // Dead targets, or ones canAttack now rejects, are dropped before reselecting.
            if (currentTarget != null && (!currentTarget.isAlive() || !this.canAttack(currentTarget))) {
                this.setTarget(null);
            }
            // Targets are picked by fixed priority each step: the first living Orrin within 48
            // blocks, else the first hostile guard within 48, else the first living soldier within
            // 32; the first list entry is used, not necessarily the closest.
            java.util.List<OrrinBossEntity> orrinTargets = serverLevel.getEntitiesOfClass(
                OrrinBossEntity.class, this.getBoundingBox().inflate(48.0),
                LivingEntity::isAlive);
            if (!orrinTargets.isEmpty()) {
                this.setTarget(orrinTargets.get(0));
            } else {
                java.util.List<LanternGuardNpc> guards = serverLevel.getEntitiesOfClass(
                    LanternGuardNpc.class, this.getBoundingBox().inflate(48.0),
                    g -> g.isAlive() && g.isHostileMode());
                if (!guards.isEmpty()) {
                    this.setTarget(guards.get(0));
                } else {
                    java.util.List<AshboundSoldierEntity> scouts = serverLevel.getEntitiesOfClass(
                        AshboundSoldierEntity.class, this.getBoundingBox().inflate(32.0),
                        LivingEntity::isAlive);
                    if (!scouts.isEmpty()) {
                        this.setTarget(scouts.get(0));
                    }
                }
            }
            // Only with no target left does Cinder walk beside a player.
            if (this.getTarget() == null) {
                this.followAlliedPlayer(serverLevel);
            }
        }
        super.customServerAiStep();
        // The floor timer advances after the base AI step and only when this method reaches its
        // end, so stasis and idle returns pause it.
        if (this.floorRestoreTimer > 0) {
            this.floorRestoreTimer--;
            if (this.floorRestoreTimer == 0) restoreFloor(serverLevel);
        }
    }

    private void followAlliedPlayer(ServerLevel level) {
        // The campaign data lookup needs the server, so nothing happens without one.
        if (level.getServer() == null) return;
        net.minecraft.server.level.ServerPlayer ally = null;
        double bestDistSq = Double.MAX_VALUE;
        // The first pass picks the nearest living non-spectator who has stood with Cinder;
        // bestDistSq carries over, so the fallback pass only finds someone when none did, and then
        // takes the nearest living player.
        for (net.minecraft.server.level.ServerPlayer sp : level.players()) {
            if (!sp.isAlive() || sp.isSpectator()) continue;
            double distSq = this.distanceToSqr(sp);
            boolean stood = CampaignSavedData.get(level.getServer())
                .getOrCreatePlayerData(sp.getUUID()).hasStoodWithCinder();
            if (stood && distSq < bestDistSq) { bestDistSq = distSq; ally = sp; }
        }
        if (ally == null) {
            for (net.minecraft.server.level.ServerPlayer sp : level.players()) {
                if (!sp.isAlive() || sp.isSpectator()) continue;
                if (this.distanceToSqr(sp) < bestDistSq) {
                    bestDistSq = this.distanceToSqr(sp);
                    ally = sp;
                }
            }
        }
        // Cinder holds still if the chosen player is within 14 blocks or farther than 96; a player
        // 10 blocks away gives 100, which is at most 196, so it returns.
        if (ally == null || bestDistSq <= 14.0 * 14.0 || bestDistSq > 96.0 * 96.0) return;
        Vec3 look = ally.getLookAngle();
        // (-look.z, 0, look.x) is the horizontal look turned 90 degrees, so the destination sits 5
        // blocks to the player's side; looking straight up or down gives a near-zero vector,
        // replaced by +X.
        Vec3 side = new Vec3(-look.z, 0.0, look.x);
        if (side.lengthSqr() < 1.0E-4) side = new Vec3(1.0, 0.0, 0.0);
        else side = side.normalize();
        Vec3 dest = ally.position().add(side.scale(5.0));
        // Path requests go out every 5 ticks rather than every tick.
        if (this.tickCount % 5 == 0) {
            this.getNavigation().moveTo(dest.x, ally.getY(), dest.z, 1.15);
            this.getLookControl().setLookAt(ally, 30f, 30f);
        }
        // Beyond 26 blocks Cinder also glides straight at the spot at 0.32 per tick, keeping at
        // least 0.05 upward speed.
        if (bestDistSq > 26.0 * 26.0) {
            Vec3 glide = dest.subtract(this.position()).normalize().scale(0.32);
            this.setDeltaMovement(glide.x, Math.max(this.getDeltaMovement().y, 0.05D), glide.z);
            this.hurtMarked = true;
        }
    }

    @Override
    protected void onFirstEngaged(ServerLevel level, LivingEntity target) {
        // The engage line is only for a hostile story boss.
        if (this.isAllyMode() || !this.isStoryBoss()) return;
        broadcastToArena(level, "boss.ashes.speaker.cinder", "boss.ashes.cinder.engage");
    }

    @Override
    protected void onEnterPhase(ServerLevel level, BossPhase phase) {
        // In ally mode phase effects only run while fighting Orrin.
        if (this.isAllyMode() && !(this.getTarget() instanceof OrrinBossEntity)) return;
        if (phase == BossPhase.PHASE_2) {
            // Finale phase II, once: players within 64 blocks get 50 ticks of nausea and a
            // cutscene overlay lasting the stasis length, then bosses and mobs within 96 blocks
            // are frozen for the same span.
            if (this.isFinaleStoryBoss() && !flashback66Shown) {
                flashback66Shown = true;
                int stasis = FinaleRules.HEARTH_MEMORY_STASIS_TICKS;
                this.transitionInvulnTicks = 0;
                for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(this) <= 64.0 * 64.0)) {
                    sp.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 50, 0, false, false, true));
                    ModNetwork.sendToPlayer(sp, new S2CPlayCutsceneOverlayPacket(
                        Component.translatable("cutscene.ashes.hearth_memory.title"),
                        Component.translatable("cutscene.ashes.hearth_memory.subtitle"),
                        Component.translatable("cutscene.ashes.hearth_memory.line"),
                        stasis, true));
                }
                this.beginHearthMemoryStasis(level, stasis);
            }
            // The floor still fractures in ally mode here, when the phase change happens while
            // targeting Orrin.
            if (!this.isAllyMode()) {
                broadcastToArena(level, "boss.ashes.speaker.cinder", "boss.ashes.cinder.phase2");
            }
            fractureArenaFloor(level);
        } else if (phase == BossPhase.PHASE_3) {
            this.bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
            // The phase III unlock runs once per entity, in or out of the finale; only the finale
            // sets the 60-tick transition value.
            if (!flashback33Shown) {
                flashback33Shown = true;
                if (this.isFinaleStoryBoss()) {
                    this.transitionInvulnTicks = 60;
                }
                // Unlock and equip sky mastery with full focus for nearby players.
                for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(this) <= 48.0 * 48.0)) {
                    if (sp.getServer() == null) continue;
                    // Players within 48 blocks get SKY unlocked and set active, focus filled to
                    // maximum and mastery advancements checked, all in one mutateAndSync call.
                    CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                        data.unlockElement(ElementType.SKY);
                        data.setActiveElement(ElementType.SKY);
                        data.setFocus(PlayerCampaignData.MAX_FOCUS);
                        ModAdvancements.checkMasteryAdvancements(sp, data);
                    });
                    // FinaleRules decides from the finale and story-ally flags whether each of
                    // those players also gets the midfight choice dialogue.
                    if (FinaleRules.shouldOpenMidfightChoice(this.isFinaleStoryBoss(), this.isStoryAlly())) {
                        DialogueRegistry.openDialogue(sp, "cinder_midfight_choice");
                    }
                }
            }
            if (!this.isAllyMode()) {
                broadcastToArena(level, "boss.ashes.speaker.cinder", "boss.ashes.cinder.phase3");
            }
        }
    }

    @Override
    protected void tickBossCombat(ServerLevel level, LivingEntity target) {
        // Ally mode skips all timed moves; allied attacks come only from the goals.
        if (this.isAllyMode()) return;
        if (this.airCounterCooldown > 0) this.airCounterCooldown--;
        // During a windup only the air counter keeps counting and the method returns early, so the
        // fractured and cataclysm timers pause.
        if (this.fracturedMoveWindup > 0) {
            this.fracturedMoveWindup--;
            emitFracturedTelegraph(level, target);
            if (this.fracturedMoveWindup == 0) {
                resolveFracturedMove(level, target, this.fracturedMoveIndex);
                // After resolving, the next fractured move waits 80 ticks in phase III or 115
                // otherwise.
                this.fracturedMoveCooldown = this.getCurrentPhase() == BossPhase.PHASE_3 ? 80 : 115;
                this.setAttackState(ATTACK_IDLE);
                this.setAttackAnimTicks(0);
            }
            return;
        }
        if (this.fracturedMoveCooldown > 0) this.fracturedMoveCooldown--;
        if (this.fracturedMoveCooldown == 0) {
            this.fracturedMoveIndex = this.getCurrentPhase() == BossPhase.PHASE_1
                ? this.comboStep++ % 3
                : 3 + (this.comboStep++ % 4);
            // Only move 6 gets the long 32-tick windup; the others telegraph for 20, and the
            // attack animation length matches the windup.
            this.fracturedMoveWindup = this.fracturedMoveIndex >= 6 ? 32 : 20;
            this.setAttackState(ATTACK_WINDUP_SUMMON);
            this.setAttackAnimTicks(this.fracturedMoveWindup);
        }
        // The cataclysm timer only runs after phase I.
        if (this.getCurrentPhase() != BossPhase.PHASE_1 && this.cataclysmCooldown > 0) this.cataclysmCooldown--;
        // Because the windup must be 0, a fractured move started on this same tick takes
        // precedence and the cataclysm waits for a later tick.
        if (this.getCurrentPhase() != BossPhase.PHASE_1 && this.cataclysmCooldown == 0
                && this.fracturedMoveWindup == 0) {
            // Cataclysm picks by comboStep parity: even gives 6, the cataclysm of five, odd gives
            // 7, astral judgment.
            this.fracturedMoveIndex = this.comboStep++ % 2 == 0 ? 6 : 7;
            this.fracturedMoveWindup = 32;
            this.setAttackState(ATTACK_WINDUP_SUMMON);
            this.setAttackAnimTicks(this.fracturedMoveWindup);
            // Only astral judgment sends the eclipse packet, to players within 48 blocks, at the
            // start of its windup.
            if (this.fracturedMoveIndex == 7) {
                for (ServerPlayer player : level.getPlayers(p -> p.distanceToSqr(this) <= 48.0 * 48.0)) {
                    ModNetwork.sendToPlayer(player, new S2CAstralEclipsePacket(32, 20));
                }
            }
        }
    }

    private void emitFracturedTelegraph(ServerLevel level, LivingEntity target) {
        // Move 0 rings Cinder at 8 blocks, matching its burst around itself; other moves ring the
        // target at 4.5 blocks.
        double radius = this.fracturedMoveIndex == 0 ? 8.0 : 4.5;
        double centerX = this.fracturedMoveIndex == 0 ? this.getX() : target.getX();
        double centerY = this.fracturedMoveIndex == 0 ? this.getY() : target.getY();
        double centerZ = this.fracturedMoveIndex == 0 ? this.getZ() : target.getZ();
        for (int i = 0; i < 20; i++) {
            double angle = Math.PI * 2.0 * i / 20.0;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.ASH, x, centerY + 0.1, z, 1, 0.03, 0.02, 0.03, 0);
            // Soul flames appear every 5th windup tick and the charge sound every 8th, paced off
            // the remaining windup count.
            if (this.fracturedMoveWindup % 5 == 0) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, centerY + 0.15, z, 1, 0.05, 0.12, 0.05, 0.01);
            }
        }
        if (this.fracturedMoveWindup % 8 == 0) {
            level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                SoundSource.HOSTILE, 0.75f, 0.55f);
        }
    }

    private void resolveFracturedMove(ServerLevel level, LivingEntity target, int move) {
        switch (move) {
            // Move 0 is a burst around Cinder: everything within 9 blocks of its box takes 13, 45
            // ticks of wither and 50 of darkness, and players lose 20 focus.
            case 0 -> {
                level.sendParticles(ParticleTypes.SQUID_INK, this.getX(), this.getY() + 1.0, this.getZ(),
                    55, 0.8, 0.8, 0.8, 0.16);
                level.sendParticles(ParticleTypes.DRAGON_BREATH, this.getX(), this.getY() + 0.8, this.getZ(),
                    38, 0.6, 0.35, 0.6, 0.04);
                level.playSound(null, this.blockPosition(), SoundEvents.WITHER_SHOOT,
                    SoundSource.HOSTILE, 1.2f, 0.55f);
                for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(9.0),
                        e -> e != this && e.isAlive() && !(e instanceof CinderBossEntity))) {
                    hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 13);
                    hit.addEffect(new MobEffectInstance(MobEffects.WITHER, 45, 0));
                    hit.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0));
                    if (hit instanceof ServerPlayer player) drainFocus(player, 20);
                }
            }
            // Move 1 draws a chain line in 12 steps from target to Cinder, then deals 9, pulls the
            // target and drains 16 focus from a player.
            case 1 -> {
                // The delta points from the target to Cinder, so the 0.9 push drags the target
                // inward.
                Vec3 delta = this.position().subtract(target.position()).normalize();
                for (int i = 1; i <= 12; i++) {
                    Vec3 p = target.position().add(this.position().subtract(target.position()).scale(i / 12.0));
                    level.sendParticles(ParticleTypes.ASH, p.x, p.y + 0.8, p.z, 4, 0.12, 0.12, 0.12, 0.02);
                    level.sendParticles(ParticleTypes.CRIMSON_SPORE, p.x, p.y + 0.8, p.z, 2, 0.08, 0.10, 0.08, 0.02);
                }
                target.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 9);
                target.push(delta.x * 0.9, 0.25, delta.z * 0.9);
                target.hurtMarked = true;
                if (target instanceof ServerPlayer player) drainFocus(player, 16);
                level.playSound(null, target.blockPosition(), SoundEvents.CHAIN_HIT,
                    SoundSource.HOSTILE, 1.1f, 0.5f);
            }
            // Moves 2, 4 and 5 are barrages; 3 falls to the default branch, the same cataclysm as
            // 6.
            case 2, 4, 5 -> castFracturedBarrage(level, target);
            case 6 -> beginCataclysmOfFive(level, target);
            case 7 -> beginAstralJudgment(level, target);
            default -> beginCataclysmOfFive(level, target);
        }
    }

    private void castFracturedBarrage(ServerLevel level, LivingEntity target) {
        // Aim runs from Cinder's eyes to one block above the target's feet.
        Vec3 base = target.position().add(0.0, 1.0, 0.0).subtract(this.getEyePosition()).normalize();
        for (int i = -2; i <= 2; i++) {
            // Five shards fanned from -0.28 to 0.28 radians by rotating the aim in the horizontal
            // plane; the vertical component is kept.
            double angle = i * 0.14;
            Vec3 dir = new Vec3(base.x * Math.cos(angle) - base.z * Math.sin(angle),
                base.y,
                base.x * Math.sin(angle) + base.z * Math.cos(angle)).normalize();
            var shard = ElementProjectileEntity.create(
                level, this, ElementType.SKY);
            // Speed 1.55 with 0.45 spread, tighter than the 1.2 spread of fireElement.
            shard.shoot(dir.x, dir.y, dir.z, 1.55f, 0.45f);
            level.addFreshEntity(shard);
        }
        level.sendParticles(ParticleTypes.ASH, this.getX(), this.getEyeY(), this.getZ(),
            24, 0.45, 0.35, 0.45, 0.07);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, this.getX(), this.getEyeY(), this.getZ(),
            16, 0.30, 0.25, 0.30, 0.02);
        level.playSound(null, this.blockPosition(), SoundEvents.WITHER_SHOOT,
            SoundSource.HOSTILE, 1.0f, 0.75f);
    }

    private void beginCataclysmOfFive(ServerLevel level, LivingEntity target) {
        // Reloads the cataclysm timer itself, so a cataclysm reached through move 3 of the
        // fractured cycle also delays the next scheduled one.
        this.cataclysmCooldown = this.getCurrentPhase() == BossPhase.PHASE_3 ? 190 : 250;
        level.sendParticles(ParticleTypes.ASH, target.getX(), target.getY() + 0.2, target.getZ(),
            50, 2.5, 0.1, 2.5, 0.02);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY() + 0.5, target.getZ(),
            28, 1.6, 0.4, 1.6, 0.04);
        level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
            SoundSource.HOSTILE, 1.5f, 0.45f);
        // Five pillars 72 degrees apart at radii 3 to 7 blocks, each nine particle layers high,
        // alternating soul fire and sparks.
        for (int i = 0; i < 5; i++) {
            double angle = Math.PI * 2.0 * i / 5.0;
            double x = target.getX() + Math.cos(angle) * (3.0 + i);
            double z = target.getZ() + Math.sin(angle) * (3.0 + i);
            for (int dy = 0; dy < 9; dy++) {
                level.sendParticles(i % 2 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.ELECTRIC_SPARK,
                    x, target.getY() + dy, z, 5, 0.35, 0.12, 0.35, 0.03);
            }
        }
        // Damage is centred on the target: anything within 11 blocks of its box, other than Cinder
        // bosses, takes 16 and 60 ticks of wither, and players lose 18 focus.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(11.0),
                e -> e != this && e.isAlive() && !(e instanceof CinderBossEntity))) {
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 16);
            hit.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
            if (hit instanceof ServerPlayer player) drainFocus(player, 18);
        }
        level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.HOSTILE, 1.4f, 0.5f);
    }

    private void drainFocus(ServerPlayer player, int amount) {
        // Focus is clamped at 0: focus 10 drained by 18 ends at 0, not -8.
        if (player.getServer() == null) return;
        CampaignSavedData.get(player.getServer()).mutateAndSync(player,
            data -> data.setFocus(Math.max(0, data.getFocus() - amount)));
    }

    private void beginHearthMemoryStasis(ServerLevel level, int ticks) {
        // Cinder itself is frozen for the same span through the base stasis, which
        // customServerAiStep checks.
        this.beginBossStasis(ticks);
        // Max keeps a longer running stasis from being shortened.
        this.memoryStasisTicks = Math.max(this.memoryStasisTicks, ticks);
        // Releasing mobs from an earlier stasis first means their real noAi value, not the forced
        // true, is what gets recorded below.
        this.restoreMemoryStasisMobs();
        for (AbstractElementalBoss other : level.getEntitiesOfClass(AbstractElementalBoss.class,
                this.getBoundingBox().inflate(96.0), candidate -> candidate != this && candidate.isAlive())) {
            other.beginBossStasis(ticks);
        }
        for (Mob mob : level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(96.0),
                candidate -> candidate != this && candidate.isAlive() && !(candidate instanceof AbstractElementalBoss))) {
            // Other bosses use beginBossStasis; ordinary mobs within 96 blocks are frozen through
            // noAi instead.
            this.memoryFrozenMobs.put(mob, mob.isNoAi());
            // The mob's saved data carries the stasis too, so CampaignEvents.onMemoryStasisMobTick
            // ends it and restores the flag after a save and reload, when this map is gone.
            mob.getPersistentData().putInt("AshesMemoryStasisTicks", ticks);
            mob.getPersistentData().putBoolean("AshesMemoryStasisWasNoAi", mob.isNoAi());
            // Along with noAi the mob loses its target, path and motion, so it stays where it
            // stood.
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.getNavigation().stop();
            mob.setDeltaMovement(Vec3.ZERO);
            mob.hurtMarked = true;
        }
        level.playSound(null, this.blockPosition(), SoundEvents.BELL_BLOCK,
            SoundSource.HOSTILE, 1.1f, 0.6f);
    }

    private void restoreMemoryStasisMobs() {
        for (Map.Entry<Mob, Boolean> entry : this.memoryFrozenMobs.entrySet()) {
            Mob mob = entry.getKey();
            // Removed or null mobs are skipped, and the map is cleared regardless, dropping
            // references to them.
            if (mob == null || mob.isRemoved()) continue;
            mob.setNoAi(entry.getValue());
            mob.getPersistentData().remove("AshesMemoryStasisTicks");
            mob.getPersistentData().remove("AshesMemoryStasisWasNoAi");
        }
        this.memoryFrozenMobs.clear();
    }

    @Override
    protected BossPhase phaseForHealth(float healthPercent) {
        // Strict comparisons: 66% is phase I, exactly 65% is phase II, exactly 30% is phase III.
        return healthPercent > 0.65f ? BossPhase.PHASE_1
            : (healthPercent > 0.30f ? BossPhase.PHASE_2 : BossPhase.PHASE_3);
    }

    private void beginAstralJudgment(ServerLevel level, LivingEntity target) {
        level.sendParticles(ParticleTypes.DRAGON_BREATH, target.getX(), target.getY() + 0.5, target.getZ(),
            70, 3.0, 0.35, 3.0, 0.025);
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 3.0, target.getZ(),
            32, 1.2, 1.0, 1.2, 0.02);
        level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
            SoundSource.HOSTILE, 1.4f, 0.42f);
        level.playSound(null, target.blockPosition(), SoundEvents.WITHER_AMBIENT,
            SoundSource.HOSTILE, 0.8f, 0.55f);
        // Fires all five element projectiles at once, then an instant 8-block damage pulse around
        // the target.
        for (ElementType element : List.of(
            ElementType.FIRE, ElementType.WATER, ElementType.EARTH,
            ElementType.AIR, ElementType.SKY)) {
            fireElement(level, target, element);
        }
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(8.0),
                entity -> entity != this && entity.isAlive() && !(entity instanceof CinderBossEntity))) {
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 12);
            hit.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 35, 0));
        }
        // Sets the timer to 220 whichever path reached here, including the allied phase III combo,
        // where tickBossCombat does not count it down.
        this.cataclysmCooldown = 220;
    }

    private void castElementCombo(ServerLevel level, LivingEntity target) {
        // Allied combos use their own patterns: phase III alternates mastery echoes with astral
        // judgment on even steps, earlier phases alternate fire and water shots.
        if (this.isAllyMode()) {
            if (this.getCurrentPhase() == BossPhase.PHASE_3) {
                this.comboStep++;
                // floorMod keeps the index in 0..4 even if comboStep has overflowed to a negative
                // value.
                this.castMasteryEcho(level, target, Math.floorMod(this.comboStep, 5));
                if (this.comboStep % 2 == 0) {
                    this.beginAstralJudgment(level, target);
                }
            } else {
                this.fireElement(level, target, this.comboStep++ % 2 == 0 ? ElementType.FIRE : ElementType.WATER);
            }
            return;
        }
        // The hostile path increments once per cast before the phase switch, so the parity checks
        // below see the new value.
        this.comboStep++;
        switch (this.currentPhase) {
            case PHASE_1 -> {
                if (this.comboStep % 2 == 0) {
                    this.fireElement(level, target, ElementType.FIRE);
                    BlockPos p = target.blockPosition().offset(2, 0, 0);
                    if (level.getBlockState(p).isAir())
                        level.setBlockAndUpdate(p, ModBlocks.ASH_BARRIER.get().defaultBlockState());
                } else {
                    this.fireElement(level, target, ElementType.WATER);
                }
            }
            case PHASE_2 -> {
                // Phase II gives 16 ticks of Slowness II, then earth, fire and water shots, plus
                // air on even steps.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 16, 1, false, true, true));
                this.fireElement(level, target, ElementType.EARTH);
                this.fireElement(level, target, ElementType.FIRE);
                this.fireElement(level, target, ElementType.WATER);
                if (this.comboStep % 2 == 0) this.fireElement(level, target, ElementType.AIR);
            }
            // Phase III casts one mastery echo, its index cycling 0 to 4 with comboStep.
            case PHASE_3 -> castMasteryEcho(level, target, Math.floorMod(this.comboStep, 5));
            default -> {
            }
        }
    }

    private void castMasteryEcho(ServerLevel level, LivingEntity target, int elementIndex) {
        Vec3 center = target.position();
        switch (elementIndex) {
            case 0 -> {
                // Index 0, fire: three flame rings at 2, 4 and 6 blocks; hits within 6.5 blocks
                // horizontally and 1.5 vertically take 9 burn damage and 2 seconds of fire.
                for (double radius : new double[] {2.0, 4.0, 6.0}) {
                    for (int i = 0; i < 20; i++) {
                        double angle = i * Math.PI / 10.0;
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                            center.x + Math.cos(angle) * radius, center.y + 0.1,
                            center.z + Math.sin(angle) * radius, 1, 0.04, 0.06, 0.04, 0.015);
                    }
                }
                for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(6.5, 1.5, 6.5),
                        entity -> entity != this && entity.isAlive() && !(entity instanceof CinderBossEntity))) {
                    hit.hurt(ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, this), 9);
                    hit.igniteForSeconds(2);
                }
            }
            case 1 -> {
                for (int i = 0; i < 32; i++) {
                    double angle = i * Math.PI / 16.0;
                    // Index 1, water: 32 bubbles on a spiral shrinking from 5 to 2.55 blocks, each
                    // drifting inward; hits within 6 blocks are pulled 0.48 toward the centre,
                    // take 6 and get 30 ticks of slowness.
                    double radius = 5.0 - (i % 8) * 0.35;
                    level.sendParticles(ParticleTypes.BUBBLE,
                        center.x + Math.cos(angle) * radius, center.y + 0.3 + (i % 4) * 0.25,
                        center.z + Math.sin(angle) * radius, 1, -Math.cos(angle) * 0.10, 0.04,
                        -Math.sin(angle) * 0.10, 0.01);
                }
                for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(6.0),
                        entity -> entity != this && entity.isAlive() && !(entity instanceof CinderBossEntity))) {
                    Vec3 pull = center.subtract(hit.position()).normalize().scale(0.48);
                    hit.push(pull.x, 0.08, pull.z);
                    hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 6);
                    hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
                }
            }
            case 2 -> {
                // Index 2, earth: five rays of deepslate debris 72 degrees apart and 7 blocks
                // long; 8 seismic damage within 7 horizontal and 1.5 vertical blocks.
                for (int ray = 0; ray < 5; ray++) {
                    double angle = Math.PI * 2.0 * ray / 5.0;
                    for (int step = 1; step <= 7; step++) {
                        double x = center.x + Math.cos(angle) * step;
                        double z = center.z + Math.sin(angle) * step;
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.DEEPSLATE.defaultBlockState()), x, center.y + 0.05, z,
                            3, 0.15, 0.10, 0.15, 0.025);
                    }
                }
                for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(7.0, 1.5, 7.0),
                        entity -> entity != this && entity.isAlive() && !(entity instanceof CinderBossEntity))) {
                    hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SEISMIC_SHATTER, this), 8);
                }
            }
            case 3 -> {
                for (int i = 0; i < 48; i++) {
                    double angle = i * Math.PI / 12.0;
                    // Index 3, air: 48 cloud particles on two turns of a spiral with radii 1.5 to
                    // 4.3; hits within 7 blocks are pulled 0.34 inward and take 7.
                    double radius = 1.5 + (i % 5) * 0.7;
                    level.sendParticles(ParticleTypes.CLOUD,
                        center.x + Math.cos(angle) * radius, center.y + 0.4 + (i % 6) * 0.3,
                        center.z + Math.sin(angle) * radius, 1, -Math.cos(angle) * 0.08, 0.03,
                        -Math.sin(angle) * 0.08, 0.015);
                }
                for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(7.0),
                        entity -> entity != this && entity.isAlive() && !(entity instanceof CinderBossEntity))) {
                    Vec3 pull = center.subtract(hit.position()).normalize().scale(0.34);
                    hit.push(pull.x, 0.12, pull.z);
                    hit.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, this), 7);
                }
            }
            default -> {
                level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 1.0, center.z,
                    40, 1.4, 0.8, 1.4, 0.03);
                // Index 4, the default, is sky: the bolt is visual only, so the 9 damage below is
                // the only harm it deals.
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                if (bolt != null) {
                    bolt.moveTo(center.x, center.y, center.z);
                    bolt.setVisualOnly(true);
                    level.addFreshEntity(bolt);
                }
                for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(5.0),
                        entity -> entity != this && entity.isAlive() && !(entity instanceof CinderBossEntity))) {
                    hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, this), 9);
                }
            }
        }
        // Pitch rises with the index, from 0.7 for fire to 1.02 for sky.
        level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
            SoundSource.HOSTILE, 0.8f, 0.7f + elementIndex * 0.08f);
    }

    private void fireElement(ServerLevel level, LivingEntity target, ElementType elem) {
        var proj = ElementProjectileEntity.create(
            level, this, elem);
        // Aim is taken at fire time from Cinder's eyes to one block above the target.
        Vec3 dir = target.position().add(0, 1.0, 0).subtract(this.getEyePosition()).normalize();
        proj.shoot(dir.x, dir.y, dir.z, 1.5f, 1.2f);
        level.addFreshEntity(proj);
        level.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT,
            SoundSource.HOSTILE, 0.75f, 1.2f);
    }

    private void fractureArenaFloor(ServerLevel level) {
        // Collapse a loose section of the boss arena floor.
        restoreFloor(level);
        // The fracture area is a fixed world position, not relative to Cinder or the target; the
        // earlier hole is closed by restoreFloor first and the same area recorded again from its
        // restored blocks.
        BlockPos center = new BlockPos(3000, 149, 28);
        // dx -4..-2 and dz -2..0 give a 3 by 3 patch of 9 blocks; air positions are skipped, so
        // only real blocks are saved and removed.
        for (int dx = -4; dx <= -2; dx++) {
            for (int dz = -2; dz <= 0; dz++) {
                BlockPos p = center.offset(dx, 0, dz);
                BlockState old = level.getBlockState(p);
                if (!old.isAir()) {
                    fracturedFloor.put(p, old);
                    level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Restored 120 ticks (6 seconds) later by customServerAiStep, or sooner on surrender or
        // defeat.
        floorRestoreTimer = 120;
        level.playSound(null, center, SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.0f, 0.7f);
    }

    private void restoreFloor(ServerLevel level) {
        // Writes back each saved state and then empties the map, so a second call with nothing
        // pending changes nothing.
        for (Map.Entry<BlockPos, BlockState> entry : fracturedFloor.entrySet()) {
            level.setBlockAndUpdate(entry.getKey(), entry.getValue());
        }
        fracturedFloor.clear();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Cinder is invulnerable until battle is engaged. Creative players bypass.
        if (this.surrendered || !this.isBattleActive()) {
            // Before engagement and after surrender Cinder ignores all damage except from creative
            // players.
            return !source.isCreativePlayer();
        }
        if (this.isAllied()) {
            Entity attacker = source.getEntity();
            // Projectile damage is credited to the shooter, so projectiles fired by players also
            // count as player attacks.
            if (attacker == null && source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile proj) {
                attacker = proj.getOwner();
            }
            // Players can never hurt allied Cinder; other sources go to the base check.
            if (attacker instanceof Player) return true;
            if (!source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.isInvulnerableTo(source);
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // hurt repeats the player check so an allied Cinder rejects player hits before any other
        // processing, unless the damage bypasses invulnerability.
        if (this.isAllied() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            Entity attacker = source.getEntity();
            if (attacker == null && source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile proj) {
                attacker = proj.getOwner();
            }
            if (attacker instanceof Player) return false;
        }
        // In the finale story-ally phase III, Orrin's hits are cut to 5% and capped at 0.35, so 20
        // becomes 0.35 and 4 becomes 0.2.
        if (this.isFinaleStoryBoss() && this.isStoryAlly() && this.getCurrentPhase() == BossPhase.PHASE_3) {
            Entity attacker = source.getEntity();
            if (attacker == null && source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile proj) {
                attacker = proj.getOwner();
            }
            if (attacker instanceof OrrinBossEntity && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                amount = Math.min(amount * 0.05f, 0.35f);
            }
        }
        // Counter and surrender logic only apply to a hostile, active, unsurrendered Cinder on the
        // server.
        if (!this.level().isClientSide() && this.isBattleActive() && !this.isAllied() && !this.surrendered
                && this.level() instanceof ServerLevel sl && sl.getServer() != null) {
            // Air counter, phases II and III only: a direct AIR element projectile has a 40%
            // chance, off cooldown, to be deflected, cutting damage to a quarter, so 20 becomes 5.
            if (this.getCurrentPhase() != BossPhase.PHASE_1 && this.airCounterCooldown <= 0
                    && source.getDirectEntity() instanceof ElementProjectileEntity projectile
                    && projectile.getElement() == ElementType.AIR && sl.random.nextFloat() < 0.40f) {
                this.airCounterCooldown = 120;
                sl.sendParticles(ParticleTypes.DRAGON_BREATH, this.getX(), this.getY() + 1.0, this.getZ(),
                    28, 0.7, 0.65, 0.7, 0.06);
                sl.sendParticles(ParticleTypes.CRIT, projectile.getX(), projectile.getY(), projectile.getZ(),
                    18, 0.35, 0.35, 0.35, 0.12);
                sl.playSound(null, this.blockPosition(), SoundEvents.WITHER_SHOOT,
                    SoundSource.HOSTILE, 1.0f, 0.55f);
                amount *= 0.25f;
            }
            // The reduced amount feeds the surrender check: with 500 max health, any hit that
            // would leave 75 or less triggers it.
            if (this.getHealth() - amount <= this.getMaxHealth() * 0.15f) {
                int trustThreshold = com.welrato.trusting.config.AshesCommonConfig.ENDING_A_TRUST_THRESHOLD.get();
                // The first player within 48 blocks whose final_choice is stand_between and whose
                // trust meets the configured threshold triggers the surrender.
                for (ServerPlayer sp : sl.getPlayers(p -> p.distanceToSqr(this) <= 48.0 * 48.0)) {
                    var data = CampaignSavedData.get(sl.getServer()).getOrCreatePlayerData(sp.getUUID());
                    if ("stand_between".equals(data.getStoryChoice("final_choice"))
                            && data.getTrustScore() >= trustThreshold) {
                        // Health is set to 10%, which is 50 at 500 max, never below 1, and
                        // returning false cancels the hit.
                        this.setHealth(Math.max(1.0f, this.getMaxHealth() * 0.10f));
                        this.surrendered = true;
                        // Setting defeatProcessed and clearing the battle flag leave Cinder idle
                        // and, per isInvulnerableTo, ignoring further non-creative damage.
                        this.defeatProcessed = true;
                        this.bossEvent.removeAllPlayers();
                        this.entityData.set(DATA_BATTLE_ACTIVE, false);
                        restoreFloor(sl);
                        // Ending A starts at once from the surrender, without Cinder dying.
                        EndingSequenceManager.triggerEndingA(sl, this);
                        return false;
                    }
                }
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void tickAmbientAura(ServerLevel level) {
        // Ash spawns every 4 ticks and flame every 8.
        if (this.tickCount % 4 != 0) return;
        level.sendParticles(ParticleTypes.ASH, this.getX(), this.getY() + 1.4, this.getZ(),
            3, 0.45, 0.65, 0.45, 0.01);
        if (this.tickCount % 8 == 0) {
            level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 1.2, this.getZ(),
                2, 0.35, 0.5, 0.35, 0.01);
        }
    }

    @Override
    protected boolean canTriggerVoidDefeat() {
        // Void defeat is only possible in the hostile, engaged fight.
        return this.isBattleActive() && !this.isAllyMode() && !this.surrendered;
    }

    @Override
    protected void tickDeath() {
        // Death lasts 38 ticks; particles spawn on even ticks, with the end-rod column rising up
        // to 0.6 blocks as progress goes from 1/38 to 1.
        if (this.deathTime < 38) {
            this.deathTime++;
            this.setDeltaMovement(Vec3.ZERO);
            this.getNavigation().stop();
            this.setTarget(null);
            // Longer ash-collapse cinematic.
            if (!this.level().isClientSide() && this.level() instanceof ServerLevel sl) {
                if (this.tickCount % 2 == 0) {
                    double progress = this.deathTime / 38.0;
                    sl.sendParticles(ParticleTypes.END_ROD,
                        this.getX(), this.getY() + this.getBbHeight() * 0.5 + progress * 0.6,
                        this.getZ(), 4, 0.35, 0.2, 0.35, 0.02);
                    sl.sendParticles(ParticleTypes.WHITE_ASH,
                        this.getX(), this.getY() + this.getBbHeight() * 0.4,
                        this.getZ(), 6, 0.4, 0.3, 0.4, 0.01);
                    sl.sendParticles(ParticleTypes.GLOW,
                        this.getX(), this.getY() + this.getBbHeight() * 0.6,
                        this.getZ(), 2, 0.3, 0.3, 0.3, 0.01);
                }
            }
        } else {
            // Removal happens on the first call after deathTime reaches 38.
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public void die(DamageSource damageSource) {
        // Frozen mobs are released first so a death during the flashback does not leave them
        // stuck.
        this.restoreMemoryStasisMobs();
        // The allied-fight condition is read before super.die so it reflects Cinder's state at the
        // moment of death.
        boolean wasAlliedBattle = this.isFinaleStoryBoss() && this.isStoryAlly()
            && this.isAllied() && this.isBattleActive() && !this.surrendered;
        super.die(damageSource);
        // Only an allied finale death hands off to the allied-fallen sequence.
        if (wasAlliedBattle && this.level() instanceof ServerLevel sl) {
            EndingSequenceManager.handleAlliedCinderFallen(sl, this);
        }
    }

    @Override
    protected void onBossDefeated(ServerLevel sl, List<ServerPlayer> rewardPlayers, BlockPos safeAnchor, boolean fallenIntoVoid) {
        // Floor and frozen mobs are restored on every defeat, before the finale-only ending logic.
        restoreFloor(sl);
        this.restoreMemoryStasisMobs();
        this.memoryStasisTicks = 0;
        // Endings are triggered here only for a hostile finale boss that was fought down rather
        // than surrendered.
        if (!this.isFinaleStoryBoss() || this.surrendered || this.isAllyMode() || sl.getServer() == null) {
            return;
        }
        // stand_rebels stays when there are no reward players; a player without a stored choice
        // also leads to Ending C, since equals with null is false.
        String finalChoice = "stand_rebels";
        // Only the first reward player's choice decides the ending.
        for (ServerPlayer sp : rewardPlayers) {
            finalChoice = CampaignSavedData.get(sl.getServer()).getOrCreatePlayerData(sp.getUUID()).getStoryChoice("final_choice");
            break;
        }
        if ("stand_between".equals(finalChoice)) {
            EndingSequenceManager.triggerEndingA(sl, this);
        } else {
            EndingSequenceManager.triggerEndingC(sl, safeAnchor, this);
        }
    }

    // ─── NBT ──────────────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The allied flag is written under two keys, and readAdditionalSaveData accepts either.
        tag.putBoolean("Masked", this.isMasked());
        tag.putBoolean("Allied", this.isAllied());
        tag.putBoolean("AllyMode", this.isAllied());
        tag.putBoolean("BattleActive", this.isBattleActive());
        tag.putBoolean("Surrendered", this.surrendered);
        tag.putBoolean("IntroDialogueShown", this.introDialogueShown);
        tag.putBoolean("FinaleStoryBoss", this.isFinaleStoryBoss());
        tag.putBoolean("StoryAlly", this.isStoryAlly());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Masked is restored before the ally state so setAllied(false) can pick the matching bar
        // name.
        if (tag.contains("Masked")) this.setMasked(tag.getBoolean("Masked"));
        this.setAllied(tag.getBoolean("Allied") || tag.getBoolean("AllyMode"));
        // The battle flag is set directly, so loading an active fight does not rerun engageBattle
        // or its intro.
        this.entityData.set(DATA_BATTLE_ACTIVE, tag.getBoolean("BattleActive"));
        this.surrendered = tag.getBoolean("Surrendered");
        this.introDialogueShown = tag.getBoolean("IntroDialogueShown");
        // Only a true value is applied; false leaves whatever the persistent-data key already
        // holds.
        if (tag.getBoolean("FinaleStoryBoss")) this.setFinaleStoryBoss(true);
        // The story-ally flag is always overwritten, defaulting to false when the key is absent.
        this.setStoryAlly(tag.getBoolean("StoryAlly"));
    }
}
