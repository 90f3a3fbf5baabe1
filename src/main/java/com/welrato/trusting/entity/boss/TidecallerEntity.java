/*
 * Runs a water-element boss mob that a parent boss class drives through override hooks for its
 * intro, first engagement, phase entry, ambient effects, combat ticks and defeat. Each combat tick
 * goes through tickWaterKit, which advances every running move and then either counts down a cast
 * windup, waits out a cooldown, starts a queued followup, or starts the next move in a fixed
 * five-move rotation. startCast only arms a windup, and launchWaterMove sets the per-move state
 * that the matching tick method then consumes, so effects from earlier moves keep running while
 * later ones wind up. Entering phase 2 or 3 fills a disc of air with water and records each
 * position; drainArena removes them when floodTimer runs out, before the next flood, and on
 * defeat. Only the pre-fight dialogue flag is written to NBT.
 */
package com.welrato.trusting.entity.boss;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.goal.ElementalProjectileGoal;
import com.welrato.trusting.entity.boss.goal.PhaseSummonGoal;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TidecallerEntity extends AbstractElementalBoss {
    /**
     * Used both for the parent constructor and for the MAX_HEALTH attribute, so one value keeps
     * the boss bar and the real health in step.
     */
    private static final double BASE_HP = 210.0;
    /**
     * Guards the pre-fight dialogue so it opens at most once; it is saved to NBT, so a reloaded
     * boss does not reopen it.
     */
    private boolean introDialogueShown = false;

    @Override
    public void markIntroDialogueShown() {
        // With this set, neither mobInteract nor onFirstEngaged opens the dialogue again.
        this.introDialogueShown = true;
    }

    /**
     * Ticks left in the current flood, counted down in tickBossCombat. From 180, the decrement
     * comes before the modulo check, so pulses land at 160, 120, 80, 40 and 0, which is five hits
     * of 1.5; the drain also runs at 0.
     */
    private int floodTimer = 0;
    /**
     * Reset in resolveBrineGeyser to 90 in phase 3 and 140 otherwise.
     */
    private int brineGeyserCooldown = 120;
    private int brineGeyserWindup;
    /**
     * resolveBrineGeyser returns at once while this is null and nulls it after erupting, so each
     * set center fires once.
     */
    private BlockPos brineGeyserCenter;
    /**
     * Positions this boss turned from air into water; drainArena reverts only those that still
     * hold water, and clears the list after each drain.
     */
    private final List<BlockPos> temporaryWaterBlocks = new ArrayList<BlockPos>();

    /**
     * Reset in resolveTideSpecial to 105 in phase 3 and 145 otherwise.
     */
    private int tideSpecialCooldown = 150;
    private int tideSpecialWindup;
    private int tideSpecialIndex;

    // ---- Water technique kit ----
    private int waterKitCooldown = 90;
    /**
     * Only grows; taken modulo 5 it picks the next rotation move, and queued followups do not
     * advance it.
     */
    private int waterKitIndex;
    /**
     * While above zero, tickWaterKit does no cooldown or rotation work; reaching zero launches
     * castMove.
     */
    private int castWindup;
    /**
     * -1 means no cast is pending; set in startCast and cleared right after launch.
     */
    private int castMove = -1;
    private UUID castTargetId;
    /**
     * -1 means none queued. The geyser field queues 2 (torrent) and the prison queues 0 (tsunami);
     * it is used once the cooldown reaches zero.
     */
    private int pendingFollowup = -1;

    /**
     * Moves 0.55 blocks per tick along tsunamiDir, so a 60-tick maelstrom pass covers 33 blocks
     * and a 46-tick pass about 25.3.
     */
    private Vec3 tsunamiCenter;
    private Vec3 tsunamiDir;
    private int tsunamiTicks;
    /**
     * 0 during the first pass and 1 during the rotated second pass; only startTsunami sets it back
     * to 0, which limits a cast to two passes.
     */
    private int tsunamiTwinPhase;
    /**
     * Holds entities already struck in the current pass, so each takes the wave's damage at most
     * once per pass.
     */
    private final Set<UUID> tsunamiHitIds = new HashSet<UUID>();

    /**
     * Eruptions waiting to fire; startGeyserField replaces the whole list, so a new field discards
     * unfinished rings.
     */
    private final List<GeyserRing> geyserRings = new ArrayList<GeyserRing>();
    /**
     * Counts ticks since the field began; a ring fires once this reaches its delay, and the
     * counter returns to 0 when the list empties.
     */
    private int geyserTicker;

    private int torrentTicks;
    /**
     * Fixed at the eye position when the torrent starts, so the beam keeps firing from there even
     * if the boss moves.
     */
    private Vec3 torrentOrigin;
    /**
     * Multiplier on the sweep wobble; startTorrent sets it to 1, which gives about ±0.02 radians.
     */
    private int torrentSweep;

    private int prisonTicks;
    /**
     * Only a ServerPlayer can be held; null makes tickWaterPrison return at once.
     */
    private UUID prisonTargetId;

    /**
     * Extra tell ticks after the cast windup; the lunge starts only when this reaches zero.
     */
    private int dashWindup;
    private int dashTicks;
    private Vec3 dashDirection;
    /**
     * Holds entities already struck by the current lunge, so each is hit once per dash.
     */
    private final Set<UUID> dashHitIds = new HashSet<UUID>();

    /**
     * A pending eruption: the ground position and the geyserTicker value at which it fires.
     */
    private static final class GeyserRing {
        private final BlockPos pos;
        private final int delay;
        private boolean erupted;

        private GeyserRing(BlockPos pos, int delay) {
            this.pos = pos;
            this.delay = delay;
        }
    }

    /**
     * Hands the parent the translated name, a blue boss bar and BASE_HP, then equips a trident in
     * the main hand.
     */
    public TidecallerEntity(EntityType<? extends net.minecraft.world.entity.monster.Monster> type, Level level) {
        super(type, level, Component.translatable("entity.ashes.tidecaller"), BossEvent.BossBarColor.BLUE, BASE_HP);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT));
    }

    /**
     * Attribute set for the entity type; MAX_HEALTH must match BASE_HP, which it reads directly.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createBossAttributes() {
        return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HP).add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85).add(Attributes.FOLLOW_RANGE, 38.0);
    }

    @Override
    protected void registerGoals() {
        // The parent's goals are added first, then two priority-1 goals: the wave volley and the
        // phase-3 vortex pull.
        super.registerGoals();
        // Wave volley: three WATER shots in phase 3, one otherwise
        this.goalSelector.addGoal(1, new ElementalProjectileGoal(this, 34.0, 16,
                () -> this.getCurrentPhase() == BossPhase.PHASE_2 ? 40
                        : (this.getCurrentPhase() == BossPhase.PHASE_3 ? 48 : 52),
                ParticleTypes.SPLASH,
                (sl, target) -> {
                    // The phase 3 fan spreads at -12, 0 and +12 degrees of yaw around the aimed
                    // line.
                    if (this.getCurrentPhase() == BossPhase.PHASE_3) {
                        fireWave(sl, target, -12f);
                        fireWave(sl, target, 0f);
                        fireWave(sl, target, 12f);
                    } else {
                        fireWave(sl, target, 0f);
                    }
                }));
        // The predicate limits this goal to phase 3; its action pulls nearby players toward the
        // boss and hurts them.
        this.goalSelector.addGoal(1, new PhaseSummonGoal(this, 18, () -> 80,
                boss -> boss.getCurrentPhase() == BossPhase.PHASE_3,
                ParticleTypes.BUBBLE_POP,
                (sl, target) -> {
                    // Compares squared distance against 18*18 = 324, so the pull reaches players
                    // within 18 blocks.
                    for (ServerPlayer sp : sl.getPlayers(p -> p.distanceToSqr(this) <= 18 * 18)) {
                        // Unit vector from player to boss, scaled to 0.85. Vec3.normalize yields a
                        // zero vector at near-zero length, so a player standing on the boss gets
                        // only the vertical push.
                        Vec3 pull = this.position().subtract(sp.position()).normalize().scale(0.85);
                        sp.push(pull.x, 0.22, pull.z);
                        // Marks the velocity change for syncing; a push on a server-side player is
                        // not otherwise sent to that client.
                        sp.hurtMarked = true;
                        sp.hurt(ModDamageTypes.source(sl, ModDamageTypes.TIDAL_CRUSH, this), 3f);
                    }
                    sl.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                            net.minecraft.sounds.SoundSource.HOSTILE, 1.1f, 0.65f);
                    sl.playSound(null, this.blockPosition(), SoundEvents.AMBIENT_UNDERWATER_ENTER,
                            net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 0.8f);
                }));
    }

    @Override
    protected net.minecraft.network.chat.Component getBossIntroSubtitle() {
        return net.minecraft.network.chat.Component.translatable("title.ashes.boss.tidecaller");
    }

    @Override
    protected void onIntroStarted(ServerLevel level, Vec3 targetPos) {
        // Gravity and collision are turned off so the boss can rise through terrain and water
        // during the intro; tickIntroSequence turns them back on at landing.
        this.setNoGravity(true);
        this.noPhysics = true;
        // The emergence point is 14 blocks along +X and 4 blocks below the landing target, kept
        // for tickIntroSequence.
        this.introWaterOrigin = new Vec3(targetPos.x + 14.0, targetPos.y - 4.0, targetPos.z);
        this.moveTo(this.introWaterOrigin.x, this.introWaterOrigin.y, this.introWaterOrigin.z, this.getYRot(), 0f);
        level.playSound(null, BlockPos.containing(this.introWaterOrigin), net.minecraft.sounds.SoundEvents.TRIDENT_THUNDER.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.6f);
        level.playSound(null, BlockPos.containing(this.introWaterOrigin), net.minecraft.sounds.SoundEvents.AMBIENT_UNDERWATER_ENTER, net.minecraft.sounds.SoundSource.HOSTILE, 1.3f, 0.75f);
    }

    @Override
    protected void tickIntroSequence(ServerLevel level, int ticksRemaining) {
        // If intro state is missing, the boss lands where it stands and uses a default origin 12
        // blocks along +X and 4 below.
        Vec3 target = this.introTargetPos != null ? this.introTargetPos : this.position();
        Vec3 waterStart = this.introWaterOrigin != null ? this.introWaterOrigin : target.add(12.0, -4.0, 0.0);
        // The intro runs on ticksRemaining: above 27 the boss rises, from 26 to 7 it arcs to the
        // target, and at exactly 6 it lands. Here frac is 0 at 45 and 17/18 at 28, so it climbs
        // about 7.1 of 7.5 blocks.
        if (ticksRemaining > 27) {
            double frac = (45 - ticksRemaining) / 18.0;
            double curY = waterStart.y + frac * 7.5;
            this.setPos(waterStart.x, curY, waterStart.z);
            // Nine particle layers from dy -1.0 to 5.4 in 0.8 steps form a water column around the
            // rising boss.
            for (double dy = -1.0; dy <= 5.5; dy += 0.8) {
                level.sendParticles(ParticleTypes.SPLASH, waterStart.x, curY + dy, waterStart.z, 10, 0.8, 0.3, 0.8, 0.12);
                level.sendParticles(ParticleTypes.FALLING_WATER, waterStart.x, curY + dy, waterStart.z, 8, 0.7, 0.3, 0.7, 0.06);
                level.sendParticles(ParticleTypes.BUBBLE_POP, waterStart.x, curY + dy, waterStart.z, 5, 0.6, 0.3, 0.6, 0.05);
            }
            if (ticksRemaining % 6 == 0) {
                level.playSound(null, BlockPos.containing(waterStart), net.minecraft.sounds.SoundEvents.WATER_AMBIENT, net.minecraft.sounds.SoundSource.HOSTILE, 1.3f, 0.65f);
            }
        } else if (ticksRemaining > 6) {
            // frac runs from 0 at 27 to 20/21 at 7. The base line starts 7.5 above the origin,
            // where the rise ends, and the sine adds up to 9.5 blocks of height at mid-flight.
            double frac = (27 - ticksRemaining) / 21.0;
            double px = Mth.lerp(frac, waterStart.x, target.x);
            double pz = Mth.lerp(frac, waterStart.z, target.z);
            double baseLineY = Mth.lerp(frac, waterStart.y + 7.5, target.y);
            double arcY = baseLineY + Math.sin(frac * Math.PI) * 9.5;
            this.setPos(px, arcY, pz);
            level.sendParticles(ParticleTypes.SPLASH, px, arcY + 0.8, pz, 8, 0.5, 0.4, 0.5, 0.10);
            level.sendParticles(ParticleTypes.FALLING_WATER, px, arcY + 0.4, pz, 6, 0.4, 0.3, 0.4, 0.05);
            level.sendParticles(ParticleTypes.GLOW, px, arcY + 1.0, pz, 3, 0.35, 0.35, 0.35, 0.03);
        } else if (ticksRemaining == 6) {
            this.noPhysics = false;
            this.setNoGravity(false);
            this.moveTo(target.x, target.y, target.z, this.getYRot(), 0f);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, target.x, target.y + 1.0, target.z, 1, 0, 0, 0, 0);
            // 44 points spaced 2π/44 apart make a splash ring of radius 5.2 and a cloud ring of
            // radius 4.0 at the impact point.
            for (int i = 0; i < 44; i++) {
                double a = 2 * Math.PI * i / 44;
                level.sendParticles(ParticleTypes.SPLASH, target.x + Math.cos(a) * 5.2, target.y + 0.5, target.z + Math.sin(a) * 5.2, 4, Math.cos(a) * 0.25, 0.15, Math.sin(a) * 0.25, 0.12);
                level.sendParticles(ParticleTypes.CLOUD, target.x + Math.cos(a) * 4.0, target.y + 0.8, target.z + Math.sin(a) * 4.0, 2, 0.15, 0.1, 0.15, 0.04);
            }
            level.playSound(null, BlockPos.containing(target), net.minecraft.sounds.SoundEvents.TRIDENT_THUNDER.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 0.55f);
            level.playSound(null, BlockPos.containing(target), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.5f);
            com.welrato.trusting.element.ElementAbilityHandler.sendProximityCameraShake(level, target, 28.0, 3.8f, 14);
        }
    }

    private Vec3 introWaterOrigin;

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Acts only on the server, for the main hand, when the clicker is a ServerPlayer.
        if (!this.level().isClientSide() && hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer sp) {
            if (this.isStoryBoss() && !this.introDialogueShown) {
                // The flag is set before the dialogue opens, so repeated clicks cannot open it
                // twice.
                this.introDialogueShown = true;
                this.lockPreFightDialogue();
                DialogueRegistry.openDialogue(sp, "tidecaller_prefight");
            }
        }
        // Reports success on both sides whether or not any dialogue opened, so the interaction is
        // always consumed.
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    @Override
    protected void onFirstEngaged(ServerLevel level, LivingEntity target) {
        // For a story boss whose dialogue has not yet shown, a player target gets the dialogue.
        // Any other target gets the engage broadcast, and the flag stays false so a later
        // right-click can still open the dialogue.
        if (this.isStoryBoss() && !this.introDialogueShown) {
            if (target instanceof ServerPlayer sp) {
                this.introDialogueShown = true;
                this.lockPreFightDialogue();
                DialogueRegistry.openDialogue(sp, "tidecaller_prefight");
            } else {
                this.broadcastToArena(level, "boss.ashes.speaker.tidecaller",
                        "boss.ashes.tidecaller.engage");
            }
            // The return skips the fallback broadcast below, so one engagement never sends the
            // engage line twice.
            return;
        }
        this.broadcastToArena(level, "boss.ashes.speaker.tidecaller",
                "boss.ashes.tidecaller.engage");
    }

    @Override
    protected void onEnterPhase(ServerLevel level, BossPhase phase) {
        // Both phase changes flood again; floodArena drains the previous flood first, so the water
        // is re-centred on the boss's new position.
        if (phase == BossPhase.PHASE_2) {
            this.broadcastToArena(level, "boss.ashes.speaker.tidecaller",
                    "boss.ashes.tidecaller.phase2");
            floodArena(level);
        } else if (phase == BossPhase.PHASE_3) {
            this.broadcastToArena(level, "boss.ashes.speaker.tidecaller",
                    "boss.ashes.tidecaller.phase3");
            floodArena(level);
        }
    }

    @Override
    protected void tickAmbientAura(ServerLevel level) {
        // Falling water every 4 ticks, plus soul and bubble particles every 8.
        if (this.tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.FALLING_WATER, this.getX(), this.getY() + 1.3, this.getZ(),
                    3, 0.45, 0.65, 0.45, 0.01);
            if (this.tickCount % 8 == 0) {
                level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 1.0, this.getZ(), 2, 0.4, 0.6, 0.4, 0.02);
                level.sendParticles(ParticleTypes.BUBBLE_POP, this.getX(), this.getY() + 1.2, this.getZ(), 2, 0.4, 0.4, 0.4, 0.02);
            }
        }
        // Phase 2+ Maelstrom: swirling vortex ring around the Caller.
        if (this.isMaelstrom() && this.tickCount % 2 == 0) {
            // The ring turns 0.16 radians per tick. Six particles sit 60 degrees apart at radius
            // 1.7, and each one's velocity (-sin, cos) is tangent to the ring, which makes the
            // swirl.
            double ambAngle = this.tickCount * 0.16;
            for (int i = 0; i < 6; i++) {
                double a = ambAngle + i * Math.PI / 3.0;
                level.sendParticles(ParticleTypes.CLOUD,
                        this.getX() + Math.cos(a) * 1.7, this.getY() + 0.9,
                        this.getZ() + Math.sin(a) * 1.7, 1,
                        -Math.sin(a) * 0.06, 0.02, Math.cos(a) * 0.06, 0.01);
            }
        }
        // A drowned ambient sound every 60 ticks, or three seconds.
        if (this.tickCount % 60 == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.DROWNED_AMBIENT,
                    SoundSource.HOSTILE, 0.75f, 0.55f);
        }
    }

    @Override
    protected void tickBossCombat(ServerLevel level, LivingEntity target) {
        // The water kit ticks first, so move timers advance every combat tick no matter what the
        // flood does.
        this.tickWaterKit(level, target);
        if (this.floodTimer > 0) {
            --this.floodTimer;
            if (this.floodTimer % 40 == 0) {
                // 400 is 20 squared, so the flood hurts players within 20 blocks of the boss.
                for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(this) <= 400.0)) {
                    sp.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 1.5f);
                }
            }
            if (this.floodTimer == 0) {
                this.drainArena();
            }
        }
    }

    private boolean isMaelstrom() {
        // Compares enum ordinals, so this holds for PHASE_2 and any phase declared after it in
        // BossPhase.
        return this.getCurrentPhase().ordinal() >= BossPhase.PHASE_2.ordinal();
    }

    /**
     * The maelstrom phases recast after 96 ticks instead of 128.
     */
    private int waterCadence() { return this.isMaelstrom() ? 96 : 128; }

    private Vec3 horizontalToward(LivingEntity target) {
        Vec3 flat = target.position().subtract(this.position());
        Vec3 horiz = new Vec3(flat.x, 0.0, flat.z);
        // If the target is within about 0.01 blocks horizontally, the direction would be
        // undefined, so +Z is used instead.
        if (horiz.lengthSqr() < 1.0E-4) return new Vec3(0.0, 0.0, 1.0);
        return horiz.normalize();
    }

    private void tickWaterKit(ServerLevel level, LivingEntity target) {
        // All five move tickers run before the windup and cooldown checks, so moves already
        // started go on during later windups and cooldowns.
        this.tickTsunami(level);
        this.tickGeysers(level);
        this.tickTorrent(level, target);
        this.tickWaterPrison(level);
        this.tickCycloneDash(level);

        // A windup blocks new casts; this early return also keeps waterKitCooldown from counting
        // down, so the cooldown only starts after the move launches.
        if (this.castWindup > 0) {
            --this.castWindup;
            level.sendParticles(ParticleTypes.BUBBLE, this.getX(), this.getY() + 1.1, this.getZ(), 6, 0.4, 0.3, 0.4, 0.02);
            if (this.castWindup == 0) {
                this.launchWaterMove(level, target, this.castMove);
                this.castMove = -1;
                this.setAttackState(ATTACK_IDLE);
                this.setAttackAnimTicks(0);
            }
            return;
        }
        if (this.waterKitCooldown > 0) { --this.waterKitCooldown; return; }
        // A queued followup comes before the rotation and does not advance waterKitIndex, and it
        // gets a short 22-tick cooldown.
        if (this.pendingFollowup >= 0) {
            int followup = this.pendingFollowup;
            this.pendingFollowup = -1;
            this.startCast(level, target, followup);
            this.waterKitCooldown = 22;
            return;
        }
        // Index 0 to 4 gives tsunami, geyser field, torrent, prison and dash, and index 5 wraps
        // back to tsunami. After the geyser field, the torrent runs once as its followup and then
        // again as rotation move 2.
        int move = this.waterKitIndex % 5;
        ++this.waterKitIndex;
        this.startCast(level, target, move);
        // The geyser field (1) and the prison (3) get a short 40-tick gap because each queues a
        // followup; other moves wait 96 or 128 ticks, depending on phase.
        this.waterKitCooldown = move == 1 || move == 3 ? 40 : this.waterCadence();
    }

    /* Starts the windup for a water move; the move launches when the windup ends. */
    private void startCast(ServerLevel level, LivingEntity target, int move) {
        this.castMove = move;
        // The dash gets a 10-tick windup, and its own 8-tick tell follows in tickCycloneDash, so
        // the lunge starts 18 ticks after the cast. Other moves wind up for 14 ticks.
        this.castWindup = move == 4 ? 10 : 14;
        this.castTargetId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        this.setAttackState(move == 4 ? ATTACK_WINDUP_DASH : ATTACK_WINDUP_RANGED);
        // Animation ticks match the windup, so the pose ends when the move launches.
        this.setAttackAnimTicks(this.castWindup);
        level.playSound(null, this.blockPosition(),
                move == 4 ? SoundEvents.TRIDENT_RIPTIDE_1.value() : SoundEvents.CONDUIT_ACTIVATE,
                net.minecraft.sounds.SoundSource.HOSTILE, 0.95f, 0.8f);
    }

    private void launchWaterMove(ServerLevel level, LivingEntity target, int move) {
        // The default branch covers move 4 and any other value, so an out-of-range move becomes a
        // dash.
        switch (move) {
            case 0 -> this.startTsunami(level, target);
            case 1 -> this.startGeyserField(level, target);
            case 2 -> this.startTorrent(level);
            case 3 -> this.startWaterPrison(level, target);
            default -> this.startCycloneDash(level, target);
        }
    }

    // ===== MOVE 1: TSUNAMI WAVE =====
    private void startTsunami(ServerLevel level, LivingEntity target) {
        this.tsunamiDir = this.horizontalToward(target);
        // The wave starts 2.5 blocks in front of the boss, facing the target horizontally.
        this.tsunamiCenter = this.position().add(this.tsunamiDir.scale(2.5));
        this.tsunamiTicks = this.isMaelstrom() ? 60 : 46;
        this.tsunamiTwinPhase = 0;
        // Clearing the hit set lets entities struck by an earlier tsunami be hit again.
        this.tsunamiHitIds.clear();
        level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_SPLASH_HIGH_SPEED, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.7f);
        level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.3f, 0.65f);
        level.playSound(null, this.blockPosition(), SoundEvents.BUCKET_EMPTY, SoundSource.HOSTILE, 1.4f, 0.45f);
    }

    private void tickTsunami(ServerLevel level) {
        // Returns when no pass is active or the direction is not set up.
        if (this.tsunamiTicks <= 0 || this.tsunamiCenter == null || this.tsunamiDir == null) return;
        --this.tsunamiTicks;
        // The center moves before the particles and the hit test, so the first damage check is
        // already 0.55 blocks further out.
        this.tsunamiCenter = this.tsunamiCenter.add(this.tsunamiDir.scale(0.55));
        // The horizontal perpendicular (-z, 0, x), used to lay the wall out sideways.
        Vec3 right = new Vec3(-this.tsunamiDir.z, 0.0, this.tsunamiDir.x);
        BlockPos centerPos = BlockPos.containing(this.tsunamiCenter);
        BlockPos ground = this.findGroundedSurface(level, centerPos, 6);
        // If no ground is found within the search depth, the wave uses its own tracked height.
        double baseY = ground != null ? ground.getY() + 1.0 : this.tsunamiCenter.y;
        // Fifteen columns, one block apart, run from -7 to +7 along the perpendicular.
        for (int i = -7; i <= 7; i++) {
            double px = this.tsunamiCenter.x + right.x * i;
            double pz = this.tsunamiCenter.z + right.z * i;
            // Dense cresting wall: multi-layer splash with recede spray under the crest.
            for (int h = 0; h < 4; h++) {
                // Java's % keeps the sign, but only multiples of 3 give 0, so the particles form a
                // diagonal checker across columns and layers.
                if ((i + h) % 3 == 0) {
                    level.sendParticles(ParticleTypes.SPLASH, px, baseY + h * 0.9, pz, 1, 0.06, 0.06, 0.06, 0.02);
                    level.sendParticles(ParticleTypes.FALLING_WATER, px, baseY + h * 0.9, pz, 1, 0.05, 0.05, 0.05, 0.01);
                }
            }
            level.sendParticles(ParticleTypes.CLOUD, px, baseY + 3.4, pz, 1, 0.08, 0.08, 0.08, 0.02);
            level.sendParticles(ParticleTypes.BUBBLE_POP, px, baseY + 0.4, pz, 1, 0.05, 0.05, 0.05, 0.01);
        }
        // The damage box is a 7.6-block square around the center and 4 blocks tall from just below
        // the surface; it is narrower than the 15-column particle wall.
        AABB wave = new AABB(this.tsunamiCenter.x - 3.8, baseY - 0.4, this.tsunamiCenter.z - 3.8,
                this.tsunamiCenter.x + 3.8, baseY + 3.6, this.tsunamiCenter.z + 3.8);
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, wave,
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            // Set.add returns false for an entity already struck in this pass, so it is skipped.
            if (!this.tsunamiHitIds.add(hit.getUUID())) continue;
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 8f);
            hit.push(this.tsunamiDir.x * 1.35, 0.45, this.tsunamiDir.z * 1.35);
            hit.hurtMarked = true;
            // Amplifier 1 means Slowness II, lasting 30 ticks.
            hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
        }
        // Maelstrom: the wall redoubles the instant the first pass ends.
        if (this.tsunamiTicks == 0 && this.isMaelstrom() && this.tsunamiTwinPhase == 0) {
            // Setting the twin phase to 1 stops a third pass, because this branch needs phase 0.
            this.tsunamiTwinPhase = 1;
            // Turns the direction 90 degrees the same way as the perpendicular above, so the
            // second wall sweeps sideways from the first.
            this.tsunamiDir = new Vec3(-this.tsunamiDir.z, 0.0, this.tsunamiDir.x);
            this.tsunamiCenter = this.position().add(this.tsunamiDir.scale(2.0));
            this.tsunamiTicks = 40;
            this.tsunamiHitIds.clear(); // the second wave can hit again
            level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_SPLASH_HIGH_SPEED, net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.75f);
        }
    }

    // ===== MOVE 2: GEYSER FIELD (staggered eruptions, then Torrent) =====
    private void startGeyserField(ServerLevel level, LivingEntity target) {
        this.geyserRings.clear();
        this.geyserTicker = 0;
        int count = this.isMaelstrom() ? 6 : 4;
        for (int i = 0; i < count; i++) {
            // The target's velocity times a jitter of -2.0 to 1.9, doubled, scatters the rings
            // ahead of and behind the target's path.
            Vec3 predicted = target.position().add(target.getDeltaMovement().scale(this.oddJitter(i) * 2.0));
            BlockPos ground = this.findGroundedSurface(level, BlockPos.containing(predicted), 8);
            // If the predicted spot has no ground, the search falls back to the target's own
            // position with a deeper range; rings that still find nothing are dropped.
            if (ground == null) ground = this.findGroundedSurface(level, target.blockPosition(), 10);
            // Delays are staggered per ring: 16, 20, 24 and 28 ticks normally, or 16, 19, 22, 25,
            // 28 and 31 in maelstrom phases.
            if (ground != null) this.geyserRings.add(new GeyserRing(ground, 16 + i * (this.isMaelstrom() ? 3 : 4)));
        }
        this.pendingFollowup = 2; // Torrent follows the field
        level.playSound(null, this.blockPosition(), SoundEvents.BUCKET_EMPTY, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.5f);
    }

    private double oddJitter(int i) {
        double[] j = {-1.6, 0.0, 1.4, -0.6, 1.9, -2.0};
        // floorMod keeps the index between 0 and 5 for any i, so the six offsets repeat.
        return j[Math.floorMod(i, j.length)];
    }

    private void tickGeysers(ServerLevel level) {
        // Returning early while the list is empty keeps geyserTicker from counting between fields.
        if (this.geyserRings.isEmpty()) return;
        ++this.geyserTicker;
        Iterator<GeyserRing> it = this.geyserRings.iterator();
        while (it.hasNext()) {
            GeyserRing ring = it.next();
            // Before its delay, each ring shows 12 bubbles at radius 2.1, turning 0.2 radians per
            // tick as a warning.
            if (this.geyserTicker < ring.delay) {
                // Bubbling warning ring before the eruption.
                for (int i = 0; i < 12; i++) {
                    double a = 2 * Math.PI * i / 12 + this.geyserTicker * 0.2;
                    level.sendParticles(ParticleTypes.BUBBLE,
                            ring.pos.getX() + 0.5 + Math.cos(a) * 2.1, ring.pos.getY() + 0.15,
                            ring.pos.getZ() + 0.5 + Math.sin(a) * 2.1, 1, 0.03, 0.08, 0.03, 0.01);
                }
                continue;
            }
            this.eruptGeyser(level, ring.pos);
            // Removing through the iterator avoids a ConcurrentModificationException while the
            // list is being walked.
            it.remove();
        }
        // The ticker resets only once every ring has fired, so the next field counts its delays
        // from zero.
        if (this.geyserRings.isEmpty()) this.geyserTicker = 0;
    }

    private void eruptGeyser(ServerLevel level, BlockPos ground) {
        for (int dy = 0; dy <= 7; dy++) {
            level.sendParticles(ParticleTypes.SPLASH, ground.getX() + 0.5, ground.getY() + dy, ground.getZ() + 0.5, 9, 0.5, 0.2, 0.5, 0.14);
            level.sendParticles(ParticleTypes.BUBBLE_POP, ground.getX() + 0.5, ground.getY() + dy, ground.getZ() + 0.5, 4, 0.45, 0.2, 0.45, 0.05);
            level.sendParticles(ParticleTypes.CLOUD, ground.getX() + 0.5, ground.getY() + dy, ground.getZ() + 0.5, 2, 0.4, 0.2, 0.4, 0.03);
            level.sendParticles(ParticleTypes.END_ROD, ground.getX() + 0.5, ground.getY() + dy, ground.getZ() + 0.5, 1, 0.1, 0.2, 0.1, 0.01);
        }
        // The block box inflated by 2.6 sideways and 8 upward covers a 6.2-wide, 17-tall column
        // centered on the ground block.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(ground).inflate(2.6, 8.0, 2.6),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 9f);
            // A pure vertical launch, with no sideways knockback.
            hit.push(0.0, 0.95, 0.0);
            hit.hurtMarked = true;
        }
        level.playSound(null, ground, net.minecraft.sounds.SoundEvents.PLAYER_SPLASH_HIGH_SPEED, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.85f);
        level.playSound(null, ground, SoundEvents.TRIDENT_RIPTIDE_1.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.1f);
    }

    // ===== MOVE 3: ABYSSAL TORRENT (channeled beam, slight auto-sweep) =====
    private void startTorrent(ServerLevel level) {
        this.torrentOrigin = this.getEyePosition();
        // The beam lasts 24 ticks and tries 3.5 damage on each one against anything in its box.
        this.torrentTicks = 24;
        this.torrentSweep = 1;
        level.playSound(null, this.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.75f);
        level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.1f, 0.9f);
    }

    private void tickTorrent(ServerLevel level, LivingEntity target) {
        if (this.torrentTicks <= 0 || this.torrentOrigin == null) return;
        --this.torrentTicks;
        // Re-aimed each tick at the target's mid-height, so the beam tracks it.
        Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 direction = aim.subtract(this.torrentOrigin);
        // If the target sits at the origin, the beam falls back to +Z so normalize has a valid
        // vector.
        if (direction.lengthSqr() < 1.0E-4) direction = new Vec3(0.0, 0.0, 1.0);
        direction = direction.normalize();
        // Slight sweeping wobble on the tracking beam.
        float sweepAngle = (float) (Math.sin(this.torrentTicks * 0.35) * 0.02 * this.torrentSweep);
        direction = direction.yRot(sweepAngle);
        // The box starts as a point at the origin and grows to enclose each sample, so a diagonal
        // beam's box spans the full rectangle between its ends.
        AABB beam = new AABB(this.torrentOrigin, this.torrentOrigin);
        // Samples every 0.6 blocks from 0.6 to 21.6, which is 36 points.
        for (double d = 0.6; d <= 22.0; d += 0.6) {
            Vec3 point = this.torrentOrigin.add(direction.scale(d));
            level.sendParticles(ParticleTypes.SPLASH, point.x, point.y, point.z, 2, 0.12, 0.12, 0.12, 0.06);
            level.sendParticles(ParticleTypes.BUBBLE, point.x, point.y, point.z, 1, 0.10, 0.10, 0.10, 0.03);
            level.sendParticles(ParticleTypes.GLOW, point.x, point.y, point.z, 1, 0.06, 0.06, 0.06, 0.01);
            // Picks about every fourth sample, near multiples of 2.4 blocks; floating-point steps
            // can shift which ones qualify.
            if (d % 2.4 < 0.6) {
                level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.04, 0.04, 0.04, 0.01);
            }
            beam = beam.minmax(new AABB(point, point));
        }
        // The hit box grows by 1.4 on every side.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, beam.inflate(1.4),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 3.5f);
            hit.push(direction.x * 0.95, 0.18, direction.z * 0.95);
            hit.hurtMarked = true;
        }
        // Plays a splash every 4 ticks of the channel.
        if (this.torrentTicks % 4 == 0) {
            level.playSound(null, BlockPos.containing(this.torrentOrigin), net.minecraft.sounds.SoundEvents.PLAYER_SPLASH_HIGH_SPEED, net.minecraft.sounds.SoundSource.HOSTILE, 1.1f, 1.05f);
        }
    }

    // ===== MOVE 4: WATER PRISON (held vacuum, then release burst) =====
    private void startWaterPrison(ServerLevel level, LivingEntity target) {
        this.prisonTargetId = target instanceof ServerPlayer sp ? sp.getUUID() : null;
        // From 62, the decrement comes first: ticks 61 to 51 drag the player in, 50 to 7 hold
        // them, 6 releases, and 5 to 0 do nothing. The hold hits at 48, 36, 24 and 12, for four
        // pulses of 3 damage, each taking 40 air.
        this.prisonTicks = 62;
        level.playSound(null, target.blockPosition(), SoundEvents.CONDUIT_ATTACK_TARGET, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.8f);
        // The tsunami followup is queued even when the target is not a player and the prison never
        // runs.
        this.pendingFollowup = 0; // a Tsunami follows the prison
    }

    private void tickWaterPrison(ServerLevel level) {
        if (this.prisonTicks <= 0 || this.prisonTargetId == null) return;
        // The player is looked up by UUID each tick. The prison ends at once if the player has
        // left, died or changed dimension.
        ServerPlayer player = level.getServer() == null ? null
                : level.getServer().getPlayerList().getPlayer(this.prisonTargetId);
        if (player == null || !player.isAlive() || player.level() != level) {
            this.prisonTicks = 0;
            this.prisonTargetId = null;
            return;
        }
        --this.prisonTicks;
        Vec3 center = player.position().add(0.0, 0.9, 0.0);
        if (this.prisonTicks > 50) {
            // Vacuum: drag toward the Caller.
            Vec3 inward = this.position().add(0.0, 1.0, 0.0).subtract(center).normalize().scale(0.35);
            player.push(inward.x, 0.06, inward.z);
            player.hurtMarked = true;
            level.sendParticles(ParticleTypes.BUBBLE, center.x, center.y, center.z, 10, 1.4, 0.9, 1.4, -0.06);
        } else if (this.prisonTicks > 6) {
            // Hold inside a churning sphere of water, drowning.
            player.setDeltaMovement(0.0, Math.min(0.02, player.getDeltaMovement().y), 0.0);
            player.hurtMarked = true;
            if (this.prisonTicks % 12 == 0) {
                player.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 3f);
                // Air drops by 40 per pulse and is clamped at -20.
                player.setAirSupply(Math.max(-20, player.getAirSupply() - 40));
            }
            for (int i = 0; i < 20; i++) {
                double a = 2 * Math.PI * i / 20 + this.prisonTicks * 0.22;
                level.sendParticles(ParticleTypes.SPLASH,
                        center.x + Math.cos(a) * 1.75, center.y + Math.sin(a * 0.9) * 1.3,
                        center.z + Math.sin(a) * 1.75, 1, 0.03, 0.03, 0.03, 0.02);
            }
        } else if (this.prisonTicks == 6) {
            // Release: tidal burst flings the player away.
            Vec3 outward = player.position().subtract(this.position()).normalize().scale(1.6);
            player.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 7f);
            player.push(outward.x, 0.55, outward.z);
            player.hurtMarked = true;
            level.sendParticles(ParticleTypes.SPLASH, center.x, center.y, center.z, 60, 1.8, 1.2, 1.8, 0.16);
            level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_SPLASH_HIGH_SPEED, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.7f);
        }
        // Clearing the id at the end lets the guard above skip later ticks.
        if (this.prisonTicks == 0) this.prisonTargetId = null;
    }

    // ===== MOVE 5: CYCLONE DASH (committed lunge with a spray trail behind) =====
    private void startCycloneDash(ServerLevel level, LivingEntity target) {
        // Aims from the boss's eyes to 0.8 above the target's feet, keeping the vertical part, so
        // the lunge can climb or dive.
        Vec3 aim = target.position().add(0.0, 0.8, 0.0).subtract(this.getEyePosition());
        // If the target sits at eye level on the boss, the horizontal fallback gives a usable
        // direction.
        if (aim.lengthSqr() < 1.0E-4) aim = this.horizontalToward(target);
        this.dashDirection = aim.normalize();
        this.dashWindup = 8;
        // Zeroing dashTicks keeps an unfinished earlier lunge from going on during the new tell.
        this.dashTicks = 0;
        this.dashHitIds.clear();
        level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.85f);
    }

    private void tickCycloneDash(ServerLevel level) {
        if (this.dashWindup > 0) {
            // The tell branch returns, so the lunge starts on the tick after the windup reaches
            // zero.
            --this.dashWindup;
            // Tell: a whirling spiral around the Caller.
            for (int i = 0; i < 14; i++) {
                double a = 2 * Math.PI * i / 14 + this.dashWindup * 0.4;
                level.sendParticles(ParticleTypes.SPLASH, this.getX() + Math.cos(a) * 1.2,
                        this.getY() + 1.0, this.getZ() + Math.sin(a) * 1.2, 1,
                        -Math.cos(a) * 0.2, 0.05, -Math.sin(a) * 0.2, 0.02);
            }
            if (this.dashWindup == 0) {
                // Nine lunge ticks at 0.95 blocks each, which is up to about 8.55 blocks if
                // nothing blocks the way.
                this.dashTicks = 9;
                level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 1.0f);
            }
            return;
        }
        if (this.dashTicks <= 0 || this.dashDirection == null) return;
        --this.dashTicks;
        // Committed lunge: advance ~0.95 blocks/tick through the cyclone, stopping at the floor and walls.
        this.move(MoverType.SELF, this.dashDirection.scale(0.95));
        // Resetting fall distance each tick stops a downward lunge from building fall damage.
        this.fallDistance = 0.0f;
        for (int i = 0; i < 18; i++) {
            double a = 2 * Math.PI * i / 18;
            level.sendParticles(ParticleTypes.CLOUD, this.getX() + Math.cos(a) * 0.8, this.getY() + 1.0,
                    this.getZ() + Math.sin(a) * 0.8, 1, 0.05, 0.05, 0.05, 0.02);
            level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY() + 0.6 + i * 0.08, this.getZ(), 1,
                    -this.dashDirection.x * 0.2, 0.05, -this.dashDirection.z * 0.2, 0.04);
        }
        // The hit box is the boss's own box grown by 1.8, re-tested each lunge tick; dashHitIds
        // keeps this to one hit per entity.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(1.8),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            if (!this.dashHitIds.add(hit.getUUID())) continue;
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 10f);
            hit.push(this.dashDirection.x * 1.1, 0.3, this.dashDirection.z * 1.1);
            hit.hurtMarked = true;
        }
        if (this.dashTicks == 0) {
            // Spray trail behind the lunge.
            Vec3 behind = this.dashDirection.scale(-1.0);
            for (int i = -2; i <= 2; i++) {
                // Five points one block behind the boss, stacked 0.35 apart around chest height.
                Vec3 spear = this.position().add(behind.scale(1.0)).add(0.0, 0.9 + i * 0.35, 0.0);
                level.sendParticles(ParticleTypes.SPLASH, spear.x, spear.y, spear.z, 6, 0.3, 0.3, 0.3, 0.12);
                level.sendParticles(ParticleTypes.END_ROD, spear.x, spear.y, spear.z, 2, 0.15, 0.15, 0.15, 0.05);
            }
            // Clearing the direction keeps the guard above from moving the boss again until the
            // next dash.
            this.dashDirection = null;
            level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_HIT, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.7f);
        }
    }

    /**
     * Resolves one of three tide specials by index, then plays a hit sound at the target and
     * resets the special cooldown and the attack pose.
     */
    private void resolveTideSpecial(ServerLevel level, LivingEntity target, int move) {
        switch (move) {
            case 0 -> { // Tidal lance fan
                // Leads the aim by five ticks of the target's current velocity, plus 0.8 for chest
                // height.
                Vec3 predicted = target.position().add(target.getDeltaMovement().scale(5.0)).add(0.0, 0.8, 0.0);
                Vec3 base = predicted.subtract(this.getEyePosition()).normalize();
                for (int i = -1; i <= 1; i++) {
                    // Three spears at -0.13, 0 and +0.13 radians, about 7.4 degrees apart.
                    Vec3 direction = base.yRot(i * 0.13f);
                    ElementProjectileEntity spear = ElementProjectileEntity.create(level, this, ElementType.WATER);
                    // Vanilla shoot takes velocity then inaccuracy: a fast, fairly tight throw.
                    spear.shoot(direction.x, direction.y, direction.z, 1.75f, 0.25f);
                    level.addFreshEntity(spear);
                }
            }
            case 1 -> { // Whirlpool pull
                BlockPos ground = this.findGroundedSurface(level, target.blockPosition(), 3);
                // Falls back to ground near the boss if none is found within 3 blocks of the
                // target.
                if (ground == null) ground = this.findGroundedSurface(level, this.blockPosition(), 10);
                if (ground != null) {
                    Vec3 center = Vec3.atCenterOf(ground);
                    for (int i = 0; i < 24; i++) {
                        // 24 bubbles at 15-degree steps on a radius-3 ring, each moving inward.
                        double angle = i * Math.PI / 12.0;
                        level.sendParticles(ParticleTypes.BUBBLE, center.x + Math.cos(angle) * 3.0, center.y + 0.15, center.z + Math.sin(angle) * 3.0, 2, -Math.cos(angle) * 0.12, 0.03, -Math.sin(angle) * 0.12, 0.01);
                    }
                    for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, new AABB(ground).inflate(3.5, 1.5, 3.5),
                            e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
                        Vec3 pull = center.subtract(hit.position()).normalize().scale(0.42);
                        hit.push(pull.x, 0.08, pull.z);
                        hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
                    }
                }
            }
            default -> { // Riptide burst
                // Normalized from the full position difference, so the splash line also tilts
                // vertically toward the target.
                Vec3 forward = target.position().subtract(this.position()).normalize();
                for (int i = -3; i <= 3; i++) {
                    Vec3 point = this.position().add(forward.scale(2.0 + i * 0.8));
                    level.sendParticles(ParticleTypes.SPLASH, point.x, point.y + 0.2, point.z, 8, 0.65, 0.2, 0.65, 0.05);
                }
                // Hits everything within 7 blocks sideways and 2 vertically of the boss's box,
                // pushing each entity away from the boss and dealing 6 damage.
                for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(7.0, 2.0, 7.0),
                        e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
                    Vec3 push = hit.position().subtract(this.position()).normalize().scale(1.05);
                    hit.push(push.x, 0.42, push.z);
                    hit.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 6.0f);
                    hit.hurtMarked = true;
                }
            }
        }
        level.playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_HIT, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 0.75f);
        this.tideSpecialCooldown = this.getCurrentPhase() == BossPhase.PHASE_3 ? 105 : 145;
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
    }

    private void resolveBrineGeyser(ServerLevel level) {
        if (this.brineGeyserCenter == null) return;
        for (int dy = 0; dy < 10; dy++) {
            level.sendParticles(ParticleTypes.SPLASH, this.brineGeyserCenter.getX() + 0.5, this.brineGeyserCenter.getY() + dy, this.brineGeyserCenter.getZ() + 0.5, 8, 0.65, 0.18, 0.65, 0.10);
            level.sendParticles(ParticleTypes.SNOWFLAKE, this.brineGeyserCenter.getX() + 0.5, this.brineGeyserCenter.getY() + dy, this.brineGeyserCenter.getZ() + 0.5, 3, 0.55, 0.18, 0.55, 0.03);
        }
        // A column 3 blocks wide on each side of the center block and 10 blocks up and down; each
        // entity takes 11 damage and Slowness II for 70 ticks.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, new AABB(this.brineGeyserCenter).inflate(3.0, 10.0, 3.0),
                e -> e != this && e.isAlive() && !(e instanceof AbstractElementalBoss))) {
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, this), 11.0f);
            hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 70, 1));
        }
        level.playSound(null, this.brineGeyserCenter, SoundEvents.TRIDENT_THUNDER.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.25f, 0.45f);
        this.brineGeyserCooldown = this.getCurrentPhase() == BossPhase.PHASE_3 ? 90 : 140;
        this.brineGeyserCenter = null;
        this.setAttackState(ATTACK_IDLE);
        this.setAttackAnimTicks(0);
    }

    private void fireWave(ServerLevel level, LivingEntity target, float yawOffset) {
        ElementProjectileEntity wave = ElementProjectileEntity.create(level, this, ElementType.WATER);
        wave.getPersistentData().putBoolean("TidecallerWave", true);
        // Aims from the boss's eyes to one block above the target's feet; yawOffset is in degrees
        // and converted for yRot.
        Vec3 dir = target.position().add(0, 1.0, 0).subtract(this.getEyePosition()).normalize();
        if (yawOffset != 0f) {
            dir = dir.yRot((float) Math.toRadians(yawOffset));
        }
        // Speed 1.15 and inaccuracy 1.0, so these shots are slower and looser than the tidal lance
        // spears.
        wave.shoot(dir.x, dir.y, dir.z, 1.15f, 1.0f);
        level.addFreshEntity(wave);
        level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_SPLASH, net.minecraft.sounds.SoundSource.HOSTILE, 0.95f, 0.85f);
    }

    private void floodArena(ServerLevel level) {
        // Draining first means a second flood never leaves the first flood's blocks behind.
        this.drainArena();
        BlockPos center = this.blockPosition();
        // Covers a radius-10 disc on the boss's own Y level only: 21 by 21 offsets, keeping those
        // where dx² + dz² ≤ 100.
        for (int dx = -10; dx <= 10; ++dx) {
            for (int dz = -10; dz <= 10; ++dz) {
                if (dx * dx + dz * dz > 100) continue;
                BlockPos p = new BlockPos(center.getX() + dx, center.getY(), center.getZ() + dz);
                // Only air is replaced, so no solid or fluid block is overwritten, and each
                // recorded position started as air.
                if (!level.getBlockState(p).isAir()) continue;
                level.setBlockAndUpdate(p, Blocks.WATER.defaultBlockState());
                this.temporaryWaterBlocks.add(p);
            }
        }
        // Restarts the 180-tick timer, so a phase change during a flood gives a full new duration.
        this.floodTimer = 180;
        level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY() + 0.8, this.getZ(), 40, 4.0, 0.5, 4.0, 0.10);
    }

    private void drainArena() {
        // Takes the level from the entity so callers without a ServerLevel can use it; on the
        // client it does nothing.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        for (BlockPos p : this.temporaryWaterBlocks) {
            // Positions whose water has since been replaced are left alone.
            if (!level.getBlockState(p).is(Blocks.WATER)) continue;
            level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
        }
        this.temporaryWaterBlocks.clear();
    }

    @Override
    protected void onBossDefeated(ServerLevel sl, List<ServerPlayer> rewardPlayers,
            BlockPos safeAnchor, boolean fallenIntoVoid) {
        // Water is drained for every defeat; the steps after the return happen only for story
        // bosses, including the siphon QTE at the end.
        this.drainArena();
        if (!this.isStoryBoss()) {
            return;
        }
        placeArenaWaystoneIfAbsent(sl, safeAnchor);
        for (ServerPlayer sp : rewardPlayers) {
            // Players without a server reference get no campaign update, reward item or message.
            if (sp.getServer() == null) continue;
            CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, data -> {
                data.completeObjective("boss_tidecaller");
                data.unlockElement(ElementType.EARTH);
                data.unlockCosmetic("tide_wings");
                // Compares act ordinals, so the act only moves forward to ACT2_EARTH and a player
                // already further on is not set back.
                if (data.getCurrentAct().ordinal() < CampaignAct.ACT2_EARTH.ordinal()) {
                    data.setCurrentAct(CampaignAct.ACT2_EARTH);
                }
                ModAdvancements.checkMasteryAdvancements(sp, data);
            });
            deliverRewardItem(sl, sp, safeAnchor,
                    new ItemStack(com.welrato.trusting.registry.ModItems.TIDE_WINGS.get()));
            sp.sendSystemMessage(Component.translatable("message.ashes.reward.tidecaller"));
        }
        com.welrato.trusting.event.EssenceSiphonManager.triggerBossDefeatQte(sl, this,
                com.welrato.trusting.data.ElementType.WATER,
                this.position().add(0, 1.5, 0), rewardPlayers, "tidecaller_death");
    }

    @Override protected void onPreFightDialogueClosed() {
        // When onFirstEngaged opens the dialogue instead of broadcasting, the engage line comes
        // here once the dialogue closes.
        if (this.level() instanceof ServerLevel sl) {
            this.broadcastToArena(sl, "boss.ashes.speaker.tidecaller", "boss.ashes.tidecaller.engage");
        }
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the dialogue flag is stored; move timers, the flood timer and the water list start
        // from their field defaults after a reload.
        tag.putBoolean("IntroDialogueShown", this.introDialogueShown);
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An absent key reads as false, so a boss without the tag can still show its dialogue.
        this.introDialogueShown = tag.getBoolean("IntroDialogueShown");
    }
}
