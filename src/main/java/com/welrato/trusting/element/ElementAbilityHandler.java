/*
 * Casts the fire, water, earth, air and sky ability kits on the server and runs the effects that
 * last past the casting tick. castAbility checks the element, the mastery unlock, the cooldown and
 * the focus cost, applies the flow-state discount and damage bonus, then hands off to a
 * per-element executor. Each executor either acts at once or appends an effect object to one of
 * the static lists. tickWorldEffects advances every listed effect and drops it once its tick
 * returns false, while tickPlayerEffects counts down the per-player timers read by
 * isEmberInvulnerable and isFallImmune. All shared state lives in static collections with no
 * synchronization, so every entry point must run on one thread.
 */
package com.welrato.trusting.element;

import com.welrato.trusting.block.MemoryCrystalBlock;
import com.welrato.trusting.config.AshesCommonConfig;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.entity.projectile.EarthBoulderProjectile;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CAbilityVisualPacket;
import com.welrato.trusting.network.S2CAstralEclipsePacket;
import com.welrato.trusting.network.S2CCameraShakePacket;
import com.welrato.trusting.network.S2CDescentAudioPacket;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModSounds;
import com.welrato.trusting.registry.ModTags;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Executes fixed ability kits per element; duration-based elements register ticking state.
 */
public final class ElementAbilityHandler {
    /**
     * Remaining ticks of ember protection per player UUID. A key is present only while its count
     * is positive, because tickTimerMap deletes an entry instead of storing zero. The fire utility
     * sets 18, grounded fire mastery sets 34 and airborne fire mastery sets 60. Each put replaces
     * the old value, even a larger one.
     */
    private static final Map<UUID, Integer> EMBER_INVULN_TICKS = new HashMap<>();
    /**
     * Remaining fall-immunity ticks per player, kept the same way as the ember map. Values range
     * from 15 for a cloud dash up to 900 for the solar meteor. A new put replaces the old count
     * even when that shortens it.
     */
    private static final Map<UUID, Integer> FALL_IMMUNE_TICKS = new HashMap<>();
    /**
     * Players launched by a cloud dash who have not landed yet. Unlike the timers this set has no
     * expiry. An entry is cleared by tickPlayerEffects once the player is grounded or in water
     * after the dash timer ends, by consumeCloudDashLanding, or by clearPlayerState.
     */
    private static final Set<UUID> CLOUD_DASH_AIRBORNE = new HashSet<>();
    /**
     * The effect lists below are filled by the casts and drained by tickWorldEffects. Each element
     * is ticked once per call in insertion order and removed when its tick returns false. Effects
     * store the ServerLevel and the caster's UUID rather than the player object, so each tick
     * looks the player up again by UUID when it needs one.
     */
    private static final List<ActiveTsunamiWave> ACTIVE_WAVES = new ArrayList<>();
    private static final List<ActiveTempestTornado> ACTIVE_TORNADOES = new ArrayList<>();
    private static final List<ScheduledThunderclap> SCHEDULED_THUNDERS = new ArrayList<>();
    private static final List<ActiveSolarCataclysm> ACTIVE_SOLARS = new ArrayList<>();
    private static final List<ActiveAbyssalMaelstrom> ACTIVE_MAELSTROMS = new ArrayList<>();
    private static final List<ActiveTectonicRupture> ACTIVE_RUPTURES = new ArrayList<>();
    private static final List<ActiveFireDiveSlam> ACTIVE_FIRE_DIVES = new ArrayList<>();
    private static final List<ActiveSolarMeteor> ACTIVE_FIRE_METEORS = new ArrayList<>();
    private static final List<ActiveEarthTendrilSlam> ACTIVE_EARTH_SLAMS = new ArrayList<>();
    private static final List<ActiveCycloneAscension> ACTIVE_ASCENSIONS = new ArrayList<>();
    private static final List<ActiveAstralJudgment> ACTIVE_JUDGMENTS = new ArrayList<>();
    /**
     * Falling-block debris spawned by safelyBreakWithDebris. Its size doubles as the global cap
     * check, so at most 28 chunks are tracked at once across every effect.
     */
    private static final List<ActiveDebrisChunk> ACTIVE_DEBRIS = new ArrayList<>();
    private static final List<ActiveZenithLances> ACTIVE_ZENITH = new ArrayList<>();
    private static final List<ActiveSovereignHalo> ACTIVE_HALOS = new ArrayList<>();
    private static final List<ActiveFirmamentCollapse> ACTIVE_FIRMAMENTS = new ArrayList<>();
    private static final Map<UUID, Map<UUID, Integer>> ZENITH_HIT_COUNTS = new HashMap<>();

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private ElementAbilityHandler() {
    }

    /**
     * True while an ember timer entry exists for the id. A player who never cast, or whose timer
     * has run out, has no entry and reads as 0. What the flag shields against is decided by
     * whoever calls this.
     */
    public static boolean isEmberInvulnerable(UUID playerId) {
        return EMBER_INVULN_TICKS.getOrDefault(playerId, 0) > 0;
    }

    /**
     * Fall immunity holds while either the timer runs or the cloud-dash flag is set. A cloud dash
     * therefore protects past its 15-tick timer, until a landing clears the flag.
     */
    public static boolean isFallImmune(UUID playerId) {
        return FALL_IMMUNE_TICKS.getOrDefault(playerId, 0) > 0 || CLOUD_DASH_AIRBORNE.contains(playerId);
    }

    /**
     * Clears the cloud-dash airborne flag when the player lands.
     */
    public static void consumeCloudDashLanding(UUID playerId) {
        // Removing an id that is not in the set does nothing, so this may be called on every
        // landing, dashed or not.
        CLOUD_DASH_AIRBORNE.remove(playerId);
    }

    /**
     * Meant to run once per player per tick. Both timers lose one tick first and the cloud-dash
     * flag is checked afterwards, so a fall timer that expires on this call can release the flag
     * in the same call.
     */
    public static void tickPlayerEffects(ServerPlayer player) {
        UUID id = player.getUUID();
        tickTimerMap(EMBER_INVULN_TICKS, id);
        tickTimerMap(FALL_IMMUNE_TICKS, id);
        // The flag only clears after the dash's own fall timer is gone. Right after launch the
        // player may still register as on the ground, and clearing the flag then would drop the
        // protection before the player had left. Being in water counts as landing too.
        if (CLOUD_DASH_AIRBORNE.contains(id)
                && FALL_IMMUNE_TICKS.getOrDefault(id, 0) == 0
                && (player.onGround() || player.isInWater())) {
            CLOUD_DASH_AIRBORNE.remove(id);
        }
    }

    /**
     * Lists are processed in a fixed order. An effect that queues another effect on a list already
     * handled in this call first ticks on the next call; examples are a landing meteor adding a
     * cataclysm and a tendril slam adding a rupture. Debris chunks created by cataclysms,
     * maelstroms, ruptures, ascensions or judgments are different: ACTIVE_DEBRIS comes after those
     * lists, so the chunks get their first tick in the same call.
     */
    public static void tickWorldEffects(MinecraftServer server) {
        for (var it = ACTIVE_WAVES.iterator(); it.hasNext(); ) {
            ActiveTsunamiWave wave = it.next();
            if (!wave.tick()) {
                it.remove();
            }
        }
        for (var it = ACTIVE_TORNADOES.iterator(); it.hasNext(); ) {
            ActiveTempestTornado tornado = it.next();
            if (!tornado.tick()) {
                it.remove();
            }
        }
        for (var it = SCHEDULED_THUNDERS.iterator(); it.hasNext(); ) {
            ScheduledThunderclap thunder = it.next();
            if (!thunder.tick()) {
                it.remove();
            }
        }
        // removeIf ticks each element once per pass and watches its own list for changes. A tick
        // method must therefore never add to its own list, or ArrayList would throw a concurrent
        // modification error. The cross-list additions described above are fine because they
        // target other lists.
        ACTIVE_SOLARS.removeIf(s -> !s.tick());
        ACTIVE_MAELSTROMS.removeIf(m -> !m.tick());
        ACTIVE_RUPTURES.removeIf(r -> !r.tick());
        ACTIVE_FIRE_DIVES.removeIf(s -> !s.tick());
        ACTIVE_FIRE_METEORS.removeIf(m -> !m.tick());
        ACTIVE_EARTH_SLAMS.removeIf(s -> !s.tick());
        ACTIVE_ASCENSIONS.removeIf(a -> !a.tick());
        ACTIVE_JUDGMENTS.removeIf(j -> !j.tick());
        ACTIVE_DEBRIS.removeIf(d -> !d.tick());
        ACTIVE_ZENITH.removeIf(z -> !z.tick());
        ACTIVE_HALOS.removeIf(h -> !h.tick());
        ACTIVE_FIRMAMENTS.removeIf(f -> !f.tick());
    }

    /**
     * Counts down one entry. A missing key means no timer, a value of 1 or less removes the key,
     * and anything larger is stored one lower. Starting from 18, the value reads 17 after one call
     * and the key disappears on the 18th call.
     */
    private static void tickTimerMap(Map<UUID, Integer> map, UUID id) {
        Integer val = map.get(id);
        if (val == null) {
            return;
        }
        if (val <= 1) {
            map.remove(id);
        } else {
            map.put(id, val - 1);
        }
    }

    /**
     * Drops the player's timers, the dash flag, and any zenith lances, halos and firmament
     * collapses they own. Effects on the other lists stay queued. Those that need the caster look
     * the player up each tick and continue or stop according to their own checks.
     */
    public static void clearPlayerState(UUID playerId) {
        EMBER_INVULN_TICKS.remove(playerId);
        FALL_IMMUNE_TICKS.remove(playerId);
        CLOUD_DASH_AIRBORNE.remove(playerId);
        ACTIVE_ZENITH.removeIf(z -> z.casterId.equals(playerId));
        ACTIVE_HALOS.removeIf(h -> h.ownerId.equals(playerId));
        ACTIVE_FIRMAMENTS.removeIf(f -> f.casterId.equals(playerId));
    }

    /**
     * Entry point for one cast. Every early return before consumeFocus leaves focus, flow state,
     * cooldown and the cast record untouched. The one exception is the sky utility relaunch, which
     * returns early after doing real work.
     */
    public static void castAbility(ServerPlayer player, ElementType.AbilitySlot slot) {
        // Nothing is charged for a null player, a player without a server reference, or a
        // spectator. The server reference is needed for the saved-data lookup below.
        if (player == null || player.getServer() == null || player.isSpectator()) {
            return;
        }
        CampaignSavedData data = CampaignSavedData.get(player.getServer());
        PlayerCampaignData pdata = data.getOrCreatePlayerData(player.getUUID());
        ElementType element = pdata.getActiveElement();
        // Elements whose isCastable is false stop here with an action-bar message, before any
        // slot-specific check.
        if (!element.isCastable()) {
            player.displayClientMessage(Component.translatable("message.ashes.no_elements_yet"), true);
            return;
        }
        // The mastery slot needs that element's mastery to be unlocked. The message is built from
        // the element's mastery boss key and its translation key.
        if (slot == ElementType.AbilitySlot.MASTERY && !pdata.hasMastery(element)) {
            player.displayClientMessage(
                    Component.translatable(
                            "message.ashes.mastery_locked",
                            Component.translatable(element.getMasteryBossKey()),
                            Component.translatable(element.getTranslationKey())
                    ),
                    true
            );
            return;
        }

        // Sky Utility: launch the orbiting Sovereign Halo instead of consuming a fresh cast.
        if (element == ElementType.SKY && slot == ElementType.AbilitySlot.UTILITY) {
            // Only the first of the caster's halos that is orbiting and passes
            // sovereignHaloRecastAllowed is launched. This path returns before the cooldown and
            // focus checks, so a relaunch costs nothing, records no cast and syncs no data. With
            // no eligible halo the cast falls through and can spawn another halo.
            ActiveSovereignHalo ownHalo = null;
            for (ActiveSovereignHalo h : ACTIVE_HALOS) {
                if (h.ownerId.equals(player.getUUID())
                        && h.phase == ActiveSovereignHalo.Phase.ORBITING
                        && SkyElementMath.sovereignHaloRecastAllowed(h.ageTicks)) {
                    ownHalo = h;
                    break;
                }
            }
            if (ownHalo != null) {
                ownHalo.launch(player.getLookAngle().normalize());
                return;
            }
        }

        // Cooldowns are stored in ticks and shown in seconds at 20 ticks per second, so 50
        // remaining ticks prints as 2.5s.
        int cd = pdata.getCooldown(element, slot);
        if (cd > 0) {
            player.displayClientMessage(
                    Component.translatable("message.ashes.cooldown",
                            Component.translatable(element.getAbilityTranslationKey(slot)),
                            String.format("%.1fs", cd / 20f)),
                    true
            );
            return;
        }
        // Flow state cuts the cost by 20 percent, rounded, but never below 1. A base of 5 costs 4,
        // a base of 1 stays 1, and a base of 0 becomes 1 while flow is active.
        boolean flowActive = pdata.isFlowStateActive();
        int baseCost = element.getCost(slot);
        int cost = flowActive
                ? Math.max(1, Math.round(baseCost * 0.8f))
                : baseCost;
        // If focus cannot cover the cost, the cast stops with a message showing the discounted
        // cost. Flow state is consumed only after payment succeeds.
        if (!pdata.consumeFocus(cost)) {
            player.displayClientMessage(
                    Component.translatable("message.ashes.not_enough_focus", cost),
                    true
            );
            return;
        }
        // consumeFlowState's own result decides the bonus. The multiplier handed to every executor
        // is 1.15 when a flow charge was spent and 1.0 otherwise.
        boolean empowered = pdata.consumeFlowState();
        float damageMult = empowered ? 1.15f : 1f;
        pdata.recordAbilityCast(element);
        // The base cooldown is multiplied by the config value and rounded, with a floor of 1 tick.
        // For example, 100 ticks at 0.5 gives 50, and a multiplier of 0 still leaves 1 tick.
        int scaledCooldown = Math.max(
                1,
                (int) Math.round(element.getCooldownTicks(slot) * AshesCommonConfig.ABILITY_COOLDOWN_MULTIPLIER.get())
        );
        pdata.setCooldown(element, slot, scaledCooldown);
        // The saved data is marked dirty here, before the executor runs, so the spent focus,
        // cooldown and cast record are saved even if the ability itself fizzles.
        data.setDirty();
        player.swing(InteractionHand.MAIN_HAND, true);

        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle().normalize();

        // Sky Utility sends no generic ability visual packet.
        if (element != ElementType.SKY || slot != ElementType.AbilitySlot.UTILITY) {
            // Players in this dimension within 40 blocks of the caster (1600 is 40 squared) get
            // the visual packet. The last argument tells each receiver whether the packet
            // describes its own cast.
            for (ServerPlayer nearby : level.getPlayers(sp -> sp.distanceToSqr(player) <= 1600)) {
                ModNetwork.sendToPlayer(nearby, new S2CAbilityVisualPacket(
                        element, slot, player.getX(), player.getY(), player.getZ(), look.x, look.y, look.z, nearby == player));
            }
        }

        // Each element plays its cast sound before its executor runs. Fire alone skips that sound
        // underwater, except for the utility dash; this matches the underwater fizzle paths inside
        // executeFire.
        switch (element) {
            case FIRE -> {
                if (!player.isUnderWater() || slot == ElementType.AbilitySlot.UTILITY) {
                    level.playSound(null, player.blockPosition(), ModSounds.CAST_FIRE.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
                }
                executeFire(player, level, slot, damageMult);
            }
            case WATER -> {
                level.playSound(null, player.blockPosition(), ModSounds.CAST_WATER.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
                executeWater(player, level, slot, damageMult);
            }
            case EARTH -> {
                level.playSound(null, player.blockPosition(), ModSounds.CAST_EARTH.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
                executeEarth(player, level, slot, damageMult);
            }
            case AIR -> {
                level.playSound(null, player.blockPosition(), ModSounds.CAST_AIR.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
                executeAir(player, level, slot, damageMult);
            }
            case SKY -> {
                level.playSound(null, player.blockPosition(), ModSounds.CAST_SKY.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
                executeSky(player, level, slot, damageMult);
            }
            default -> {
            }
        }
        // The sync runs last, so the client receives the new focus and cooldown after the ability
        // has resolved.
        data.syncToPlayer(player);
    }

    /**
     * Fire kit. The underwater checks sit in each slot because the dash is the only fire ability
     * that works below the surface.
     */
    private static void executeFire(ServerPlayer player, ServerLevel level, ElementType.AbilitySlot slot, float damageMult) {
        switch (slot) {
            case PRIMARY -> {
                // Under water the bolt becomes a fizzle just ahead of the eyes. Focus and cooldown
                // have already been spent by castAbility.
                if (player.isUnderWater()) {
                    ElementalReactionHandler.fizzleFireInWater(level, player.getEyePosition().add(player.getLookAngle().scale(0.8)));
                    return;
                }
                ElementProjectileEntity proj = ElementProjectileEntity.create(level, player, ElementType.FIRE);
                proj.setDamageMultiplier(damageMult);
                // Fired along the player's pitch and yaw at speed 1.85 with inaccuracy 0.5,
                // carrying the flow-state multiplier set just above.
                proj.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 1.85f, 0.5f);
                level.addFreshEntity(proj);
                level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.85f, 1.1f);
            }
            case UTILITY -> {
                Vec3 look = player.getLookAngle();
                // The dash keeps the horizontal look, raises the vertical part to at least 0.12,
                // then normalizes to length 1.65. Looking level along +X gives roughly (1.64,
                // 0.20, 0). Looking straight down leaves only (0, 0.12, 0), so the dash goes
                // straight up at 1.65.
                Vec3 dash = new Vec3(look.x, Math.max(0.12, look.y * 0.45 + 0.12), look.z)
                        .normalize()
                        .scale(1.65);
                player.setDeltaMovement(dash);
                // Setting hurtMarked makes the server send the changed velocity to the client. A
                // player's movement is run by their own client, so without it the launch would not
                // take effect for them.
                player.hurtMarked = true;
                EMBER_INVULN_TICKS.put(player.getUUID(), 18);
                // Targets are gathered once, at cast time. The area is the player's box stretched
                // 2.5 dash lengths ahead (about 4.1 blocks at speed 1.65) and grown by 1.5 on
                // every side; nothing is hit later along the dash path.
                AABB dashCorridor = player.getBoundingBox().expandTowards(dash.scale(2.5)).inflate(1.5);
                ElementalHitUtil.forEachTarget(level, player, dashCorridor,
                        e -> e instanceof LivingEntity living
                                && isHostileOrValidTarget(player, living),
                        hit -> {
                            // A target standing in water takes no damage, primer, reaction or fire
                            // from the dash.
                            if (hit.isInWater()) {
                                return; // no fire damage in water
                            }
                            float dashDamage = 6f * damageMult;
                            ElementalHitUtil.hurt(level,
                                    hit,
                                    ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, player),
                                    dashDamage);
                            if (hit instanceof LivingEntity living) {
                                if (living instanceof TrainingDummyEntity dummy) {
                                    dummy.registerAbilityHit(player, true);
                                }
                                ElementalReactionHandler.applyBurningPrimer(living, level);
                                ElementalReactionHandler.processEntityReaction(level, living, player, ElementType.FIRE, dashDamage, true);
                            }
                            // max means the dash never shortens a longer burn that is already
                            // running; 50 ticks is the least it leaves.
                            hit.setRemainingFireTicks(Math.max(hit.getRemainingFireTicks(), 50));
                        });
                level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 0.6, player.getZ(),
                        24, 0.45, 0.45, 0.45, 0.06);
                level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.9f, 1.25f);
            }
            case ULTIMATE -> {
                if (player.isUnderWater()) {
                    ElementalReactionHandler.fizzleFireInWater(level, player.position().add(0, 1, 0));
                    return;
                }
                // The dive branch needs the player to be both airborne and flying; a player who is
                // merely falling gets the ground blast where they are. The dive's blast is
                // deferred to ActiveFireDiveSlam, which fires on landing.
                if (!player.onGround() && player.getAbilities().flying) {
                    FALL_IMMUNE_TICKS.put(player.getUUID(), 120);
                    player.fallDistance = 0f;
                    ACTIVE_FIRE_DIVES.add(new ActiveFireDiveSlam(level, player.getUUID(), player.getY(), damageMult));
                    // Horizontal speed drops to 35 percent and vertical speed is forced to -0.95
                    // to start the dive; the dive effect overrides this again every tick.
                    player.setDeltaMovement(player.getDeltaMovement().x * 0.35, -0.95, player.getDeltaMovement().z * 0.35);
                    player.hurtMarked = true;
                    return;
                }
                // radius is used below as a box half-width, not a sphere.
                // getBoundingBox().inflate(6.5) reaches 6.5 blocks along each axis, which is about
                // 9.2 blocks toward the horizontal corners, plus the player's own width.
                double radius = 6.5;
                spawnRingParticles(level, player.position().add(0, 0.5, 0), radius, ParticleTypes.FLAME, 48);
                spawnRingParticles(level, player.position().add(0, 0.3, 0), radius * 0.65, ParticleTypes.LAVA, 24);
                ElementProjectileEntity.meltNearbyAshBarriers(level, player.blockPosition(), 6);
                BlockPos centerPos = player.blockPosition();
                // Sixteen evenly spaced fire points whose distance cycles through 2.6, 3.7 and 4.8
                // blocks by i % 3. For i = 4 the angle is a quarter turn, so the point sits 3.7
                // blocks along +Z.
                for (int i = 0; i < 16; i++) {
                    double ang = Math.PI * 2 * i / 16.0;
                    double dist = 2.6 + (i % 3) * 1.1;
                    BlockPos ringPos = BlockPos.containing(
                            player.getX() + Math.cos(ang) * dist,
                            centerPos.getY(),
                            player.getZ() + Math.sin(ang) * dist);
                    // Each point tries the cells from one above the player's feet level down to
                    // two below. Watered cells are skipped, and the first cell where
                    // tryPlaceFireSafe succeeds ends that column, so each point gets at most one
                    // fire.
                    for (int dy = 1; dy >= -2; dy--) {
                        BlockPos candidate = ringPos.offset(0, dy, 0);
                        if (ElementalReactionHandler.isBlockWatered(level, candidate)) {
                            continue;
                        }
                        if (ElementProjectileEntity.tryPlaceFireSafe(level, candidate)) {
                            break;
                        }
                    }
                }
                ElementalHitUtil.forEachTarget(level, player, player.getBoundingBox().inflate(radius),
                        e -> e instanceof LivingEntity living
                                && isHostileOrValidTarget(player, living),
                        target -> {
                            // Targets in water take nothing; they only show a fizzle at half their
                            // height.
                            if (target.isInWater()) {
                                ElementalReactionHandler.fizzleFireInWater(level,
                                        target.position().add(0, target.getBbHeight() * 0.5, 0));
                                return;
                            }
                            float ultDmg = 12f * damageMult;
                            ElementalHitUtil.hurt(level,
                                    target,
                                    ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, player),
                                    ultDmg);
                            // Training dummies get their fire cleared instead of lengthened; every
                            // other target burns for at least 120 ticks.
                            if (target instanceof TrainingDummyEntity dummy) {
                                dummy.clearFire();
                            } else {
                                target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 120));
                            }
                            if (target instanceof LivingEntity living) {
                                ElementalReactionHandler.processEntityReaction(level, living, player, ElementType.FIRE, ultDmg, true);
                            }
                            // Knockback points horizontally away from the caster at 1.25, with
                            // 0.45 lift. safeHorizontalDir returns +Z when a target stands exactly
                            // on the caster.
                            Vec3 away = safeHorizontalDir(player.position(), target.position()).scale(1.25);
                            target.push(away.x, 0.45, away.z);
                            target.hurtMarked = true;
                        });
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9f, 1.15f);
                level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_DEATH, SoundSource.PLAYERS, 0.7f, 0.75f);
            }
            case MASTERY -> {
                if (player.isUnderWater()) {
                    ElementalReactionHandler.fizzleFireInWater(level, player.position().add(0, 1, 0));
                    return;
                }
                // Any airborne cast becomes the solar meteor, flying or not. Flight is switched
                // off and sent to the client with onUpdateAbilities so the player actually falls.
                if (!player.onGround()) {
                    if (player.getAbilities().flying) {
                        player.getAbilities().flying = false;
                        player.onUpdateAbilities();
                    }
                    player.fallDistance = 0f;
                    // The 900 fall-immune ticks outlast the meteor's 400-tick fall cap and the
                    // cataclysm that follows. The 60 ember ticks cover the first three seconds of
                    // the descent.
                    FALL_IMMUNE_TICKS.put(player.getUUID(), 900);
                    EMBER_INVULN_TICKS.put(player.getUUID(), 60);
                    player.setDeltaMovement(player.getDeltaMovement().x * 0.25, -1.65, player.getDeltaMovement().z * 0.25);
                    player.hurtMarked = true;
                    ACTIVE_FIRE_METEORS.add(new ActiveSolarMeteor(level, player.getUUID(), player.getY(), damageMult));
                    // The descent audio packet goes only to the caster and carries 400, the same
                    // number as the meteor's tick cap.
                    ModNetwork.sendToPlayer(player, new S2CDescentAudioPacket(ElementType.FIRE, 400));
                    level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 1.3f, 0.48f);
                    level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1.2f, 0.6f);
                    return;
                }
                // On the ground the caster hops 0.42 upward with damped horizontal motion. The
                // cataclysm then uses the four-argument constructor: a 12-tick charge at radius
                // scale 1, hovering toward 1.5 blocks above the cast height before the slam.
                player.setDeltaMovement(player.getDeltaMovement().x * 0.3, 0.42, player.getDeltaMovement().z * 0.3);
                player.hurtMarked = true;
                player.fallDistance = 0f;
                FALL_IMMUNE_TICKS.put(player.getUUID(), 65);
                EMBER_INVULN_TICKS.put(player.getUUID(), 34);
                ACTIVE_SOLARS.add(new ActiveSolarCataclysm(level, player.getUUID(), player.getY(), damageMult));
                level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 1.3f, 0.52f);
                level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1.1f, 0.65f);
            }
            default -> {
            }
        }
    }

    private static void executeWater(ServerPlayer player, ServerLevel level, ElementType.AbilitySlot slot, float damageMult) {
        switch (slot) {
            case PRIMARY -> {
                ElementProjectileEntity proj = ElementProjectileEntity.create(level, player, ElementType.WATER);
                proj.setDamageMultiplier(damageMult);
                proj.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 1.65f, 0.5f);
                level.addFreshEntity(proj);
                // Casting from inside water also grants Dolphin's Grace for 100 ticks and a push
                // along the look. The vertical push is at least 0.05, so even a downward look
                // lifts slightly.
                if (player.isInWater()) {
                    player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 100, 0, false, true));
                    Vec3 look = player.getLookAngle().normalize();
                    player.push(look.x * 0.65, Math.max(0.05, look.y * 0.35), look.z * 0.65);
                    player.hurtMarked = true;
                }
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.9f, 0.72f);
                level.playSound(null, player.blockPosition(), SoundEvents.WATER_AMBIENT, SoundSource.PLAYERS, 0.85f, 0.85f);
            }
            case UTILITY -> {
                // The ally and foe searches use a box grown by 6 blocks, while the water world
                // effects use a radius of 5 around the feet.
                double radius = 6.0;
                ElementalReactionHandler.applyWaterWorldEffects(level, player.position(), 5.0);

                // Allies are every live player or story NPC in the box, the caster included, so
                // the caster heals too. Each gets 6 health, Regeneration II for 80 ticks and is
                // extinguished. Other players also pass isHostileOrValidTarget below, so they are
                // healed and also primed and pushed.
                var allies = level.getEntitiesOfClass(
                        LivingEntity.class,
                        player.getBoundingBox().inflate(radius),
                        e -> e.isAlive() && (e instanceof Player || e instanceof AbstractStoryNpc)
                );
                for (LivingEntity ally : allies) {
                    ally.heal(6f);
                    ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 1, false, true));
                    ally.clearFire();
                    level.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY() + 1.4, ally.getZ(),
                            6, 0.35, 0.35, 0.35, 0.03);
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, ally.getX(), ally.getY() + 1.0, ally.getZ(),
                            10, 0.45, 0.45, 0.45, 0.04);
                }

                // Seven stacked particle bands, 0.5 apart, from 0.35 to 3.35 blocks above the feet
                // draw the water column.
                for (int yStep = 0; yStep < 7; yStep++) {
                    double py = player.getY() + 0.35 + yStep * 0.5;
                    level.sendParticles(ParticleTypes.SPLASH, player.getX(), py, player.getZ(),
                            12, 0.5, 0.15, 0.5, 0.08);
                    level.sendParticles(ParticleTypes.FALLING_WATER, player.getX(), py, player.getZ(),
                            8, 0.55, 0.1, 0.55, 0.04);
                }
                spawnRingParticles(level, player.position().add(0, 0.3, 0), 3.2, ParticleTypes.SPLASH, 36);
                spawnRingParticles(level, player.position().add(0, 0.4, 0), 4.6, ParticleTypes.BUBBLE_POP, 32);

                // Foes take no damage here. They only gain the wet primer and a push of 1.15
                // outward with 0.25 lift.
                var hostiles = level.getEntitiesOfClass(
                        LivingEntity.class,
                        player.getBoundingBox().inflate(radius),
                        e -> isHostileOrValidTarget(player, e)
                );
                for (LivingEntity foe : hostiles) {
                    ElementalReactionHandler.applyWetPrimer(foe, level);
                    Vec3 away = safeHorizontalDir(player.position(), foe.position()).scale(1.15);
                    foe.push(away.x, 0.25, away.z);
                    foe.hurtMarked = true;
                }

                level.playSound(null, player.blockPosition(), SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.PLAYERS, 0.95f, 0.85f);
                level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.7f, 0.75f);
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.95f, 0.65f);
            }
            case ULTIMATE -> {
                // The wave starts 1.5 blocks ahead on the horizontal look and runs 18 ticks at
                // 0.82 blocks per tick. It travels about 14.8 blocks and ends near 16.3 blocks
                // from the caster on flat ground.
                Vec3 dirXZ = horizontalLookDir(player);
                Vec3 startPos = player.position().add(dirXZ.scale(1.5));
                ACTIVE_WAVES.add(new ActiveTsunamiWave(level, player.getUUID(), startPos, dirXZ, 18, damageMult));
                level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.05f, 0.65f);
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.05f, 0.6f);
            }
            case MASTERY -> {
                // A flying caster places the vortex at the crosshair, up to 60 blocks away.
                // Otherwise it goes 5.5 blocks ahead and is snapped to ground within 4 blocks
                // below, or left where it is if no ground is found.
                Vec3 dirXZ = horizontalLookDir(player);
                Vec3 vortexCenter = player.getAbilities().flying
                        ? resolveCrosshairTarget(player, level, 60.0)
                        : snapToGround(level, player.position().add(dirXZ.scale(5.5)), 4);
                // The vortex lasts 70 ticks. The cast sounds play at the vortex center, not at the
                // caster.
                ACTIVE_MAELSTROMS.add(new ActiveAbyssalMaelstrom(level, player.getUUID(), vortexCenter, 70, damageMult));
                level.playSound(null, BlockPos.containing(vortexCenter), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.45f, 0.6f);
                level.playSound(null, BlockPos.containing(vortexCenter), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.1f, 0.5f);
                level.playSound(null, BlockPos.containing(vortexCenter), SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.PLAYERS, 1.25f, 0.75f);
                level.playSound(null, BlockPos.containing(vortexCenter), SoundEvents.WATER_AMBIENT, SoundSource.PLAYERS, 1.35f, 0.65f);
            }
            default -> {
            }
        }
    }

    private static void executeEarth(ServerPlayer player, ServerLevel level, ElementType.AbilitySlot slot, float damageMult) {
        switch (slot) {
            case PRIMARY -> {
                // Fired at speed 1.75 with inaccuracy 0.35; the stone and dirt rings at the feet
                // are visuals only.
                EarthBoulderProjectile boulder = EarthBoulderProjectile.create(level, player);
                boulder.setDamageMultiplier(damageMult);
                boulder.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 1.75f, 0.35f);
                level.addFreshEntity(boulder);
                spawnRingParticles(level, player.position().add(0, 0.2, 0), 1.4,
                        new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), 20);
                spawnRingParticles(level, player.position().add(0, 0.2, 0), 1.1,
                        new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()), 14);
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, player.getX(), player.getY() + 0.25, player.getZ(),
                        10, 0.55, 0.15, 0.55, 0.03);
                level.playSound(null, player.blockPosition(), SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.1f, 0.45f);
                level.playSound(null, player.blockPosition(), SoundEvents.BASALT_BREAK, SoundSource.PLAYERS, 1.05f, 0.45f);
                level.playSound(null, player.blockPosition(), SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.PLAYERS, 0.95f, 0.5f);
            }
            case UTILITY -> {
                // The wall follows the cardinal facing, not the exact look. Its middle column sits
                // two blocks ahead, and it spans one block to each side and two blocks up. Facing
                // north, the columns run from one block west to one block east of the center.
                Direction facing = player.getDirection();
                Direction right = facing.getClockWise();
                BlockPos center = player.blockPosition().relative(facing, 2);
                int placed = 0;
                for (int lateral = -1; lateral <= 1; lateral++) {
                    for (int height = 0; height <= 1; height++) {
                        BlockPos wallPos = center.relative(right, lateral).above(height);
                        BlockState existing = level.getBlockState(wallPos);
                        // Only air or replaceable blocks become wall, so solid terrain inside the
                        // 3 by 2 footprint stays and leaves gaps. The stone sound plays only if at
                        // least one block was placed.
                        if (existing.isAir() || existing.canBeReplaced()) {
                            level.setBlockAndUpdate(wallPos, ModBlocks.TEMP_EARTH_WALL.get().defaultBlockState());
                            placed++;
                        }
                    }
                }
                if (placed > 0) {
                    level.playSound(null, center, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
                }
            }
            case ULTIMATE -> {
                executeGroundedSeismicSlam(player, level, damageMult);
            }
            case MASTERY -> {
            // An airborne caster dives into the tendril slam, which starts its own rupture on
            // landing. A grounded caster starts the rupture at their feet at once.
            if (!player.onGround()) {
                // 140 fall-immune ticks. The 600 sent with the descent audio equals
                // ActiveEarthTendrilSlam's 600-tick cap.
                FALL_IMMUNE_TICKS.put(player.getUUID(), 140);
                player.fallDistance = 0f;
                ACTIVE_EARTH_SLAMS.add(new ActiveEarthTendrilSlam(level, player.getUUID(), player.getY(), damageMult));
                ModNetwork.sendToPlayer(player, new S2CDescentAudioPacket(ElementType.EARTH, 600));
                player.setDeltaMovement(player.getDeltaMovement().x * 0.35, -1.05, player.getDeltaMovement().z * 0.35);
                player.hurtMarked = true;
            } else {
                ACTIVE_RUPTURES.add(new ActiveTectonicRupture(level, player.getUUID(), player.position(), damageMult));
            }
                // The sounds and camera shake below run for both branches, at the cast position
                // rather than at the later landing point.
                level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.2f, 0.45f);
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.15f, 0.4f);
                level.playSound(null, player.blockPosition(), SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.35f, 0.4f);
                // The shake reaches players within 24 blocks, at base intensity 4 for 30 ticks,
                // scaled down by distance in sendProximityCameraShake.
                sendProximityCameraShake(level, player.position(), 24.0, 4.0f, 30);
            }
            default -> {
            }
        }
    }

    /**
     * Earth ultimate, resolved within this call. Memory crystals nearby shatter, an optional
     * crater is dug under the caster, then every valid target in the shock box is hit and thrown.
     */
    private static void executeGroundedSeismicSlam(ServerPlayer player, ServerLevel level, float damageMult) {
        BlockPos origin = player.blockPosition();
        double craterRadius = 3.5;
        // Crystals are searched in a 13 by 8 by 13 box (dx and dz from -6 to 6, dy from -3 to 4).
        // They shatter even when the config forbids block destruction.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -3; dy <= 4; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (level.getBlockState(p).is(ModBlocks.MEMORY_CRYSTAL.get())) {
                        MemoryCrystalBlock.shatter(level, p, player);
                    }
                }
            }
        }
        // The config switch governs only the crater; the damage and knockback below apply
        // regardless.
        if (AshesCommonConfig.SEISMIC_SLAM_DESTROYS_BLOCKS.get()) {
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    // Columns form a disk of radius 3.5 around the origin column. Offset (3,1), at
                    // 3.16, is kept; (3,2), at 3.61, is skipped.
                    double dist = Math.hypot(dx, dz);
                    if (dist > craterRadius) {
                        continue;
                    }
                    // The hash depends only on world x and z, so the same spot always produces the
                    // same ragged rim however often it is slammed.
                    int hash = Math.abs((origin.getX() + dx) * 73856093 ^ (origin.getZ() + dz) * 19349663);
                    // Beyond 2.75 blocks the hash drops about one column in three. Offset (2,2),
                    // at 2.83, may be skipped, while (2,1), at 2.24, never is.
                    if (dist > 2.75 && hash % 3 == 0) {
                        continue;
                    }
                    // The center punches deeper; edge jitter keeps the rim uneven.
                    int maxDepth = dist <= 1.85 && (dx != 0 || dz != 0) ? 2 : 1;
                    // By the maxDepth rule above, the column directly under the caster gets depth
                    // 1, the ring within 1.85 around it gets 2, and everything further out gets 1.
                    // Offset (1,1), at 1.41, gets 2; (2,0) gets 1.
                    int brokenHere = 0;
                    // In the floating isles dimension broken blocks drop nothing; elsewhere
                    // destroyBlock drops their items.
                    boolean dropMinedResources = !level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY);
                    // The scan runs from one above the origin down to two below and stops after
                    // maxDepth breaks. An unbreakable block is stepped over, and a breakable one
                    // beneath it can still go.
                    for (int dy = 1; dy >= -2 && brokenHere < maxDepth; dy--) {
                        BlockPos pos = origin.offset(dx, dy, dz);
                        if (canSeismicBreakBlock(level, pos)) {
                            BlockState oldState = level.getBlockState(pos);
                            level.destroyBlock(pos, dropMinedResources, player);
                            level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, oldState),
                                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 8, 0.3, 0.35, 0.3, 0.14);
                            brokenHere++;
                        }
                    }
                }
            }
        }
        // The shock box is the caster's box grown by 6.5 on every axis, so targets up to 6.5
        // blocks above or below are hit as well.
        double shockRadius = 6.5;
        spawnRingParticles(level, player.position().add(0, 0.25, 0), shockRadius,
                new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()), 54);
        spawnRingParticles(level, player.position().add(0, 0.3, 0), 3.6,
                new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()), 36);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(shockRadius),
                e -> isHostileOrValidTarget(player, e));
        for (LivingEntity target : targets) {
            // 15 damage times the flow multiplier, then Slowness IV (amplifier 3) for 80 ticks and
            // a push of 1.05 away with 0.78 lift.
            float slamDmg = 15.0f * damageMult;
            target.hurt(ModDamageTypes.source(level, ModDamageTypes.SEISMIC_SHATTER, player), slamDmg);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 3));
            ElementalReactionHandler.processEntityReaction(level, target, player, ElementType.EARTH, slamDmg, true);
            Vec3 away = safeHorizontalDir(player.position(), target.position()).scale(1.05);
            target.push(away.x, 0.78, away.z);
            target.hurtMarked = true;
        }
        level.playSound(null, origin, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.15f, 0.45f);
        level.playSound(null, origin, SoundEvents.BASALT_BREAK, SoundSource.PLAYERS, 1.1f, 0.45f);
        level.playSound(null, origin, SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /**
     * Seismic breaking adds two limits to the shared check: the block must carry the
     * SEISMIC_BREAKABLE tag, and its hardness must be at most 6, tighter than the shared limit of
     * below 20.
     */
    private static boolean canSeismicBreakBlock(ServerLevel level, BlockPos pos) {
        if (!isBlockSafelyDestructible(level, pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        float hardness = state.getDestroySpeed(level, pos);
        return state.is(ModTags.Blocks.SEISMIC_BREAKABLE) && hardness <= 6.0f;
    }

    /**
     * Shared gate for ability terrain damage, used by safelyBreakWithDebris and the seismic
     * crater. The result depends on the block at the position and, in the floating isles, on the
     * block beneath it.
     */
    public static boolean isBlockSafelyDestructible(ServerLevel level, BlockPos pos) {
        boolean inFloatingIsles = level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY);
        // In the floating isles nothing below y 98 may break, whatever the block type.
        if (inFloatingIsles && pos.getY() < 98) {
            return false;
        }
        // The lowest two layers of the world, the minimum build height and the layer above it, are
        // always kept.
        if (pos.getY() <= level.getMinBuildHeight() + 1) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        // Never broken: air, any block holding fluid (waterlogged ones included), any block
        // entity, story-protected blocks, and the listed portal, storage, spawner and hard blocks.
        if (state.isAir()
                || !state.getFluidState().isEmpty()
                || level.getBlockEntity(pos) != null
                || state.is(ModTags.Blocks.STORY_PROTECTED)
                || state.is(Blocks.BEDROCK)
                || state.is(Blocks.OBSIDIAN)
                || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.REINFORCED_DEEPSLATE)
                || state.is(Blocks.RESPAWN_ANCHOR)
                || state.is(Blocks.NETHER_PORTAL)
                || state.is(Blocks.END_PORTAL)
                || state.is(Blocks.END_PORTAL_FRAME)
                || state.is(Blocks.END_GATEWAY)
                || state.is(Blocks.CHEST)
                || state.is(Blocks.TRAPPED_CHEST)
                || state.is(Blocks.ENDER_CHEST)
                || state.is(Blocks.BARREL)
                || state.is(Blocks.SPAWNER)) {
            return false;
        }
        // Negative hardness marks unbreakable blocks, and hardness of 20 or more is refused too. A
        // block of hardness 3 passes; one of hardness 25 does not.
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0.0f || hardness >= 20.0f) {
            return false;
        }
        // In the floating isles a block also needs a non-air, fluid-free block with a collision
        // shape beneath it. The underside of an island, with open air below, therefore cannot be
        // chipped away.
        if (inFloatingIsles) {
            BlockPos below = pos.below();
            BlockState belowState = level.getBlockState(below);
            return !belowState.isAir()
                    && belowState.getFluidState().isEmpty()
                    && !belowState.getCollisionShape(level, below).isEmpty();
        }
        return true;
    }

    /**
     * Breaks a block only if {@link #isBlockSafelyDestructible(ServerLevel, BlockPos)} allows it
     * and its hardness is within {@code maxHardness}; optionally turns the removed block into a
     * short-lived falling debris chunk.
     */
    public static boolean safelyBreakWithDebris(ServerLevel level, BlockPos pos, @Nullable Entity breaker,
                                                float maxHardness, boolean dropItems,
                                                boolean spawnDebris, Vec3 debrisVel) {
        // The shared gate runs first, then the caller's own hardness limit. With maxHardness 2.5,
        // a block of hardness 3 is refused even though the shared gate allows it. Returns true
        // only when the block was actually destroyed.
        if (!isBlockSafelyDestructible(level, pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0.0f || hardness > maxHardness) {
            return false;
        }
        // The state is read before destruction so the particles show the removed block. breaker
        // and dropItems are passed on to destroyBlock.
        level.destroyBlock(pos, dropItems, breaker);
        level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 10, 0.3, 0.3, 0.3, 0.14);
        // When 28 chunks are already active the block still breaks; it just spawns no debris.
        if (spawnDebris && ACTIVE_DEBRIS.size() < 28) {
            // The chunk starts in the broken cell, which is already empty. With dropItem off it
            // never leaves an item, and ActiveDebrisChunk discards it on landing or after 14 ticks.
            FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
            falling.dropItem = false;
            falling.setDeltaMovement(debrisVel);
            falling.hurtMarked = true;
            ACTIVE_DEBRIS.add(new ActiveDebrisChunk(level, falling, state, 14));
        }
        return true;
    }

    /**
     * Crater carving with optional velocity debris. {@code maxDebrisChunks} caps
     * how many blocks become {@link FallingBlockEntity}.
     */
    public static void safelyDestroyCrater(ServerLevel level, Vec3 centerPos, double radius, int maxDepth,
                                           float maxHardness, @Nullable Entity breaker,
                                           boolean dropItems, int maxDebrisChunks) {
        // Breaks a roughly circular pit. Each column within radius of the center is scanned from
        // two above the center block downward, breaking up to maxDepth blocks, with a hash-jagged
        // rim and a capped number of flying chunks.
        BlockPos origin = BlockPos.containing(centerPos);
        int ceilR = (int) Math.ceil(radius);
        int debrisSpawned = 0;
        for (int dx = -ceilR; dx <= ceilR; dx++) {
            for (int dz = -ceilR; dz <= ceilR; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > radius) {
                    continue;
                }
                // Deterministic jagged edge so the rim reads chunky, not circular.
                int hash = Math.abs((origin.getX() + dx) * 73856093 ^ (origin.getZ() + dz) * 19349663);
                // Only columns beyond 72 percent of the radius can be dropped by the hash; with
                // radius 4.2 that rim starts at about 3.02 blocks.
                if (dist > radius * 0.72 && hash % 3 == 0) {
                    continue;
                }
                int broken = 0;
                // The scan covers dy from +2 down to -maxDepth and stops after maxDepth breaks.
                // With maxDepth 2 it looks at five cells and breaks at most two, so blocks just
                // above the floor count against the depth.
                for (int dy = 2; dy >= -maxDepth && broken < maxDepth; dy--) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    // Debris is requested only in columns whose hash is divisible by 4, and only
                    // while fewer than maxDebrisChunks have been requested. The counter rises only
                    // when the break succeeds.
                    boolean wantsDebris = debrisSpawned < maxDebrisChunks && (hash % 4 == 0);
                    // Debris flies radially outward from the cast with a little upward arc.
                    Vec3 out = safeHorizontalDir(centerPos, new Vec3(p.getX() + 0.5, centerPos.y, p.getZ() + 0.5))
                            .scale(0.32 + (hash % 3) * 0.08)
                            .add(0, 0.55 + (hash % 4) * 0.08, 0);
                    if (safelyBreakWithDebris(level, p, breaker, maxHardness, dropItems, wantsDebris, out)) {
                        broken++;
                        if (wantsDebris) {
                            debrisSpawned++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Like safelyDestroyCrater, but depth falls off from the center and items are never dropped.
     * Each column's depth follows 1 - (distance/radius)², plus a small hash-based wobble.
     */
    private static void safelyDestroyBowlCrater(ServerLevel level, Vec3 centerPos, double radius, int maxDepth,
                                                float maxHardness, @Nullable Entity breaker, int maxDebrisChunks) {
        BlockPos origin = BlockPos.containing(centerPos);
        int ceilR = (int) Math.ceil(radius);
        int debrisSpawned = 0;

        for (int dx = -ceilR; dx <= ceilR; dx++) {
            for (int dz = -ceilR; dz <= ceilR; dz++) {
                double distance = Math.hypot(dx, dz);
                if (distance > radius) {
                    continue;
                }
                // floorMod keeps the hash non-negative, so every remainder taken from it below is
                // zero or positive.
                int hash = Math.floorMod((origin.getX() + dx) * 73856093 ^ (origin.getZ() + dz) * 19349663, Integer.MAX_VALUE);
                // Distance as a fraction of the radius. The max stops a radius below 1 from
                // inflating the fraction.
                double normalized = distance / Math.max(1.0, radius);
                // A shallow bowl: center columns bite deeper than the rim, with a
                // small deterministic wobble so the silhouette is jagged.
                int jaggedOffset = Math.floorMod(hash, 3) - 1;
                // Example with maxDepth 3 and radius 4. The center column gets 3 plus a wobble of
                // -1, 0 or +1, clamped to 1..3. A column 3 blocks out gets round(3 × 0.4375) = 1
                // plus the wobble, clamped to at least 1.
                int columnDepth = Math.max(1, Math.min(maxDepth,
                        (int) Math.round(maxDepth * (1.0 - normalized * normalized)) + jaggedOffset));
                // Columns beyond 82 percent of the radius are dropped when the hash is divisible
                // by 3; with radius 4 that is past 3.28 blocks.
                if (normalized > 0.82 && hash % 3 == 0) {
                    continue;
                }

                int broken = 0;
                // Scans from one above the center down to -columnDepth and allows columnDepth + 1
                // breaks. With depth 2 it checks four cells and can clear three of them.
                for (int dy = 1; dy >= -columnDepth && broken < columnDepth + 1; dy--) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    // Debris needs hash % 5 == 0. Its velocity is 0.28 to 0.49 outward, set by
                    // hash % 4, and 0.45 to 0.69 upward, set by hash % 3.
                    boolean wantsDebris = debrisSpawned < maxDebrisChunks && hash % 5 == 0;
                    Vec3 outward = safeHorizontalDir(centerPos, new Vec3(pos.getX() + 0.5, centerPos.y, pos.getZ() + 0.5));
                    Vec3 velocity = outward.scale(0.28 + (hash % 4) * 0.07).add(0.0, 0.45 + (hash % 3) * 0.12, 0.0);
                    if (safelyBreakWithDebris(level, pos, breaker, maxHardness, false, wantsDebris, velocity)) {
                        broken++;
                        if (wantsDebris) {
                            debrisSpawned++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Carves a jagged shaft through any roof above the impact point, up to 30 layers high.
     */
    private static void safelyBreachRoof(ServerLevel level, Vec3 impact) {
        // Works layer by layer, from 1 to 30 blocks above the impact block. A layer whose center
        // cell is empty is skipped entirely, so the shaft is carved only where a roof actually
        // passes over the impact point.
        BlockPos origin = BlockPos.containing(impact);
        for (int dy = 1; dy <= 30; dy++) {
            BlockPos layerCenter = origin.above(dy);
            if (level.isEmptyBlock(layerCenter)) {
                continue;
            }
            // Each layer's radius is 2, or 3 when a hash of the layer position is divisible by 3,
            // which varies the shaft's width as it rises.
            int radius = 2 + (Math.floorMod(layerCenter.getX() * 31 + layerCenter.getZ() * 17 + dy * 13, 3) == 0 ? 1 : 0);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double distance = Math.hypot(dx, dz);
                    int edge = Math.floorMod((origin.getX() + dx) * 73856093 ^ (origin.getZ() + dz) * 19349663 ^ dy, 4);
                    // A cell out at the full radius survives only when its edge hash is 0, one
                    // case in four; otherwise the limit is 0.45 tighter. With radius 2, offset
                    // (2,0) is cut unless its edge hash is 0, while (1,1), at 1.41, always stays.
                    if (distance > radius - (edge == 0 ? 0.0 : 0.45)) {
                        continue;
                    }
                    BlockPos pos = layerCenter.offset(dx, 0, dz);
                    BlockState state = level.getBlockState(pos);
                    float hardness = state.getDestroySpeed(level, pos);
                    // Uses its own filter rather than isBlockSafelyDestructible. It rejects air,
                    // bedrock, barriers, end portal frames, block entities, waystones and
                    // story-protected blocks, and needs hardness from 0 to 10. Broken blocks drop
                    // their items.
                    if (!state.isAir()
                            && !state.is(Blocks.BEDROCK)
                            && !state.is(Blocks.BARRIER)
                            && !state.is(Blocks.END_PORTAL_FRAME)
                            && !state.hasBlockEntity()
                            && hardness >= 0.0f
                            && hardness <= 10.0f
                            && !state.is(ModBlocks.LANTERN_WAYSTONE.get())
                            && !state.is(ModTags.Blocks.STORY_PROTECTED)) {
                        level.destroyBlock(pos, true);
                        level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, state),
                                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 10, 0.35, 0.3, 0.35, 0.12);
                    }
                }
            }
        }
        // The thud plays even when no layer had anything to break.
        level.playSound(null, origin, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 2.0f, 0.65f);
    }

    /** Sends a camera shake to every player in range, scaled down with distance. */
    public static void sendProximityCameraShake(ServerLevel level, Vec3 pos, double range, float intensity, int ticks) {
        // Intensity is scaled by max(0.25, 1 - distance/range). With range 24 and intensity 4, a
        // player 12 blocks away gets 2.0, and one 22 blocks away is floored at 0.25 × 4 = 1.0.
        double rangeSq = range * range;
        for (ServerPlayer sp : level.getPlayers(p -> p.position().distanceToSqr(pos) <= rangeSq)) {
            double dist = Math.sqrt(sp.position().distanceToSqr(pos));
            float scale = (float) Math.max(0.25, 1.0 - dist / range);
            ModNetwork.sendToPlayer(sp, new S2CCameraShakePacket(intensity * scale, ticks));
        }
    }

    /** Sends a mastery-slot ability visual at {@code pos} to every player in range. */
    public static void sendAbilityFlash(ServerLevel level, Vec3 pos, double range, ElementType element, double markerDy) {
        // markerDy travels in the packet's look-y field with zero look x and z, and the own-cast
        // flag is true for every receiver.
        double rangeSq = range * range;
        for (ServerPlayer sp : level.getPlayers(p -> p.position().distanceToSqr(pos) <= rangeSq)) {
            ModNetwork.sendToPlayer(sp, new S2CAbilityVisualPacket(element, ElementType.AbilitySlot.MASTERY,
                    pos.x, pos.y, pos.z, 0.0, markerDy, 0.0, true));
        }
    }

    /**
     * Air's Cloud Dash: launches the player along the look direction with fall protection. The
     * Cloud Dash Charm calls it too.
     */
    public static void performCloudDash(ServerPlayer player, ServerLevel level) {
        // Example launches: looking level along +X gives (1.15, 0.75, 0), because the vertical
        // part is at least 0.75; looking straight up gives (0, 1.35, 0).
        Vec3 look = player.getLookAngle();
        Vec3 launch = new Vec3(look.x * 1.15, Math.max(0.75, look.y * 0.8 + 0.55), look.z * 1.15);
        player.setDeltaMovement(launch);
        player.hurtMarked = true;
        player.fallDistance = 0f;
        // The 15-tick timer covers the liftoff; after that, the airborne flag keeps fall immunity
        // until tickPlayerEffects sees a landing. Slow Falling is applied for 60 ticks with its
        // particles hidden.
        FALL_IMMUNE_TICKS.put(player.getUUID(), 15);
        CLOUD_DASH_AIRBORNE.add(player.getUUID());
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.3, player.getZ(),
                22, 0.5, 0.25, 0.5, 0.08);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.9f, 1.2f);
    }

    private static void executeAir(ServerPlayer player, ServerLevel level, ElementType.AbilitySlot slot, float damageMult) {
        switch (slot) {
            case PRIMARY -> {
                ElementProjectileEntity proj = ElementProjectileEntity.create(level, player, ElementType.AIR);
                proj.setDamageMultiplier(damageMult);
                // Speed 2.4 and inaccuracy 0.25. The fire bolt uses 1.85 and 0.5, the water bolt
                // 1.65 and 0.5, and the earth boulder 1.75 and 0.35.
                proj.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 2.4f, 0.25f);
                level.addFreshEntity(proj);
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.85f, 1.55f);
            }
            case UTILITY -> performCloudDash(player, level);
            case ULTIMATE -> {
                Vec3 dirXZ = horizontalLookDir(player);
                // The tornado spawns 4 blocks ahead, snapped to ground within 3 blocks below. Its
                // duration of 80 is the same 80 that ActiveTempestTornado subtracts from when
                // computing its spiral phase.
                Vec3 spawnPos = snapToGround(level, player.position().add(dirXZ.scale(4)), 3);
                ACTIVE_TORNADOES.add(new ActiveTempestTornado(level, player.getUUID(), spawnPos, dirXZ, 80, damageMult));
                level.playSound(null, BlockPos.containing(spawnPos), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.0f, 0.95f);
            }
            case MASTERY -> {
            // The caster is thrown up at 0.72 with horizontal motion cut to 40 percent. The 120
            // fall-immune ticks cover the 90-tick storm and 30 ticks beyond it.
            player.setDeltaMovement(player.getDeltaMovement().x * 0.4, 0.72, player.getDeltaMovement().z * 0.4);
                player.hurtMarked = true;
            player.fallDistance = 0f;
            FALL_IMMUNE_TICKS.put(player.getUUID(), 120);
            // The storm center is fixed at cast time: at the crosshair for a flying caster,
            // otherwise on the ground beneath the caster within 4 blocks.
            Vec3 castCenter = player.getAbilities().flying
                    ? resolveCrosshairTarget(player, level, 60.0)
                    : snapToGround(level, player.position(), 4);
            ACTIVE_ASCENSIONS.add(new ActiveCycloneAscension(
                    level, player.getUUID(), castCenter, damageMult));
                level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.4f, 0.55f);
                level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.75f, 0.48f);
            }
            default -> {
            }
        }
    }

    private static void executeSky(ServerPlayer player, ServerLevel level, ElementType.AbilitySlot slot, float damageMult) {
        switch (slot) {
            // Zenith Lances — three curved lances fired in sequence.
            case PRIMARY -> {
                // No projectile entity is spawned; ActiveZenithLances builds and flies the lances
                // itself on its own ticks.
                ACTIVE_ZENITH.add(new ActiveZenithLances(level, player.getUUID(), damageMult));
                level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.9f, 1.35f);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.65f);
            }
            // Sovereign Halo — a ticking orbiter; casting again while it orbits launches it.
            case UTILITY -> {
                // Each cast that reaches here adds a new halo. castAbility has already relaunched
                // any orbiting halo that passes sovereignHaloRecastAllowed, so this runs only when
                // none did.
                ACTIVE_HALOS.add(new ActiveSovereignHalo(level, player.getUUID(), damageMult));
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.95f, 1.25f);
                level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.35f, 1.45f);
            }
            // Firmament Collapse — a three-stage capture, choke and slam field.
            case ULTIMATE -> {
                // The collapse is centered on the crosshair target within FIRMAMENT_TARGET_RANGE.
                // That can be an entity's mid-height rather than the ground.
                Vec3 target = resolveCrosshairTarget(player, level, SkyElementMath.FIRMAMENT_TARGET_RANGE);
                ACTIVE_FIRMAMENTS.add(new ActiveFirmamentCollapse(level, player.getUUID(), target, damageMult));
                level.playSound(null, BlockPos.containing(target), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.2f);
                level.playSound(null, BlockPos.containing(target), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.3f);
            }
            // Astral Judgment — charge rings, a roof-breaching beam, then eight ring strikes.
            case MASTERY -> {
                // The beam lands on the first block along the look within 24 blocks, or at the
                // 24-block point, snapped to ground within 8 below. Fall immunity runs 90 ticks,
                // and Resistance III (amplifier 2) runs 45 ticks with hidden particles.
                Vec3 beamTarget = resolveAimedThunderPoint(player, level, 24.0);
                FALL_IMMUNE_TICKS.put(player.getUUID(), 90);
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 2, false, false));
                ACTIVE_JUDGMENTS.add(new ActiveAstralJudgment(
                        level, player.getUUID(), player.position(), beamTarget, damageMult));
                // Eclipse effect for every player within 64 blocks of the beam target.
                for (ServerPlayer viewer : level.getPlayers(
                        p -> p.position().distanceToSqr(beamTarget) <= 64.0 * 64.0)) {
                    // The eclipse reaches players within 64 blocks of the beam target, so players
                    // near the target get it even when they are far from the caster.
                    ModNetwork.sendToPlayer(viewer,
                            new S2CAstralEclipsePacket(37, 20));
                }
                level.playSound(null, BlockPos.containing(beamTarget), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.75f, 0.48f);
                level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.4f, 0.85f);
                level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.1f, 0.75f);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2f, 0.7f);

                // The flash goes to players within 28 blocks of the caster's position, not of the
                // beam target.
                sendAbilityFlash(level, player.position(), 28, ElementType.SKY, 98.0);
            }
            default -> {
            }
        }
    }

    /** Visual lightning strike with area damage around {@code strikePos}. Skips {@code casterId}. */
    private static void strikeSovereignLightning(ServerLevel level, Vec3 strikePos, Player caster, UUID casterId,
                                                 float damage, double aoeRadius, boolean ignitePatches) {
        // The bolt is visual only, so all the damage comes from the box query below.
        spawnSafeVisualLightning(level, strikePos, casterId);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, strikePos.x, strikePos.y + 1.0, strikePos.z,
                28, 0.75, 0.85, 0.75, 0.12);
        level.sendParticles(ParticleTypes.END_ROD, strikePos.x, strikePos.y + 1.2, strikePos.z,
                14, 0.45, 0.9, 0.45, 0.06);
        // The hit area is a square aoeRadius wide on each horizontal side and 3.5 blocks up and
        // down. With the judgment's radius of 4.8, a target about 6.8 blocks away diagonally can
        // still be hit.
        AABB strikeBox = new AABB(strikePos, strikePos).inflate(aoeRadius, 3.5, aoeRadius);
        // The explicit UUID check keeps the caster out even when caster is null because they are
        // offline, since isHostileOrValidTarget only rejects the caster by reference.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, strikeBox,
                e -> isHostileOrValidTarget(caster, e) && !e.getUUID().equals(casterId))) {
            hit.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, caster), damage);
            hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            hit.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
            ElementalReactionHandler.processEntityReaction(level, hit, caster, ElementType.SKY, damage, true);
            ElementalSynergyHandler.tryConvergenceBurst(level, hit, caster, damage);
            Vec3 away = safeHorizontalDir(strikePos, hit.position()).scale(0.85);
            hit.push(away.x, 0.42, away.z);
            hit.hurtMarked = true;
        }
        // Optionally leave a few safe fire patches around the strike.
        if (ignitePatches) {
            // Two to four patches (2 plus nextInt(3)) within radius 2 of the strike.
            igniteSafeLightningFire(level, strikePos, 2, 2 + level.random.nextInt(3));
        }
    }

    /**
     * Lights up to {@code maxPatches} fire tiles around a lightning hit. A site must be air or
     * a replaceable non-fire block, free of fluid, not watered, not story-protected, above a
     * solid, non-protected block, and accepted by {@link BaseFireBlock#canBePlacedAt}.
     */
    private static void igniteSafeLightningFire(ServerLevel level, Vec3 center, int radius, int maxPatches) {
        // Collects at most one candidate per column in a rough disk, shuffles them, and lights the
        // first maxPatches. With fewer candidates than maxPatches, every candidate burns.
        BlockPos origin = BlockPos.containing(center);
        java.util.List<BlockPos> candidates = new java.util.ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The disk test allows up to r² + 1. With radius 2, offset (2,1) at 5 is kept,
                // while (2,2) at 8 is not.
                if (dx * dx + dz * dz > radius * radius + 1) {
                    continue;
                }
                // Each column is probed from one above the center block down to two below, and the
                // first cell that passes all the checks is taken.
                for (int dy = 1; dy >= -2; dy--) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    BlockState below = level.getBlockState(pos.below());
                    // Only empty space (or replaceable plants/snow cover) may catch fire.
                    boolean emptySpace = state.isAir()
                            || (state.canBeReplaced() && !state.is(net.minecraft.world.level.block.Blocks.FIRE));
                    if (!emptySpace
                            || state.is(ModTags.Blocks.STORY_PROTECTED)
                            || below.is(ModTags.Blocks.STORY_PROTECTED)
                            || ElementalReactionHandler.isBlockWatered(level, pos)
                            || !state.getFluidState().isEmpty()
                            || !below.isSolidRender(level, pos.below())
                            || !BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
                        continue;
                    }
                    candidates.add(pos);
                    break; // one patch per (dx,dz) column
                }
            }
        }
        // The shuffle uses a Random seeded from the level's generator, so the lit patches follow
        // the level RNG instead of favoring the first columns scanned.
        java.util.Collections.shuffle(candidates, new java.util.Random(level.random.nextLong()));
        int placed = 0;
        for (BlockPos pos : candidates) {
            if (placed >= maxPatches) {
                break;
            }
            level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
            placed++;
        }
    }

    /** Aimed ground point for the Astral Judgment beam. */
    private static Vec3 resolveAimedThunderPoint(ServerPlayer player, ServerLevel level, double maxDist) {
        // The ray clips against block colliders only, with fluids ignored, so aiming at water
        // finds the solid block beneath it. The hit is then snapped within 8 blocks below; if no
        // ground is found, the raw point is returned, possibly in mid-air.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(maxDist));
        BlockHitResult hit = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 raw = hit.getType() != HitResult.Type.MISS ? hit.getLocation() : end;
        return snapToGround(level, raw, 8);
    }

    /** Earliest valid entity/block target under the caster's crosshair. */
    private static Vec3 resolveCrosshairTarget(ServerPlayer player, ServerLevel level, double maxDist) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().normalize().scale(maxDist));
        BlockHitResult blockHit = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 limit = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        // nearest starts at the block hit's distance, so an entity wins only if the ray enters its
        // box strictly before reaching that block. Entities behind walls are ignored because their
        // boxes are clipped against the segment that ends at limit.
        double nearest = eye.distanceToSqr(limit);
        Vec3 entityTarget = null;
        // The search box spans eye to end grown by 1 and is only a coarse prefilter. The exact
        // test is the clip against each candidate's box grown by 0.15.
        AABB search = new AABB(eye, end).inflate(1.0);
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, search, entity ->
                entity != player && entity.isAlive() && isHostileOrValidTarget(player, entity))) {
            Optional<Vec3> intercept = candidate.getBoundingBox().inflate(0.15).clip(eye, limit);
            if (intercept.isEmpty()) {
                continue;
            }
            double distance = eye.distanceToSqr(intercept.get());
            if (distance < nearest) {
                nearest = distance;
                // An entity target is returned at its mid-height and is not snapped to the ground.
                entityTarget = candidate.position().add(0, candidate.getBbHeight() * 0.5, 0);
            }
        }
        if (entityTarget != null) {
            return entityTarget;
        }
        // With no entity hit, the block hit, or the far end of the ray, is snapped to ground
        // within 8 blocks below.
        Vec3 aimed = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        return snapToGround(level, aimed, 8);
    }

    /** Visual-only lightning bolt tagged with the caster. */
    private static void spawnSafeVisualLightning(ServerLevel level, Vec3 pos, UUID casterId) {
        // create can return null; then no bolt is spawned, while callers still apply their own
        // damage.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(pos);
            // Visual-only bolts show and sound like lightning but start no fire and deal no damage
            // of their own. The persistent tags store a marker flag and the caster's UUID on the
            // bolt.
            bolt.setVisualOnly(true);
            bolt.getPersistentData().putBoolean("AshesSovereignBolt", true);
            bolt.getPersistentData().putUUID("AshesCaster", casterId);
            level.addFreshEntity(bolt);
        }
    }

    /**
     * Works with a null caster, because the caster is only compared by reference. Players other
     * than the caster, animals, and Cinder bosses not flagged as allied all count as targets.
     */
    public static boolean isHostileOrValidTarget(Player caster, LivingEntity entity) {
        if (entity == null || entity == caster || !entity.isAlive()) {
            return false;
        }
        // Story NPCs and allied Cinder bosses are never valid targets.
        if (entity instanceof AbstractStoryNpc) {
            return false;
        }
        if (entity instanceof CinderBossEntity cinder && cinder.isAllied()) {
            return false;
        }
        return true;
    }

    private static Vec3 horizontalLookDir(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // When the look is nearly vertical, its horizontal part is too short to normalize: a
        // squared length below 1e-4 means under 0.01 blocks. The player's forward vector,
        // flattened to the horizontal plane, is used instead.
        if (flat.lengthSqr() < 1.0e-4) {
            return player.getForward().multiply(1, 0, 1).normalize();
        }
        return flat.normalize();
    }

    /**
     * Horizontal direction from {@code from} to {@code to}. If the two points nearly
     * coincide, {@code normalize()} would produce NaN, so +Z is returned instead.
     */
    public static Vec3 safeHorizontalDir(Vec3 from, Vec3 to) {
        Vec3 diff = new Vec3(to.x - from.x, 0.0, to.z - from.z);
        // The 1e-4 limit applies to the squared length, so points closer than 0.01 blocks apart
        // horizontally count as coinciding.
        return diff.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : diff.normalize();
    }

    /**
     * Snaps a point onto the first standable surface from two blocks above down to
     * {@code maxDrop} blocks below; returns the point unchanged if none is found.
     */
    private static Vec3 snapToGround(ServerLevel level, Vec3 pos, int maxDrop) {
        BlockPos base = BlockPos.containing(pos);
        // A point at y 64.3 with maxDrop 4 checks blocks 66 down to 60. It returns the top face of
        // the first collidable block whose cell above has no collision, keeping x and z.
        for (int dy = 2; dy >= -maxDrop; dy--) {
            BlockPos check = base.offset(0, dy, 0);
            if (!level.getBlockState(check).getCollisionShape(level, check).isEmpty()
                    && level.getBlockState(check.above()).getCollisionShape(level, check.above()).isEmpty()) {
                return new Vec3(pos.x, check.getY() + 1.0, pos.z);
            }
        }
        return pos;
    }

    private static <T extends ParticleOptions> void spawnRingParticles(
            ServerLevel level,
            Vec3 center,
            double radius,
            T particle,
            int points
    ) {
        // Points are spaced 2π/points apart, and each emits 2 particles with a spread of 0.15. For
        // example, 48 points around a radius of 6.5 land about 0.85 blocks apart.
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 * i) / points;
            double px = center.x + Math.cos(angle) * radius;
            double pz = center.z + Math.sin(angle) * radius;
            level.sendParticles(particle, px, center.y, pz, 2, 0.15, 0.15, 0.15, 0.02);
        }
    }

    /**
     * A moving wall of water. The flat 12-damage hit lands once per entity through hitEntities,
     * but the push, slow and extinguish repeat every tick an entity stays inside; on its last tick
     * the wave crashes with a wider blast.
     */
    private static final class ActiveTsunamiWave {
        private final ServerLevel level;
        private final UUID casterId;
        private Vec3 pos;
        private final Vec3 dirXZ;
        private int ticksRemaining;
        private final float damageMult;
        /**
         * UUIDs already dealt the wave's main damage. The final crash ignores this set and hits
         * everyone in its box again.
         */
        private final Set<UUID> hitEntities = new HashSet<>();

        private ActiveTsunamiWave(ServerLevel level, UUID casterId, Vec3 startPos, Vec3 dirXZ, int durationTicks, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.pos = startPos;
            this.dirXZ = dirXZ;
            this.ticksRemaining = durationTicks;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            // getLevel returns null once this dimension is no longer registered with the server,
            // and the effect ends.
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            // Advances 0.82 blocks along the direction, then re-snaps within 3 blocks below. Where
            // no ground is found, the wave keeps its unsnapped height.
            pos = snapToGround(level, pos.add(dirXZ.scale(0.82)), 3);
            // right is dirXZ turned a quarter turn in the horizontal plane, used to spread the
            // wall 2.2 blocks to each side.
            Vec3 right = new Vec3(-dirXZ.z, 0.0, dirXZ.x);
            for (double lat = -2.2; lat <= 2.2; lat += 0.55) {
                for (double h = 0.25; h <= 2.75; h += 0.65) {
                    Vec3 p = pos.add(right.scale(lat)).add(0, h, 0);
                    level.sendParticles(ParticleTypes.SPLASH, p.x, p.y, p.z, 2, 0.14, 0.12, 0.14, 0.06);
                    if (h >= 2.1) {
                        level.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.2, p.z, 1, 0.12, 0.08, 0.12, 0.02);
                    } else {
                        level.sendParticles(ParticleTypes.BUBBLE_POP, p.x, p.y, p.z, 1, 0.12, 0.12, 0.12, 0.03);
                        level.sendParticles(ParticleTypes.FALLING_WATER, p.x, p.y, p.z, 1, 0.12, 0.1, 0.12, 0.02);
                    }
                }
            }
            ElementalReactionHandler.applyWaterWorldEffects(level, pos.add(0, 1, 0), 3.0);
            ElementalReactionHandler.clashWaterProjectileWithFire(level, null, pos.add(0, 1.2, 0), 2.8);
            // The sweep box measures 5.6 by 3.9 by 5.6 blocks around the wave's foot position.
            AABB waveBox = new AABB(pos.x - 2.8, pos.y - 0.5, pos.z - 2.8, pos.x + 2.8, pos.y + 3.4, pos.z + 2.8);
            // This filter is separate from isHostileOrValidTarget: it excludes only the caster and
            // story NPCs.
            var swept = level.getEntitiesOfClass(LivingEntity.class, waveBox,
                    e -> e.isAlive() && !e.getUUID().equals(casterId) && !(e instanceof AbstractStoryNpc));
            for (LivingEntity foe : swept) {
                foe.clearFire();
                // Velocity is set, not added, on every tick an entity is inside, so foes ride
                // along at 0.85 in the wave's direction and are extinguished.
                foe.setDeltaMovement(dirXZ.x * 0.85, 0.22, dirXZ.z * 0.85);
                foe.hurtMarked = true;
                foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
                if (hitEntities.add(foe.getUUID())) {
                    // The caster is looked up only when damage is dealt. If they are offline, the
                    // damage source is built with a null player.
                    net.minecraft.world.entity.player.Player caster = level.getPlayerByUUID(casterId);
                    float waveDmg = 12.0f * damageMult;
                    foe.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, caster), waveDmg);
                    ElementalReactionHandler.processEntityReaction(level, foe, caster, ElementType.WATER, waveDmg, true);
                }
            }
            // Checked before the decrement, so an 18-tick wave splashes at 16, 12, 8 and 4
            // remaining.
            if (ticksRemaining % 4 == 0) {
                level.playSound(null, BlockPos.containing(pos), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.85f, 0.9f);
            }
            // The crash fires on the call where the counter reaches zero, the 18th call for an
            // 18-tick wave, and the effect ends there.
            ticksRemaining--;
            if (ticksRemaining <= 0) {
                ElementalReactionHandler.applyWaterWorldEffects(level, pos.add(0, 1, 0), 3.6);
                level.sendParticles(ParticleTypes.SPLASH, pos.x, pos.y + 1.4, pos.z, 85, 2.2, 1.2, 2.2, 0.18);
                level.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y + 1.8, pos.z, 40, 2.0, 0.9, 2.0, 0.12);
                level.sendParticles(ParticleTypes.BUBBLE_POP, pos.x, pos.y + 1.0, pos.z, 40, 2.0, 1.0, 2.0, 0.1);
                BlockPos endCenter = BlockPos.containing(pos);
                level.playSound(null, endCenter, SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.0f, 0.75f);
                level.playSound(null, endCenter, SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.95f, 0.9f);
                // The crash box measures 8 by 5 by 8 around the final position. It deals 4 damage
                // times the multiplier, with a push of 1.1 and 0.45 lift.
                AABB crashBox = new AABB(pos.x - 4, pos.y - 1, pos.z - 4, pos.x + 4, pos.y + 4, pos.z + 4);
                for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, crashBox,
                        e -> e.isAlive() && !e.getUUID().equals(casterId) && !(e instanceof AbstractStoryNpc))) {
                    net.minecraft.world.entity.player.Player caster = level.getPlayerByUUID(casterId);
                    float crashDmg = 4.0f * damageMult;
                    foe.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, caster), crashDmg);
                    ElementalReactionHandler.processEntityReaction(level, foe, caster, ElementType.WATER, crashDmg, true);
                    foe.push(dirXZ.x * 1.1, 0.45, dirXZ.z * 1.1);
                    foe.hurtMarked = true;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * A slow vortex that creeps 0.22 blocks per tick, about 17.6 blocks over 80 ticks. It pulls
     * and lifts foes, steals projectiles, and flings its last victims on the final tick.
     */
    private static final class ActiveTempestTornado {
        private final ServerLevel level;
        private final UUID casterId;
        private Vec3 pos;
        private final Vec3 dirXZ;
        private int ticksRemaining;
        private final float damageMult;
        /** Ticks the tornado keeps showing flame after a burning entity passes through it. */
        private int flareTicks = 0;

        private ActiveTempestTornado(ServerLevel level, UUID casterId, Vec3 startPos, Vec3 dirXZ, int durationTicks, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.pos = startPos;
            this.dirXZ = dirXZ;
            this.ticksRemaining = durationTicks;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            // Moves, then snaps within 2 blocks below. Over a drop of more than two blocks no
            // ground is found, and the tornado keeps its height.
            pos = snapToGround(level, pos.add(dirXZ.scale(0.22)), 2);
            // The spiral phase grows 0.48 radians per tick; it is 0 on the first tick when the
            // duration is 80, as executeAir passes.
            double phase = (80 - ticksRemaining) * 0.48;
            if (flareTicks > 0) {
                flareTicks--;
            }
            // Eleven rings, from 0.25 to 6.0 blocks up, widen from radius 0.65 to 2.65, each with
            // two opposite arms. While flareTicks is positive, flames replace the ash trim.
            for (int ring = 0; ring <= 10; ring++) {
                double frac = ring / 10.0;
                double y = pos.y + 0.25 + frac * 5.75;
                double radius = 0.65 + frac * 2.0;
                double ang = phase + ring * 0.95;
                for (int arm = 0; arm < 2; arm++) {
                    double a = ang + arm * Math.PI;
                    double px = pos.x + Math.cos(a) * radius;
                    double pz = pos.z + Math.sin(a) * radius;
                    level.sendParticles(ParticleTypes.CLOUD, px, y, pz, 1, 0.08, 0.06, 0.08, 0.02);
                    if (flareTicks > 0) {
                        level.sendParticles(ParticleTypes.FLAME, px, y, pz, 1, 0.09, 0.08, 0.09, 0.02);
                    } else if (ring % 2 == 0) {
                        level.sendParticles(ParticleTypes.WHITE_ASH, px, y, pz, 1, 0.1, 0.08, 0.1, 0.02);
                    }
                }
            }
            if (ticksRemaining % 5 == 0) {
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y + 2.2, pos.z, 1, 0.4, 0.8, 0.4, 0.0);
                level.playSound(null, BlockPos.containing(pos), SoundEvents.BREEZE_IDLE_GROUND, SoundSource.PLAYERS, 0.75f, 1.15f);
            }
            // Victims are gathered from a 12 by 9 by 12 box, again excluding only the caster and
            // story NPCs.
            AABB pullBox = new AABB(pos.x - 6.0, pos.y - 1.5, pos.z - 6.0, pos.x + 6.0, pos.y + 7.5, pos.z + 6.0);
            List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, pullBox,
                    e -> e.isAlive() && !e.getUUID().equals(casterId) && !(e instanceof AbstractStoryNpc));
            // Damage lands when ticksRemaining is a multiple of 8 before the decrement: 80, 72,
            // down to 8. That is ten pulses of 2.5, or 25 times the multiplier in total.
            boolean dealTickDmg = ticksRemaining % 8 == 0;
            net.minecraft.world.entity.player.Player caster = level.getPlayerByUUID(casterId);
            for (LivingEntity foe : victims) {
                // Any burning victim keeps the flame visuals going for at least 25 more ticks.
                if (ElementalReactionHandler.isBurning(foe, level)) {
                    flareTicks = Math.max(flareTicks, 25);
                }
                Vec3 toCenter = new Vec3(pos.x - foe.getX(), 0.0, pos.z - foe.getZ());
                double dist = toCenter.length();
                // Pull toward the axis, swirl around it, and lift victims below the upper funnel.
                Vec3 inward = dist > 0.25 ? toCenter.normalize().scale(0.32) : Vec3.ZERO;
                Vec3 tangent = dist > 0.1
                        ? new Vec3(-toCenter.z, 0.0, toCenter.x).normalize().scale(0.45)
                        : new Vec3(0.45, 0.0, 0.0);
                // Victims less than 3.2 blocks above the tornado base rise at 0.22 per tick;
                // higher up they drift at 0.05, which holds them in the upper funnel.
                double liftY = foe.getY() < pos.y + 3.2 ? 0.22 : 0.05;
                // Velocity is replaced each tick with an inward pull of 0.32 plus a sideways swirl
                // of 0.45, and fall distance is zeroed while victims are inside.
                foe.setDeltaMovement(inward.x + tangent.x, liftY, inward.z + tangent.z);
                foe.hurtMarked = true;
                foe.fallDistance = 0f;
                if (dealTickDmg) {
                    float tickDmg = 2.5f * damageMult;
                    foe.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, caster), tickDmg);
                    ElementalReactionHandler.processEntityReaction(level, foe, caster, ElementType.AIR, tickDmg, true);
                }
            }
            // Deflect foreign projectiles outward and hand their ownership to the caster.
            AABB projBox = new AABB(pos.x - 5.5, pos.y - 1.0, pos.z - 5.5, pos.x + 5.5, pos.y + 6.5, pos.z + 5.5);
            // Any projectile with no owner, or owned by someone other than the caster, is
            // redirected outward at 1.55 with 0.25 lift on every tick it stays in the box.
            for (net.minecraft.world.entity.projectile.Projectile p : level.getEntitiesOfClass(
                    net.minecraft.world.entity.projectile.Projectile.class, projBox,
                    proj -> proj.getOwner() == null || !proj.getOwner().getUUID().equals(casterId))) {
                Vec3 out = safeHorizontalDir(pos, p.position()).scale(1.55);
                p.setDeltaMovement(out.x, 0.25, out.z);
                // Ownership passes to the caster only while the caster is online; otherwise the
                // projectile is still deflected but keeps its owner.
                if (caster != null) {
                    p.setOwner(caster);
                }
                p.hurtMarked = true;
            }
            ticksRemaining--;
            if (ticksRemaining <= 0) {
                // Finale: a cloud burst that flings the victims outward.
                level.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y + 2.5, pos.z, 50, 2.2, 2.0, 2.2, 0.16);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y + 2.5, pos.z, 6, 1.5, 1.0, 1.5, 0.0);
                level.playSound(null, BlockPos.containing(pos), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.0f, 1.05f);
                // The finale flings only the victims gathered on this final tick; anyone pulled
                // earlier who has since left the box is not thrown.
                for (LivingEntity foe : victims) {
                    Vec3 out = safeHorizontalDir(pos, foe.position()).scale(0.85);
                    foe.push(out.x, 1.15, out.z);
                    foe.hurtMarked = true;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * A delayed three-bolt strike. It shows sparks over the target until its delay runs out, then
     * hits a box around the target once and ends.
     */
    private static final class ScheduledThunderclap {
        private final ServerLevel level;
        private final UUID casterId;
        private final Vec3 targetPos;
        private int ticksRemaining;
        private final float damageMult;

        private ScheduledThunderclap(ServerLevel level, UUID casterId, Vec3 targetPos, int delayTicks, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.targetPos = targetPos;
            this.ticksRemaining = delayTicks;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            // Decrementing first means a delay of n gives n - 1 ticks of warning sparks, and the
            // strike lands on the n-th call.
            ticksRemaining--;
            if (ticksRemaining > 0) {
                // Wind-up telegraph: electric sparks gathering over the strike point.
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, targetPos.x, targetPos.y + 0.4, targetPos.z,
                        8, 1.2, 0.2, 1.2, 0.04);
                return true;
            }
            // A tight cluster of three visual bolts.
            spawnSafeVisualLightning(level, targetPos, casterId);
            spawnSafeVisualLightning(level, targetPos.add(0.45, 0, -0.35), casterId);
            spawnSafeVisualLightning(level, targetPos.add(-0.45, 0, 0.35), casterId);
            for (double y = 0.0; y <= 15.0; y += 0.8) {
                level.sendParticles(ParticleTypes.END_ROD, targetPos.x, targetPos.y + y, targetPos.z,
                        3, 0.35, 0.15, 0.35, 0.04);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, targetPos.x, targetPos.y + y, targetPos.z,
                        5, 0.55, 0.25, 0.55, 0.08);
            }
            level.sendParticles(ParticleTypes.FLASH, targetPos.x, targetPos.y + 1.5, targetPos.z, 2, 0.2, 0.4, 0.2, 0.0);
            spawnRingParticles(level, targetPos.add(0, 0.35, 0), 3.5, ParticleTypes.ELECTRIC_SPARK, 36);
            spawnRingParticles(level, targetPos.add(0, 0.45, 0), 7.0, ParticleTypes.ELECTRIC_SPARK, 56);
            // The blast box is 10 blocks across and runs from 2 below to 7 above the target; it
            // deals 16 times the multiplier.
            AABB blastBox = new AABB(
                    targetPos.x - 5, targetPos.y - 2, targetPos.z - 5,
                    targetPos.x + 5, targetPos.y + 7, targetPos.z + 5);
            // The caster may be null while offline; the UUID comparison still keeps them out of
            // the blast.
            Player caster = level.getPlayerByUUID(casterId);
            for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, blastBox,
                    e -> isHostileOrValidTarget(caster, e) && !e.getUUID().equals(casterId))) {
                float blastDmg = 16.0f * damageMult;
                foe.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, caster), blastDmg);
                foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                foe.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
                ElementalReactionHandler.processEntityReaction(level, foe, caster, ElementType.SKY, blastDmg, true);
                ElementalSynergyHandler.tryConvergenceBurst(level, foe, caster, blastDmg);
                Vec3 away = safeHorizontalDir(targetPos, foe.position()).scale(1.35);
                foe.push(away.x, 0.72, away.z);
                foe.hurtMarked = true;
            }
            // The strike leaves safe fire patches on open ground.
            igniteSafeLightningFire(level, targetPos, 2, 2 + level.random.nextInt(3));
            BlockPos bp = BlockPos.containing(targetPos);
            level.playSound(null, bp, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.4f, 0.9f);
            level.playSound(null, bp, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.2f, 0.85f);
            level.playSound(null, bp, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.0f, 1.0f);
            return false;
        }
    }

    /**
     * Tracks one debris chunk and discards it on landing or timeout, with a burst of block
     * particles at its last position.
     */
    private static final class ActiveDebrisChunk {
        private final ServerLevel level;
        private final FallingBlockEntity entity;
        private final BlockState state;
        private int remainingTicks;

        private ActiveDebrisChunk(ServerLevel level, FallingBlockEntity entity, BlockState state, int maxTicks) {
            this.level = level;
            this.entity = entity;
            this.state = state;
            this.remainingTicks = maxTicks;
        }

        private boolean tick() {
            // A chunk that is no longer alive, or already removed, leaves the list without
            // particles.
            if (!entity.isAlive() || entity.isRemoved()) {
                return false;
            }
            // Counting down before the check means a 14-tick chunk is discarded on its 14th call
            // at the latest.
            remainingTicks--;
            if (entity.onGround() || remainingTicks <= 0) {
                level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, state),
                        entity.getX(), entity.getY() + 0.3, entity.getZ(), 10, 0.3, 0.3, 0.3, 0.14);
                entity.discard();
                return false;
            }
            return true;
        }
    }

    // --- Aerial dive abilities ------------------------------------------

    private static final class ActiveFireDiveSlam {
        /**
         * Fire's aerial ultimate. Each tick keeps the flying caster diving, and on the first
         * grounded tick it deals a blast scaled by how far they fell.
         */
        private final ServerLevel level;
        private final UUID casterId;
        private final double startY;
        private final float baseMultiplier;
        private int ticks;

        private ActiveFireDiveSlam(ServerLevel level, UUID casterId, double startY, float baseMultiplier) {
            this.level = level;
            this.casterId = casterId;
            this.startY = startY;
            this.baseMultiplier = baseMultiplier;
        }

        private boolean tick() {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(casterId);
            // The dive ends without a blast if the caster leaves, changes dimension, or is still
            // airborne after 600 ticks.
            if (player == null || player.serverLevel() != level || ++ticks > 600) {
                return false;
            }
            player.fallDistance = 0f;
            if (!player.onGround()) {
                Vec3 motion = player.getDeltaMovement();
                // While airborne, vertical speed is forced to -1.18 and horizontal speed loses 6
                // percent each tick.
                player.setDeltaMovement(motion.x * 0.94, -1.18, motion.z * 0.94);
                player.hurtMarked = true;
                return true;
            }
            // The drop is start Y minus landing Y, never negative, so landing above the start
            // counts as a drop of 0. AerialAbilityMath turns the drop into the damage scale and
            // the blast radius.
            double drop = Math.max(0, startY - player.getY());
            float scale = AerialAbilityMath.fireDamageMultiplier(drop);
            double radius = AerialAbilityMath.fireBlastRadius(drop);
            Vec3 impact = snapToGround(level, player.position(), 4);
            spawnRingParticles(level, impact.add(0, 0.15, 0), radius, ParticleTypes.FLAME, 48);
            spawnRingParticles(level, impact.add(0, 0.2, 0), radius * 0.7, ParticleTypes.LAVA, 22);
            level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y + 0.25, impact.z, 1, 0, 0, 0, 0);
            // The hit box uses the blast radius horizontally but only 2 blocks vertically.
            ElementalHitUtil.forEachTarget(level, player, player.getBoundingBox().inflate(radius, 2.0, radius),
                    target -> target instanceof LivingEntity living && isHostileOrValidTarget(player, living),
                    target -> {
                        // Damage is 12 × flow multiplier × drop scale, and targets burn for at
                        // least 60 ticks.
                        float damage = 12.0f * baseMultiplier * scale;
                        ElementalHitUtil.hurt(level, target,
                                ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, player), damage);
                        target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 60));
                        if (target instanceof LivingEntity living) {
                            ElementalReactionHandler.processEntityReaction(level, living, player, ElementType.FIRE, damage, true);
                        }
                    });
            level.playSound(null, BlockPos.containing(impact), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 1.1f, 0.72f);
            // The shake reaches radius + 8 blocks around the impact.
            sendProximityCameraShake(level, impact, radius + 8.0, 2.5f, 16);
            player.fallDistance = 0f;
            return false;
        }
    }

    /** Forced flaming descent; on landing it chains into a Solar Cataclysm scaled by the drop height. */
    private static final class ActiveSolarMeteor {
        private final ServerLevel level;
        private final UUID casterId;
        private final double startY;
        private final float baseMultiplier;
        private int ticks;

        private ActiveSolarMeteor(ServerLevel level, UUID casterId, double startY, float baseMultiplier) {
            this.level = level;
            this.casterId = casterId;
            this.startY = startY;
            this.baseMultiplier = baseMultiplier;
        }

        private boolean tick() {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(casterId);
            // Unlike the dive, the meteor has no 600-tick expiry. If the caster leaves or changes
            // dimension, it ends without an impact.
            if (player == null || player.serverLevel() != level) {
                return false;
            }
            ticks++;
            player.fallDistance = 0f;
            Vec3 motion = player.getDeltaMovement();
            // Impact triggers on landing or once ticks pass 400, so a meteor that never touches
            // ground detonates in mid-air on the 401st call.
            if (player.onGround() || ticks > 400) {
                double drop = Math.max(0, startY - player.getY());
                float scale = AerialAbilityMath.fireDamageMultiplier(drop);
                // The drop sets two values: the damage scale, folded into the cataclysm's
                // multiplier, and the ring scale, used for the flame ring and as the cataclysm's
                // radius scale (floored at 0.5 there).
                float ring = AerialAbilityMath.fireRingScale(drop);
                // Snapped within 8 blocks below for the visuals here only; the chained cataclysm
                // finds its own impact point when it ticks.
                Vec3 impact = snapToGround(level, player.position(), 8);
                spawnRingParticles(level, impact.add(0, 0.2, 0), 2.2 + ring, ParticleTypes.FLAME, 40);
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y + 0.5, impact.z, 1, 0, 0, 0, 0);
                level.playSound(null, BlockPos.containing(impact), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 1.45f, 0.7f);
                // Landing starts an immediate Solar Cataclysm with no charge phase.
                ACTIVE_SOLARS.add(new ActiveSolarCataclysm(level, casterId, player.getY(),
                        baseMultiplier * scale, 0, ring));
                // The cataclysm is added to ACTIVE_SOLARS, which tickWorldEffects has already
                // passed in this call, so its zero-charge impact happens on the next call. That
                // first cataclysm tick also replaces the caster's velocity with a straight -1.4
                // slam.
                player.fallDistance = 0f;
                return false;
            }
            // While falling, vertical speed is held at -1.65 and horizontal speed loses 8 percent
            // per tick.
            player.setDeltaMovement(motion.x * 0.92, -1.65, motion.z * 0.92);
            player.hurtMarked = true;
            // Flame trail from both hands and boots.
            double yaw = Math.toRadians(player.getYRot());
            // forward is the unit vector of the player's yaw in the horizontal plane, and right is
            // that turned a quarter turn. Flames sit 0.36 to each side at hand height and 0.16 to
            // each side at the feet.
            Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            Vec3 right = new Vec3(-forward.z, 0, forward.x);
            for (int side : new int[]{-1, 1}) {
                Vec3 hand = player.position().add(right.scale(side * 0.36)).add(0, 1.15, 0);
                Vec3 boot = player.position().add(right.scale(side * 0.16)).add(0, 0.12, 0);
                level.sendParticles(ParticleTypes.SMALL_FLAME, hand.x, hand.y, hand.z, 2,
                        0.02, -0.05, 0.02, 0.01);
                level.sendParticles(ParticleTypes.SMALL_FLAME, boot.x, boot.y, boot.z, 1,
                        0.02, -0.05, 0.02, 0.01);
            }
            level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(),
                    3, 0.25, 0.55, 0.25, 0.02);
            return true;
        }
    }

    /**
     * Earth's airborne mastery. Deepslate particle tendrils rise under the falling caster, and on
     * landing it digs a bowl crater and starts a rupture scaled by the drop.
     */
    private static final class ActiveEarthTendrilSlam {
        private final ServerLevel level;
        private final UUID casterId;
        private final double startY;
        private final float baseMultiplier;
        private int ticks;

        private ActiveEarthTendrilSlam(ServerLevel level, UUID casterId, double startY, float baseMultiplier) {
            this.level = level;
            this.casterId = casterId;
            this.startY = startY;
            this.baseMultiplier = baseMultiplier;
        }

        private boolean tick() {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(casterId);
            // Ends without an impact if the caster leaves, changes dimension, or is still airborne
            // after 600 ticks.
            if (player == null || player.serverLevel() != level || ++ticks > 600) {
                return false;
            }
            player.fallDistance = 0f;
            if (!player.onGround()) {
                Vec3 ground = snapToGround(level, player.position(), 8);
                for (int side = 0; side < 4; side++) {
                    // The four tendrils rotate 0.18 radians per tick and rise 0.22 blocks per
                    // tick, so after 20 ticks they reach 4.4 blocks above the ground point.
                    double angle = side * (Math.PI / 2.0) + ticks * 0.18;
                    double radius = 0.85 + (ticks % 5) * 0.12;
                    double x = ground.x + Math.cos(angle) * radius;
                    double z = ground.z + Math.sin(angle) * radius;
                    level.sendParticles(
                            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                            x, ground.y + Math.max(0, ticks * 0.22), z, 2, 0.12, 0.18, 0.12, 0.08
                    );
                }
                Vec3 motion = player.getDeltaMovement();
                // While airborne, descent is held at -1.28 and horizontal speed loses 6 percent
                // per tick.
                player.setDeltaMovement(motion.x * 0.94, -1.28, motion.z * 0.94);
                player.hurtMarked = true;
                return true;
            }
            double drop = Math.max(0, startY - player.getY());
            float damageScale = AerialAbilityMath.earthDamageMultiplier(drop);
            float radiusScale = AerialAbilityMath.earthRadiusMultiplier(drop);
            Vec3 impact = snapToGround(level, player.position(), 4);
            // The bowl's radius and depth come from the drop. Its hardness limit is 8 ×
            // radiusScale, the caster is the breaker, and at most 24 chunks fly; bowl craters
            // never drop items.
            safelyDestroyBowlCrater(level, impact, AerialAbilityMath.earthCraterRadius(drop),
                    AerialAbilityMath.earthCraterDepth(drop), 8.0f * radiusScale, player, 24);
            // The drop height scales the follow-up rupture's damage, reach and terrain hardness.
            ACTIVE_RUPTURES.add(new ActiveTectonicRupture(level, casterId, impact,
                    baseMultiplier * damageScale, radiusScale, radiusScale));
            // The rupture caps both scales it receives at 2.5, so past that drop it stops growing.
            // This ring reuses the crater radius.
            spawnRingParticles(level, impact.add(0, 0.2, 0), AerialAbilityMath.earthCraterRadius(drop),
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), 48);
            level.playSound(null, BlockPos.containing(impact), SoundEvents.DEEPSLATE_BREAK,
                    SoundSource.PLAYERS, 1.6f, 0.42f);
            sendProximityCameraShake(level, impact, 26.0, 4.0f, 24);
            player.fallDistance = 0f;
            return false;
        }
    }

    /** Fire Mastery: hover charge, impact crater, then three expanding fire shockwaves. */
    private static final class ActiveSolarCataclysm {
        /**
         * tick counts calls from 1. Ticks 1 to max(1, chargeTicks) are the charge, and the last of
         * them is the impact. Waves follow at waveIdx 1, 6 and 11, and the effect ends when
         * waveIdx reaches 12. With the default 12 charge ticks, the impact is tick 12, the waves
         * hit on ticks 14, 19 and 24, and the last call is tick 25.
         */
        private final ServerLevel level;
        private final UUID casterId;
        private final double startY;
        private final float damageMult;
        private final int chargeTicks;
        private final float radiusScale;
        private int tick = 0;
        /**
         * Null until the impact tick. The waves read it, and they only run after the charge branch
         * has set it.
         */
        private Vec3 impactCenter;
        /**
         * Targets already hit by any wave, keyed by ElementalHitUtil.identity, so one entity takes
         * at most one 26-damage hit across all three waves.
         */
        private final Set<UUID> hitTargets = new HashSet<>();

        private ActiveSolarCataclysm(ServerLevel level, UUID casterId, double startY, float damageMult) {
            this(level, casterId, startY, damageMult, 12, 1f);
        }

        private ActiveSolarCataclysm(ServerLevel level, UUID casterId, double startY, float damageMult, int chargeTicks, float radiusScale) {
            this.level = level;
            this.casterId = casterId;
            this.startY = startY;
            this.damageMult = damageMult;
            // Charge ticks are floored at 0 and the radius scale at 0.5. A charge of 0 behaves
            // like 1, because the impact needs at least one charge tick.
            this.chargeTicks = Math.max(0, chargeTicks);
            this.radiusScale = Math.max(0.5f, radiusScale);
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(casterId);
            // The effect ends at once, even in the middle of the waves, if the caster is no longer
            // on the server.
            if (player == null) {
                return false;
            }
            tick++;
            if (tick <= Math.max(1, chargeTicks)) {
                // Charge: the caster hovers while flames spiral inward.
                double targetHoverY = startY + 1.5;
                // During the charge the caster rises at 0.22 until 1.5 blocks above the start
                // height, then drifts at 0.03.
                double vy = player.getY() < targetHoverY ? 0.22 : 0.03;
                player.setDeltaMovement(player.getDeltaMovement().x * 0.45, vy, player.getDeltaMovement().z * 0.45);
                player.hurtMarked = true;
                player.fallDistance = 0f;

                // The spiral radius shrinks 0.23 per tick from 3.2 and is floored at 0.45. At tick
                // 12 it would be 0.44, so the floor applies.
                double shrinkR = Math.max(0.45, 3.2 - tick * 0.23);
                double spin = tick * 0.72;
                for (int arm = 0; arm < 2; arm++) {
                    double a = spin + arm * Math.PI;
                    for (double dy = -0.3; dy <= 1.8; dy += 0.45) {
                        double px = player.getX() + Math.cos(a + dy * 1.1) * shrinkR;
                        double pz = player.getZ() + Math.sin(a + dy * 1.1) * shrinkR;
                        level.sendParticles(ParticleTypes.FLAME, px, player.getY() + dy, pz, 2, 0.05, 0.05, 0.05, 0.01);
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, px, player.getY() + dy + 0.2, pz, 1, 0.04, 0.04, 0.04, 0.01);
                    }
                }
                level.sendParticles(ParticleTypes.LAVA, player.getX(), player.getY() + 0.9, player.getZ(), 4, 0.45, 0.35, 0.45, 0.04);
                // On the last charge tick the hover velocity is replaced by a straight -1.4 drop.
                // The impact resolves at once on the ground under the caster, within 8 blocks
                // below.
                if (tick == Math.max(1, chargeTicks)) {
                    player.setDeltaMovement(0.0, -1.4, 0.0);
                    player.hurtMarked = true;
                    impactCenter = snapToGround(level, player.position(), 8);
                    ElementProjectileEntity.meltNearbyAshBarriers(level, BlockPos.containing(impactCenter), 12);
                    // One immediate vertical flare pillar at the impact point.
                    for (double dy = 0.0; dy <= 20.0; dy += 0.75) {
                        for (double[] off : new double[][]{{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                            level.sendParticles(ParticleTypes.FLAME, impactCenter.x + off[0], impactCenter.y + dy, impactCenter.z + off[1],
                                    4, 0.25, 0.2, 0.25, 0.05);
                        }
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, impactCenter.x, impactCenter.y + dy, impactCenter.z,
                                3, 0.75, 0.25, 0.75, 0.04);
                        level.sendParticles(ParticleTypes.LAVA, impactCenter.x, impactCenter.y + dy * 0.65, impactCenter.z,
                                3, 0.6, 0.2, 0.6, 0.05);
                    }
                    level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactCenter.x, impactCenter.y + 1.4, impactCenter.z, 2, 0.5, 0.3, 0.5, 0.0);
                    level.playSound(null, BlockPos.containing(impactCenter), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.8f, 0.55f);
                    level.playSound(null, BlockPos.containing(impactCenter), SoundEvents.BLAZE_DEATH, SoundSource.PLAYERS, 1.3f, 0.5f);
                    // The crater has radius 4.2 × radiusScale, is up to 2 blocks deep, breaks
                    // hardness up to 8, drops nothing and throws at most 6 chunks. Fire patches
                    // are then lit within 6 blocks, up to 12 of them.
                    safelyDestroyCrater(level, impactCenter, 4.2 * radiusScale, 2, 8.0f, player, false, 6);
                    igniteSafeLightningFire(level, impactCenter, 6, 12);
                    sendProximityCameraShake(level, impactCenter, 26, 4.8f, 18);
                    sendAbilityFlash(level, impactCenter, 26, ElementType.FIRE, 99.0);
                }
                return true;
            }

            // Post-impact: three rolling shockwaves over the next 12 ticks.
            int waveIdx = tick - chargeTicks - 1;
            // Ring radii are 4, 8 and 12 times radiusScale. Particle counts scale with the radius,
            // for example 36 flames on the 4-block ring.
            if (waveIdx == 1 || waveIdx == 6 || waveIdx == 11) {
                double ringR = (waveIdx == 1 ? 4.0 : waveIdx == 6 ? 8.0 : 12.0) * radiusScale;
                spawnRingParticles(level, impactCenter.add(0, 0.45, 0), ringR, ParticleTypes.FLAME, (int) (ringR * 9));
                spawnRingParticles(level, impactCenter.add(0, 0.7, 0), ringR * 0.9, ParticleTypes.SOUL_FIRE_FLAME, (int) (ringR * 6));
                spawnRingParticles(level, impactCenter.add(0, 0.5, 0), ringR * 0.8, ParticleTypes.LAVA, (int) (ringR * 4));
                for (int b = 0; b < 4; b++) {
                    double ang = Math.PI * 2 * b / 4.0 + waveIdx;
                    level.sendParticles(ParticleTypes.EXPLOSION, impactCenter.x + Math.cos(ang) * ringR * 0.75, impactCenter.y + 0.8, impactCenter.z + Math.sin(ang) * ringR * 0.75,
                            2, 0.3, 0.2, 0.3, 0.0);
                }
                // Pitch falls 0.02 per wave index, giving 0.83, 0.73 and 0.63.
                level.playSound(null, BlockPos.containing(impactCenter), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.3f, 0.85f - waveIdx * 0.02f);
                // The fire patch radius is 65 percent of the ring, truncated and capped at 8: 2, 5
                // and 7 blocks at scale 1.
                igniteSafeLightningFire(level, impactCenter, (int) Math.min(8, ringR * 0.65), 4);

                // The query box is square and reaches 4 blocks up and down. The distance check
                // inside trims it to roughly the ring plus 1.4 blocks.
                AABB box = new AABB(impactCenter, impactCenter).inflate(ringR, 4.0, ringR);
                ElementalHitUtil.forEachTarget(level, player, box,
                        e -> e instanceof LivingEntity living
                                && isHostileOrValidTarget(player, living)
                                && !hitTargets.contains(ElementalHitUtil.identity(level, e)),
                        foe -> {
                            // Targets farther than ringR + 1.4 from the center are skipped by this
                            // wave. They are not in hitTargets yet, so a later, wider wave can
                            // still hit them.
                            if (foe.position().distanceTo(impactCenter) > ringR + 1.4) {
                                return;
                            }
                            UUID identity = ElementalHitUtil.identity(level, foe);
                            // The identity is added only after the distance test passes; a second
                            // match for the same entity in the same wave is refused here.
                            if (!hitTargets.add(identity)) {
                                return;
                            }
                            // 26 damage times the multiplier, fire for at least 180 ticks except
                            // on training dummies, and a push of 1.35 outward with 1.05 lift.
                            float dmg = 26.0f * damageMult;
                            ElementalHitUtil.hurt(level, foe,
                                    ModDamageTypes.source(level, ModDamageTypes.CINDER_BURN, player), dmg);
                            if (!(foe instanceof TrainingDummyEntity)) {
                                foe.setRemainingFireTicks(Math.max(foe.getRemainingFireTicks(), 180));
                            }
                            if (foe instanceof LivingEntity living) {
                                ElementalReactionHandler.processEntityReaction(level, living, player, ElementType.FIRE, dmg, true);
                            }
                            Vec3 away = safeHorizontalDir(impactCenter, foe.position()).scale(1.35);
                            foe.push(away.x, 1.05, away.z);
                            foe.hurtMarked = true;
                        });
            }

            // Returns false once waveIdx reaches 12, one tick after the last wave.
            return waveIdx < 12;
        }
    }

    /** Water Mastery: whirlpool pull, then a final surge that crashes outward and heals allies. */
    private static final class ActiveAbyssalMaelstrom {
        /**
         * remainingTicks is decremented before use, so a 70-tick vortex runs its body with values
         * 69 down to 0 and ends on the call that reaches 0.
         */
        private final ServerLevel level;
        private final UUID casterId;
        private final Vec3 center;
        private int remainingTicks;
        private final float damageMult;

        private ActiveAbyssalMaelstrom(ServerLevel level, UUID casterId, Vec3 center, int durationTicks, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.center = center;
            this.remainingTicks = durationTicks;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            remainingTicks--;

            // Rotation is tied to the remaining count, so the spiral turns 0.38 radians per tick.
            // Each of the four arms climbs from 0.5 to 8 blocks while widening from about 3.6 to
            // 10 blocks.
            double rot = remainingTicks * 0.38;
            for (int arm = 0; arm < 4; arm++) {
                double baseA = rot + arm * (Math.PI / 2.0);
                for (double h = 0.5; h <= 8.0; h += 1.5) {
                    double r = 3.2 + (h / 8.0) * 6.8;
                    double a = baseA + h * 0.22;
                    double px = center.x + Math.cos(a) * r;
                    double pz = center.z + Math.sin(a) * r;
                    level.sendParticles(ParticleTypes.FALLING_WATER, px, center.y + h, pz, 3, 0.25, 0.2, 0.25, 0.04);
                    level.sendParticles(ParticleTypes.SPLASH, px, center.y + h, pz, 2, 0.2, 0.15, 0.2, 0.06);
                    if (h >= 6.0) {
                        level.sendParticles(ParticleTypes.CLOUD, px, center.y + h, pz, 2, 0.25, 0.12, 0.25, 0.02);
                    }
                }
            }
            // Ring particles appear every 4 ticks. Every 10 ticks, the water world effects cover
            // radius 10 and a light shake reaches players within 22 blocks.
            if (remainingTicks % 4 == 0) {
                spawnRingParticles(level, center.add(0, 1.5, 0), 9.5, ParticleTypes.GLOW, 20);
                spawnRingParticles(level, center.add(0, 4.5, 0), 8.2, ParticleTypes.BUBBLE_POP, 24);
                spawnRingParticles(level, center.add(0, 7.5, 0), 9.8, ParticleTypes.CLOUD, 22);
            }
            if (remainingTicks % 10 == 0) {
                ElementalReactionHandler.applyWaterWorldEffects(level, center.add(0, 1.0, 0), 10.0);
                level.playSound(null, BlockPos.containing(center), SoundEvents.WATER_AMBIENT, SoundSource.PLAYERS, 1.35f, 0.6f);
                level.playSound(null, BlockPos.containing(center), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.1f, 0.55f);
                sendProximityCameraShake(level, center, 22, 1.5f, 8);
            }

            Player caster = level.getPlayerByUUID(casterId);
            // The query box reaches 10.5 blocks horizontally and 6 vertically. Foes more than 10.6
            // blocks away horizontally, possible only in its corners, are skipped.
            AABB box = new AABB(center, center).inflate(10.5, 6.0, 10.5);
            for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> isHostileOrValidTarget(caster, e) && !e.getUUID().equals(casterId))) {
                Vec3 toCenter = new Vec3(center.x - foe.getX(), 0, center.z - foe.getZ());
                double dist = toCenter.length();
                if (dist > 10.6) {
                    continue;
                }
                // Velocity is replaced with a 0.42 pull and a 0.45 swirl plus 0.12 lift. Near the
                // exact center the pull and swirl are zero, so normalize never sees a zero vector.
                Vec3 pull = dist > 0.4 ? toCenter.normalize().scale(0.42) : Vec3.ZERO;
                Vec3 spin = dist > 0.2 ? new Vec3(-toCenter.z, 0, toCenter.x).normalize().scale(0.45) : Vec3.ZERO;
                foe.setDeltaMovement(pull.x + spin.x, 0.12, pull.z + spin.z);
                foe.hurtMarked = true;
                // Pulses fall on remaining counts 60, 50, down to 10, and 0: seven in all, 31.5
                // times the multiplier before the final crash.
                if (remainingTicks % 10 == 0) {
                    float tickDmg = 4.5f * damageMult;
                    foe.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, caster), tickDmg);
                    foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 2));
                    ElementalReactionHandler.processEntityReaction(level, foe, caster, ElementType.WATER, tickDmg, true);
                }
            }

            // The final surge runs on the same call as the last pulse.
            if (remainingTicks <= 0) {
                // Final surge: a water pillar bursts upward and throws everyone outward.
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 1.5, center.z, 2, 0.6, 0.4, 0.6, 0.0);
                for (double dy = 0.3; dy <= 14.0; dy += 0.7) {
                    level.sendParticles(ParticleTypes.SPLASH, center.x, center.y + dy, center.z, 18, 1.5, 0.3, 1.5, 0.14);
                    level.sendParticles(ParticleTypes.FALLING_WATER, center.x, center.y + dy, center.z, 12, 1.2, 0.3, 1.2, 0.08);
                    level.sendParticles(ParticleTypes.GLOW, center.x, center.y + dy, center.z, 6, 0.9, 0.3, 0.9, 0.04);
                }
                spawnRingParticles(level, center.add(0, 0.8, 0), 10.0, ParticleTypes.CLOUD, 48);
                // A shallow crater: radius 4.5, one block deep, hardness up to 5, no drops and up
                // to 5 chunks.
                safelyDestroyCrater(level, center, 4.5, 1, 5.0f, caster, false, 5);
                // The crash covers the whole query box, including the corners skipped by the
                // pull's 10.6 check, and hits everyone there again for 16 times the multiplier.
                for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, box,
                        e -> isHostileOrValidTarget(caster, e) && !e.getUUID().equals(casterId))) {
                    float crashDmg = 16.0f * damageMult;
                    foe.hurt(ModDamageTypes.source(level, ModDamageTypes.TIDAL_CRUSH, caster), crashDmg);
                    Vec3 away = safeHorizontalDir(center, foe.position()).scale(0.95);
                    foe.push(away.x, 1.15, away.z);
                    foe.hurtMarked = true;
                    ElementalReactionHandler.processEntityReaction(level, foe, caster, ElementType.WATER, crashDmg, true);
                }
                // Allies are live players and story NPCs in the box, the caster included. Another
                // player there takes the crash damage first and is then healed by 10.
                for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, box,
                        e -> e.isAlive() && (e instanceof Player || e instanceof AbstractStoryNpc))) {
                    ally.heal(10f);
                    ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
                    ally.clearFire();
                }
                level.playSound(null, BlockPos.containing(center), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.6f, 0.55f);
                level.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.35f, 0.5f);
                level.playSound(null, BlockPos.containing(center), SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.PLAYERS, 1.3f, 0.65f);
                sendProximityCameraShake(level, center, 26, 4.4f, 16);
                sendAbilityFlash(level, center, 26, ElementType.WATER, 99.0);
                return false;
            }
            return true;
        }
    }

    /**
     * Earth Mastery: five jagged spike lines spread outward over 20 ticks, breaking safe
     * ground blocks into debris and launching each foe once.
     */
    private static final class ActiveTectonicRupture {
        /**
         * On each of its 20 ticks the spike lines move 0.7 × radiusScale further from the origin,
         * so at scale 1 they end 14 blocks out.
         */
        private final ServerLevel level;
        private final UUID casterId;
        private final Vec3 origin;
        private final float damageMult;
        private final float radiusScale;
        private final float terrainScale;
        private int tick = 0;
        private final Set<UUID> hitTargets = new HashSet<>();

        private ActiveTectonicRupture(ServerLevel level, UUID casterId, Vec3 origin, float damageMult) {
            this(level, casterId, origin, damageMult, 1f, 1f);
        }

        private ActiveTectonicRupture(ServerLevel level, UUID casterId, Vec3 origin, float damageMult, float radiusScale, float terrainScale) {
            this.level = level;
            this.casterId = casterId;
            this.origin = origin;
            this.damageMult = damageMult;
            // Both scales are capped at 2.5 but have no floor here.
            this.radiusScale = Math.min(2.5f, radiusScale);
            this.terrainScale = Math.min(2.5f, terrainScale);
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            tick++;
            Player caster = level.getPlayerByUUID(casterId);
            double dist = tick * 0.7 * radiusScale;
            for (int arm = 0; arm < 5; arm++) {
                double baseAng = Math.PI * 2 * arm / 5.0;
                // Each arm wobbles by up to 0.14 radians around its 72-degree heading as the ticks
                // advance, so the lines zig-zag.
                double jaggedAng = baseAng + Math.sin(tick * 0.8 + arm * 1.3) * 0.14;
                Vec3 spikeBase = snapToGround(level, new Vec3(
                        origin.x + Math.cos(jaggedAng) * dist, origin.y, origin.z + Math.sin(jaggedAng) * dist), 5);
                // The block just under each spike's standing point is broken, without drops, if it
                // passes the shared gate and the hardness limit of 8 × terrainScale.
                BlockPos groundPos = BlockPos.containing(spikeBase).below();
                // A chunk is requested on even ticks for arms where tick + arm is divisible by 3;
                // on tick 6 that is arms 0 and 3.
                boolean wantsDebris = tick % 2 == 0 && (tick + arm) % 3 == 0;
                Vec3 debrisVel = new Vec3(Math.cos(jaggedAng) * 0.28, 0.62, Math.sin(jaggedAng) * 0.28);
                safelyBreakWithDebris(level, groundPos, caster, 8.0f * terrainScale, false, wantsDebris, debrisVel);
                for (double h = 0; h <= 3.4; h += 0.68) {
                    level.sendParticles(
                            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                            spikeBase.x, spikeBase.y + h, spikeBase.z, 4, 0.28, 0.22, 0.28, 0.1
                    );
                    level.sendParticles(
                            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OBSIDIAN.defaultBlockState()),
                            spikeBase.x, spikeBase.y + h, spikeBase.z, 3, 0.22, 0.22, 0.22, 0.08
                    );
                }
                level.sendParticles(ParticleTypes.END_ROD, spikeBase.x, spikeBase.y + 3.1, spikeBase.z, 2, 0.15, 0.25, 0.15, 0.03);

                // Each spike hits a box reaching 2.1 × radiusScale to each side and 3.4 up and
                // down, enough to overlap the next tick's spike 0.7 blocks further out.
                AABB spikeBox = new AABB(spikeBase, spikeBase).inflate(2.1 * radiusScale, 3.4, 2.1 * radiusScale);
                for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, spikeBox,
                        e -> isHostileOrValidTarget(caster, e)
                                && !e.getUUID().equals(casterId)
                                && !hitTargets.contains(e.getUUID()))) {
                    // hitTargets limits each foe to one 24-damage hit across all arms and ticks.
                    hitTargets.add(foe.getUUID());
                    float dmg = 24.0f * damageMult;
                    foe.hurt(ModDamageTypes.source(level, ModDamageTypes.SEISMIC_SHATTER, caster), dmg);
                    foe.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
                    // Marks the target as vulnerable for the next 100 ticks.
                    foe.getPersistentData().putLong("ashes:vulnerable_until", level.getGameTime() + 100L);
                    ElementalReactionHandler.processEntityReaction(level, foe, caster, ElementType.EARTH, dmg, true);
                    // The launch follows the arm's base heading, not the wobbled one.
                    foe.push(Math.cos(baseAng) * 0.7, 1.18, Math.sin(baseAng) * 0.7);
                    foe.hurtMarked = true;
                }
            }
            if (tick % 3 == 0) {
                level.playSound(null, BlockPos.containing(origin), SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.25f, 0.42f);
                level.playSound(null, BlockPos.containing(origin), SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.PLAYERS, 1.0f, 0.48f);
            }
            // Ends after the 20th tick.
            return tick < 20;
        }
    }

    /** Air Mastery: a 90-tick storm dome that pulls and suffocates foes, then blasts them outward. */
    private static final class ActiveCycloneAscension {
        /**
         * tick counts calls from 1, and the storm releases and ends on tick 90. Everything is
         * centered on stormCenter, so the caster can move away from the eye freely.
         */
        private final ServerLevel level;
        private final UUID casterId;
        /** Fixed world-space eye of the storm, captured at the cast. */
        private final Vec3 stormCenter;
        private final float damageMult;
        private int tick = 0;
        private final Set<UUID> liftedFoes = new HashSet<>();

        private ActiveCycloneAscension(ServerLevel level, UUID casterId, Vec3 stormCenter, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.stormCenter = stormCenter;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(casterId);
            if (player == null) {
                return false;
            }
            tick++;
            // Only fall damage is suppressed for the caster.
            player.fallDistance = 0f;

            // casterPos is read only for the release shake, which is therefore centered on the
            // caster rather than on the eye.
            Vec3 casterPos = player.position();
            Vec3 c = stormCenter;
            double phase = tick * 0.45;
            // Hollow dome of cloud rings whose radius follows a curve toward the top.
            for (int ring = 0; ring < 5; ring++) {
                // Five rings at heights 1.2 to 9.6 blocks. The dome radius is 12·cos(h/12.5 ·
                // 0.42π), about 11.9 at the bottom and 6.3 at the top.
                double h = 1.2 + ring * 2.1;
                double domeRad = 12.0 * Math.cos((h / 12.5) * (Math.PI * 0.42)); // shrinking toward the apex
                int pts = 10;
                for (int i = 0; i < pts; i++) {
                    double a = phase + ring * 0.6 + Math.PI * 2 * i / pts;
                    double px = c.x + Math.cos(a) * domeRad;
                    double pz = c.z + Math.sin(a) * domeRad;
                    level.sendParticles(ParticleTypes.CLOUD, px, c.y + h, pz, 1, 0.15, 0.08, 0.15, 0.02);
                    if ((tick + i) % 3 == 0) {
                        level.sendParticles(ParticleTypes.WHITE_ASH, px, c.y + h, pz, 1, 0.2, 0.15, 0.2, 0.03);
                    }
                    if ((tick + i) % 5 == 0 && ring % 2 == 0) {
                        level.sendParticles(ParticleTypes.SWEEP_ATTACK, px, c.y + h, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            }
            // Dual-spiral core: smoke and end-rod particles on opposite sides of a widening helix.
            for (int f = 0; f <= 7; f++) {
                double frac = f / 7.0;
                double y = c.y + 0.4 + frac * 9.5;
                double r = 1.1 + frac * 3.2;
                double a = -phase * 1.4 + f * 0.85;
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.x + Math.cos(a) * r, y, c.z + Math.sin(a) * r,
                        1, 0.08, 0.08, 0.08, 0.02);
                level.sendParticles(ParticleTypes.END_ROD, c.x - Math.cos(a) * r, y, c.z - Math.sin(a) * r,
                        1, 0.04, 0.04, 0.04, 0.01);
            }
            // Every 6 ticks, try to rip up to three soft surface blocks into swirling debris.
            if (tick % 6 == 0) {
                // Three random probes land 2 to 11.5 blocks from the eye, at any angle.
                for (int attempt = 0; attempt < 3; attempt++) {
                    double ang = level.random.nextDouble() * Math.PI * 2;
                    double rad = 2.0 + level.random.nextDouble() * 9.5;
                    Vec3 probe = snapToGround(level, new Vec3(
                            c.x + Math.cos(ang) * rad, c.y, c.z + Math.sin(ang) * rad), 5);
                    // Prefer a non-air block resting on the surface, else the surface block itself.
                    BlockPos bp = BlockPos.containing(probe).below();
                    // If the surface block under the probe has a non-air block on top, such as a
                    // plant, that block is taken instead of the ground.
                    BlockPos surfaceOrAbove = level.getBlockState(bp.above()).isAir() ? bp : bp.above();
                    Vec3 swirlVel = new Vec3(-Math.sin(ang) * 0.42, 0.65, Math.cos(ang) * 0.42);
                    // Hardness limit 2.5, no drops, and debris always requested, though still
                    // bound by the 28-chunk cap. Each chunk launches along the swirl at 0.42 with
                    // 0.65 lift.
                    safelyBreakWithDebris(level, surfaceOrAbove, player, 2.5f, false, true, swirlVel);
                }
            }

            // Pull foes within 12.5 blocks toward the eye, swirl and lift them.
            AABB pullBox = new AABB(c, c).inflate(12.2, 8.0, 12.2);
            for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, pullBox,
                    e -> isHostileOrValidTarget(player, e))) {
                // The box reaches 12.2 blocks horizontally, but only foes within 12.5 blocks in
                // full 3D distance are pulled; 156.25 is 12.5 squared.
                double distSq = foe.position().distanceToSqr(c);
                if (distSq > 156.25) {
                    continue;
                }
                // Every foe that was ever pulled is remembered, even after leaving, and is thrown
                // at the release if still alive.
                liftedFoes.add(foe.getUUID());
                Vec3 toEye = new Vec3(c.x - foe.getX(), 0, c.z - foe.getZ());
                Vec3 pull = toEye.lengthSqr() > 0.2 ? toEye.normalize().scale(0.45) : Vec3.ZERO;
                Vec3 swirl = toEye.lengthSqr() > 0.2 ? new Vec3(-toEye.z, 0, toEye.x).normalize().scale(0.42) : Vec3.ZERO;
                // Foes less than 3.5 blocks above the eye rise at 0.28; above that they drift at
                // 0.05, so they hover.
                double dy = foe.getY() < c.y + 3.5 ? 0.28 : 0.05;
                foe.setDeltaMovement(pull.x + swirl.x, dy, pull.z + swirl.z);
                foe.hurtMarked = true;
                foe.fallDistance = 0f;
                // Suffocation pulses on ticks 8, 16, up to 88: eleven in all, each dealing 4.5
                // times the multiplier, draining air to zero, and applying Blindness and Slowness
                // III for 45 ticks.
                if (tick % 8 == 0) {
                    // Suffocation: drain air, damage, blind and slow.
                    foe.setAirSupply(0);
                    float suffocateDmg = 4.5f * damageMult;
                    foe.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, player), suffocateDmg);
                    foe.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 45, 0, false, true));
                    foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 2, false, true));
                    ElementalReactionHandler.processEntityReaction(level, foe, player, ElementType.AIR, suffocateDmg, true);
                    level.sendParticles(ParticleTypes.BUBBLE_POP, foe.getX(), foe.getEyeY(), foe.getZ(), 6, 0.2, 0.2, 0.2, 0.05);
                    level.sendParticles(ParticleTypes.SMOKE, foe.getX(), foe.getEyeY(), foe.getZ(), 5, 0.15, 0.15, 0.15, 0.03);
                }
            }

            if (tick % 8 == 0) {
                level.playSound(null, BlockPos.containing(c), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.15f, 0.55f);
                level.playSound(null, BlockPos.containing(c), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.55f, 0.45f);
            }

            if (tick >= 90) {
                // Release: fling every lifted foe away from the eye and damage it.
                for (UUID fid : liftedFoes) {
                    // Each remembered UUID is resolved in this level, and foes that died or left
                    // are skipped. The rest are thrown 1.65 outward with 0.75 lift and take 14
                    // times the multiplier.
                    if (level.getEntity(fid) instanceof LivingEntity foe && foe.isAlive()) {
                        Vec3 out = safeHorizontalDir(c, foe.position()).scale(1.65);
                        foe.setDeltaMovement(out.x, 0.75, out.z);
                        foe.hurtMarked = true;
                        foe.hurt(ModDamageTypes.source(level, ModDamageTypes.GALE_REND, player), 14.0f * damageMult);
                    }
                }
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 2.0, c.z, 2, 0.6, 0.5, 0.6, 0.0);
                level.sendParticles(ParticleTypes.CLOUD, c.x, c.y + 1.5, c.z, 60, 4.5, 1.5, 4.5, 0.22);
                spawnRingParticles(level, c.add(0, 1.2, 0), 11.5, ParticleTypes.SWEEP_ATTACK, 36);
                level.playSound(null, BlockPos.containing(c), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.65f, 0.52f);
                level.playSound(null, BlockPos.containing(c), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.15f, 0.62f);
                sendProximityCameraShake(level, casterPos, 24, 3.6f, 14);
                return false;
            }
            return true;
        }
    }

    /**
     * Sky Mastery: a 36-tick charge of sky rings, a roof-breaching beam that detonates synergies,
     * then eight lightning strikes around the center.
     */
    private static final class ActiveAstralJudgment {
        /**
         * Timeline by tick, counted from 1: charge on ticks 1 to 36, beam and crater on 37,
         * lightning strikes every 3 ticks from 39 to 60, end on 65.
         */
        private final ServerLevel level;
        private final UUID casterId;
        private final double startY;
        private final Vec3 center;
        private final float damageMult;
        private int tick = 0;

        private ActiveAstralJudgment(ServerLevel level, UUID casterId, Vec3 casterPos, Vec3 center, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.startY = casterPos.y;
            this.center = center;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            tick++;
            // The caster is optional. While they are offline the charge lift is skipped, but the
            // judgment still fires.
            var caster = level.getPlayerByUUID(casterId);
            if (tick <= 36) {
                if (caster != null) {
                    // The caster rises toward 3 blocks above the cast height, at 0.16 while below
                    // it and 0.02 once there, with horizontal speed cut to 40 percent.
                    double targetY = startY + 3.0;
                    double vy = caster.getY() < targetY ? 0.16 : 0.02;
                    caster.setDeltaMovement(caster.getDeltaMovement().x * 0.4, vy, caster.getDeltaMovement().z * 0.4);
                    caster.hurtMarked = true;
                    caster.fallDistance = 0f;
                }
                if (tick % 2 == 0) {
                    double[] ringRadii = {3.2, 5.8, 8.6};
                    double[] ringHeights = {15.5, 17.0, 18.5};
                    for (int r = 0; r < 3; r++) {
                        // Ring radii grow from 75 to 100 percent over the charge; at tick 18 the
                        // three rings measure 2.8, 5.1 and 7.5 blocks.
                        double rad = ringRadii[r] * (0.75 + (0.25 * (tick / 36.0)));
                        // Rings alternate spin direction and carry 16, 22 and 28 points.
                        double rot = tick * (r % 2 == 0 ? 0.18 : -0.15);
                        int pts = 16 + r * 6;
                        for (int p = 0; p < pts; p++) {
                            double a = rot + (Math.PI * 2 * p) / pts;
                            double rx = center.x + Math.cos(a) * rad;
                            double rz = center.z + Math.sin(a) * rad;
                            level.sendParticles(ParticleTypes.END_ROD, rx, center.y + ringHeights[r], rz, 1, 0.03, 0.03, 0.03, 0.01);
                            if (p % 2 == 0) {
                                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, rx, center.y + ringHeights[r] - 0.3, rz, 1, 0.04, 0.04, 0.04, 0.01);
                            }
                        }
                    }
                    level.sendParticles(ParticleTypes.ENCHANT, center.x, center.y + 12.0, center.z, 10, 2.2, 4.0, 2.2, 0.08);
                    spawnRingParticles(level, center.add(0, 0.35, 0), 5.0 * (tick / 36.0), ParticleTypes.END_ROD, 18);
                }
                if (tick == 18 || tick == 30) {
                    // Chime pitch climbs with the charge: 1.125 at tick 18 and 1.275 at tick 30.
                    level.playSound(null, BlockPos.containing(center), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.3f, 0.9f + (tick / 36.0f * 0.45f));
                }
                return true;
            }

            // Beam column, drawn every tick after the charge.
            for (double y = 0.0; y <= 30.0; y += 0.9) {
                level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + y, center.z, 5, 1.4, 0.2, 1.4, 0.04);
                level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x, center.y + y, center.z, 4, 1.6, 0.2, 1.6, 0.03);
                if (tick % 2 == 0) {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y + y, center.z, 4, 1.8, 0.25, 1.8, 0.08);
                }
            }
            if (tick == 37) {
                // The roof breach runs first, so the shaft is open before the crater and the hit.
                safelyBreachRoof(level, center);
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 1.5, center.z, 3, 0.8, 0.4, 0.8, 0.0);
                level.playSound(null, BlockPos.containing(center), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.5f, 0.85f);
                level.playSound(null, BlockPos.containing(center), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.4f, 0.7f);
                level.playSound(null, BlockPos.containing(center), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.6f, 0.75f);
                // The crater has radius 4.8, depth 2, hardness up to 10, no drops and up to 6
                // chunks.
                safelyDestroyCrater(level, center, 4.8, 2, 10.0f, caster, false, 6);
                sendProximityCameraShake(level, center, 32, 5.2f, 20);
                sendAbilityFlash(level, center, 32, ElementType.SKY, 99.0);
                // The beam hits a box reaching 6.5 to each side and 9 up and down, for 24 times
                // the multiplier, then detonates every synergy on each living target.
                AABB beamBox = new AABB(center, center).inflate(6.5, 9.0, 6.5);
                ElementalHitUtil.forEachTarget(level, caster, beamBox,
                        e -> e instanceof LivingEntity living
                                && isHostileOrValidTarget(caster, living)
                                && !living.getUUID().equals(casterId),
                        foe -> {
                            float beamDmg = 24.0f * damageMult;
                            ElementalHitUtil.hurt(level, foe,
                                    ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, caster), beamDmg);
                            if (foe instanceof LivingEntity living) {
                                ElementalSynergyHandler.detonateAllSynergies(level, living, caster, beamDmg);
                            }
                        });
            }
            // Strikes fall on ticks 39, 42, up to 60: eight in all, at 45-degree steps on a
            // 6.2-block circle, each snapped to ground within 5 blocks below.
            if (tick >= 39 && tick <= 60 && (tick - 39) % 3 == 0) {
                int idx = (tick - 39) / 3;
                double ang = (Math.PI * 2 * idx) / 8.0;
                double r = 6.2;
                Vec3 strikePos = snapToGround(level, new Vec3(center.x + Math.cos(ang) * r, center.y, center.z + Math.sin(ang) * r), 5);
                // Each strike deals 13 times the multiplier over a square reaching 4.8 blocks to
                // each side and leaves fire patches; its pitch rises 0.05 per strike.
                strikeSovereignLightning(level, strikePos, caster, casterId, 13.0f * damageMult, 4.8, true);
                level.playSound(null, BlockPos.containing(strikePos), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.4f, 0.9f + idx * 0.05f);
            }
            // Returns false on tick 65, five ticks after the last strike.
            return tick < 65;
        }
    }

    /** Primary — three curved lances toward the crosshair; targets hit often enough get a snap burst. */
    private static final class ActiveZenithLances {
        /**
         * tick counts calls from 0 and increments after the launch and flight steps. With the
         * three anchors, launches happen when tick reads 4, 10 and 16. The snap check opens once
         * tick reaches 24 after the third launch, and the effect ends when tick reaches 28.
         */
        private final ServerLevel level;
        private final UUID casterId;
        private final float damageMult;
        private int tick = 0;
        private int fired = 0;
        /**
         * Arrival counts per target UUID; fulminationSnapTriggered decides which counts earn the
         * snap burst.
         */
        private final Map<UUID, Integer> hits = new HashMap<>();
        /**
         * Ensures the snap runs at most once.
         */
        private boolean snapped = false;

        /** One in-flight lance following a quadratic Bezier curve from its anchor to the impact point. */
        private static final class InFlightLance {
            /**
             * end and target are fixed at launch. The curve ends where the target stood then,
             * while the damage still goes to the target entity wherever it has moved.
             */
            final int lanceIndex;
            final Vec3 start;
            final Vec3 midCtrl;
            final Vec3 end;
            final net.minecraft.world.entity.LivingEntity target;
            int progress = 0; // in [0, FLIGHT_TICKS]
            /**
             * Flips once so a lance never hurts twice; the lance is removed on the same tick.
             */
            boolean damaged = false;

            InFlightLance(int idx, Vec3 s, Vec3 m, Vec3 e, net.minecraft.world.entity.LivingEntity t) {
                lanceIndex = idx;
                start = s;
                midCtrl = m;
                end = e;
                target = t;
            }
        }
        private final java.util.List<InFlightLance> inFlight = new java.util.ArrayList<>();
        // Ticks a lance takes to fly from caster to target location.
        private static final int FLIGHT_TICKS = SkyElementMath.ZENITH_LANCE_FLIGHT_TICKS;

        ActiveZenithLances(ServerLevel level, UUID casterId, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            net.minecraft.server.level.ServerPlayer player = level.getServer().getPlayerList().getPlayer(casterId);
            // A dead or absent caster ends the effect at once, dropping any lances still in flight
            // without damage.
            if (player == null || !player.isAlive()) {
                return false;
            }
            final Player caster = player;
            // -------- Aim ghosts for every lance not yet fired --------
            if (caster != null && caster.isAlive()) {
                Vec3 forward = caster.getLookAngle().normalize();
                // When the look is within about 18 degrees of straight up or down, world up is
                // nearly parallel to forward and their cross product would collapse. The X axis is
                // used as the reference instead.
                Vec3 worldUp = Math.abs(forward.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                Vec3 right = forward.cross(worldUp).normalize();
                Vec3 up = right.cross(forward).normalize();
                Vec3 eye = caster.getEyePosition();
                Vec3[] anchors = {
                        eye.add(forward.scale(1.7)).add(right.scale(-1.35)).add(up.scale(0.15)),
                        eye.add(forward.scale(1.8)).add(up.scale(0.95)),
                        eye.add(forward.scale(1.7)).add(right.scale(1.35)).add(up.scale(0.15))
                };
                // Each tick draws a ghost for every lance not yet launched, at its anchor, aimed
                // at the point ZENITH_LANCE_RANGE along the look.
                for (int li = fired; li < SkyElementMath.ZENITH_LANCE_COUNT; li++) {
                    Vec3 a = anchors[li];
                    Vec3 aimTarget = player.getEyePosition().add(player.getLookAngle().normalize().scale(SkyElementMath.ZENITH_LANCE_RANGE));
                    Vec3 aimDir = aimTarget.subtract(a).normalize();
                    // 8 particle beads along the lance shaft.
                    for (int s = 0; s <= 7; s++) {
                        // The beads run from 0.7 behind to 0.7 ahead of the anchor, 0.2 apart.
                        double segDist = -0.7 + s * 0.20;
                        Vec3 pt = a.add(aimDir.scale(segDist));
                        level.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.35f), 0.9f),
                                pt.x, pt.y, pt.z, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                    // Bright tip so the direction is readable.
                    Vec3 tip = a.add(aimDir.scale(0.8));
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                            tip.x, tip.y, tip.z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            // Launch ticks are 6 apart, starting at 4. findTarget picks the nearest valid entity
            // along the look; with none, the lance flies to the range point and hits nobody on
            // arrival.
            if (caster != null && caster.isAlive() && tick == 4 + 6 * fired && fired < SkyElementMath.ZENITH_LANCE_COUNT) {
                net.minecraft.world.entity.LivingEntity target = findTarget(player, level);
                Vec3 forward = player.getLookAngle().normalize();
                Vec3 worldUp = Math.abs(forward.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                Vec3 right = forward.cross(worldUp).normalize();
                Vec3 up = right.cross(forward).normalize();
                Vec3 eye = player.getEyePosition();
                // Left, top and right anchors around the caster's view.
                Vec3[] anchors = {
                        eye.add(forward.scale(1.7)).add(right.scale(-1.35)).add(up.scale(0.15)),
                        eye.add(forward.scale(1.8)).add(up.scale(0.95)),
                        eye.add(forward.scale(1.7)).add(right.scale(1.35)).add(up.scale(0.15))
                };
                // Anchors 0, 1 and 2 sit left of, above and right of the view, so the lances
                // launch in that order.
                Vec3 anchor = anchors[fired];
                // Where the lance lands: the target's center, or 34 blocks along the look ray.
                Vec3 impact;
                if (target != null) {
                    impact = target.position().add(0, target.getBbHeight() * 0.5, 0);
                } else {
                    impact = player.getEyePosition().add(player.getLookAngle().normalize().scale(SkyElementMath.ZENITH_LANCE_RANGE));
                }
                // Bezier control point offset per lance so the three arcs diverge before converging:
                //   index 0 : bows LEFT  — control pushed (right * -2.4 + up * 0.35)
                //   index 1 : arcs UP    — control pushed (up * 2.3)
                //   index 2 : bows RIGHT — control pushed (right * 2.4 + up * 0.35)
                Vec3 mid = anchor.add(impact).scale(0.5);
                Vec3 curveOffset;
                if (fired == 0)      curveOffset = right.scale(-2.4).add(up.scale(0.35));
                else if (fired == 1) curveOffset = up.scale(2.3);
                else                 curveOffset = right.scale(2.4).add(up.scale(0.35));
                // The control point is the chord midpoint pushed sideways or up. A quadratic curve
                // at its middle sits at the midpoint plus half the control offset, so the side
                // lances bow out by about 1.2 blocks.
                Vec3 midCtrl = mid.add(curveOffset);
                inFlight.add(new InFlightLance(fired, anchor, midCtrl, impact, target));
                // Launch SFX (one per staggered fire)
                level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                        SoundSource.PLAYERS, 0.85f, 1.15f + fired * 0.15f);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.7f, 1.2f + fired * 0.15f);
                fired++;
            }

            // -------- In-flight lance animation (Bezier path + dust trail) --------
            var flightIt = inFlight.iterator();
            while (flightIt.hasNext()) {
                InFlightLance lance = flightIt.next();
                // progress counts this lance's ticks from 1. Segment f = progress - 1, clamped to
                // 0..7, picks which eighth of the curve is drawn, so a lance on its eighth tick
                // has drawn the whole path.
                lance.progress++;
                // Draw one eighth of the Bezier path per tick.
                int f = lance.progress - 1;
                if (f < 0) f = 0;
                if (f > 7) f = 7;
                double t0 = f / 8.0;
                double t1 = (f + 1) / 8.0;
                Vec3 segStart = bezier(lance.start, lance.midCtrl, lance.end, t0);
                Vec3 segEnd = bezier(lance.start, lance.midCtrl, lance.end, t1);
                double segLen = segStart.distanceTo(segEnd);
                // Sub-steps are the segment length divided by ZENITH_LANCE_SUBSTEP_SPACING,
                // rounded up and clamped to 6..15, which bounds the particle count for long
                // segments.
                int steps = Math.max(6, (int) Math.ceil(segLen / SkyElementMath.ZENITH_LANCE_SUBSTEP_SPACING));
                if (steps > 15) steps = 15;
                for (int i = 0; i <= steps; i++) {
                    double u = t0 + (t1 - t0) * ((double) i / steps);
                    Vec3 p = bezier(lance.start, lance.midCtrl, lance.end, u);
                    level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.847f, 0.349f), 0.95f),
                            p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
                    if (i % 2 == 0) {
                        level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.97f, 0.86f), 0.65f),
                                p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
                // Leading edge flash at the segment end (the moving head of the lance).
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        segEnd.x, segEnd.y, segEnd.z, 1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                        segEnd.x, segEnd.y, segEnd.z, 1, 0.0, 0.0, 0.0, 0.0);

                // Damage on arrival (progress reaches end of path).
                double t = (double) (lance.progress) / FLIGHT_TICKS;
                // Arrival is progress reaching FLIGHT_TICKS. The lance is removed whether or not
                // its target is still alive, and only a live target takes the 7-damage hit and
                // counts toward the snap.
                if (t >= 1.0 && !lance.damaged) {
                    lance.damaged = true;
                    if (lance.target != null && lance.target.isAlive()) {
                        float dmg = 7.0f * damageMult;
                        ElementalHitUtil.hurt(level,
                                lance.target,
                                ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player),
                                dmg);
                        ElementalReactionHandler.processEntityReaction(level, lance.target, player, ElementType.SKY, dmg, true);
                        ElementalSynergyHandler.tryConvergenceBurst(level, lance.target, player, dmg);
                        // merge adds one per arrival, so a target hit by all three lances reaches
                        // 3.
                        hits.merge(lance.target.getUUID(), 1, Integer::sum);
                        // Impact burst at the hit location.
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                                lance.end.x, lance.end.y, lance.end.z, 12, 0.35, 0.35, 0.35, 0.06);
                    }
                    flightIt.remove();
                }
            }

            tick++;
            // Once all lances are out, snap-burst each target that took enough lance hits.
            if (fired >= SkyElementMath.ZENITH_LANCE_COUNT && !snapped && tick >= 24) {
                // Each qualifying target still alive takes a 10-damage burst. The burst then
                // chains to nearby valid foes for 5 each, up to clampChainBounces of the number
                // found, in the order the query returned them.
                for (var e : hits.entrySet()) {
                    if (!SkyElementMath.fulminationSnapTriggered(e.getValue())) {
                        continue;
                    }
                    net.minecraft.world.entity.Entity ent = level.getEntity(e.getKey());
                    if (!(ent instanceof net.minecraft.world.entity.LivingEntity target) || !target.isAlive()) {
                        continue;
                    }
                    float burst = 10.0f * damageMult;
                    ElementalHitUtil.hurt(level, target,
                            ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player), burst);
                    ElementalReactionHandler.processEntityReaction(level, target, player, ElementType.SKY, burst, true);
                    ElementalSynergyHandler.tryConvergenceBurst(level, target, player, burst);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                            target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                            24, 0.6, 0.8, 0.6, 0.10);
                    // Thunder and camera shake on snap.
                    level.playSound(null, target.blockPosition(),
                            SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0f, 1.1f);
                    ElementAbilityHandler.sendProximityCameraShake(level, target.position(), 12.0, 2.0f, 8);
                    // Chain to at most two neighbors within 6.5 blocks.
                    java.util.List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                            target.getBoundingBox().inflate(SkyElementMath.FULMINATION_CHAIN_RANGE), n -> n != target && n.isAlive()
                                    && isHostileOrValidTarget(player, n));
                    int bounces = SkyElementMath.clampChainBounces(nearby.size());
                    int done = 0;
                    for (LivingEntity n : nearby) {
                        if (done >= bounces) break;
                        float chainDmg = 5.0f * damageMult;
                        ElementalHitUtil.hurt(level, n,
                                ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player), chainDmg);
                        done++;
                    }
                }
                // Marked as snapped even when nothing qualified, so the check never repeats.
                snapped = true;
            }
            // Lances still in flight when tick reaches 28 are dropped along with the effect.
            return tick < 28;
        }

        /**
         * Quadratic Bezier: (1-t)²s + 2(1-t)t·m + t²e. At t = 0.5 this gives 0.25s + 0.5m + 0.25e,
         * which is the chord midpoint plus half the control offset.
         */
        private Vec3 bezier(Vec3 s, Vec3 m, Vec3 e, double t) {
            double omt = 1 - t;
            return new Vec3(
                    omt * omt * s.x + 2 * omt * t * m.x + t * t * e.x,
                    omt * omt * s.y + 2 * omt * t * m.y + t * t * e.y,
                    omt * omt * s.z + 2 * omt * t * m.z + t * t * e.z);
        }

        /**
         * Returns the nearest entity whose box, grown by the hit radius, the look ray crosses
         * within range, or null when none qualifies. Blocks are not tested along the ray.
         */
        private net.minecraft.world.entity.LivingEntity findTarget(net.minecraft.server.level.ServerPlayer player, ServerLevel level) {
            Vec3 eye = player.getEyePosition();
            Vec3 end = eye.add(player.getLookAngle().normalize().scale(SkyElementMath.ZENITH_LANCE_RANGE));
            AABB search = new AABB(eye, end).inflate(SkyElementMath.ZENITH_LANCE_HIT_RADIUS);
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, search,
                    e -> e != player && e.isAlive() && isHostileOrValidTarget(player, e))) {
                Optional<Vec3> intercept = candidate.getBoundingBox().inflate(SkyElementMath.ZENITH_LANCE_HIT_RADIUS).clip(eye, end);
                if (intercept.isPresent()) {
                    double d = eye.distanceToSqr(intercept.get());
                    if (d < bestDist) {
                        bestDist = d;
                        best = candidate;
                    }
                }
            }
            return best;
        }
    }

    /** Ultimate — Firmament Collapse: capture, choke and slam stages over 55 ticks. */
    private static final class ActiveFirmamentCollapse {
        /**
         * tick counts calls from 0 and increments at the end, so the effect runs 55 calls, tick 0
         * to 54. firmamentStage maps each tick to capture, choke or slam.
         */
        private final ServerLevel level;
        private final UUID casterId;
        private final Vec3 center;
        private final float damageMult;
        private int tick = 0;
        private int chokePulseIndex = 0;

        ActiveFirmamentCollapse(ServerLevel level, UUID casterId, Vec3 center, float damageMult) {
            this.level = level;
            this.casterId = casterId;
            this.center = center;
            this.damageMult = damageMult;
        }

        private boolean tick() {
            if (level.getServer().getLevel(level.dimension()) == null) {
                return false;
            }
            // If the caster is no longer online, the collapse ends immediately and nothing holds
            // the victims any more.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(casterId);
            if (player == null) {
                return false;
            }
            int stage = SkyElementMath.firmamentStage(tick);

            // ===== STAGE 1: CAPTURE =====
            // Lift every foe inside r=6.5 toward a hover height below its ceiling.
            if (stage == 1) {
                // Ground rings are drawn on even ticks only: 24 gold points on the outer radius,
                // 16 counter-rotating indigo points on 3.8, and 8 beads at 92 percent of the outer
                // radius.
                if (tick % 2 == 0) {
                    double outerR = SkyElementMath.FIRMAMENT_RADIUS;
                    double innerR = 3.8;
                    double phase = tick * 0.35;
                    Vector3f gold = new Vector3f(1.0f, 0.847f, 0.349f);
                    Vector3f indigo = new Vector3f(0.145f, 0.110f, 0.322f);
                    // Outer gold ring
                    for (int i = 0; i < 24; i++) {
                        double ang = phase + (Math.PI * 2 * i) / 24.0;
                        double px = center.x + Math.cos(ang) * outerR;
                        double pz = center.z + Math.sin(ang) * outerR;
                        level.sendParticles(new DustParticleOptions(gold, 0.85f),
                                px, center.y + 0.2, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                    // Inner indigo ring (counter-rotating)
                    double phase2 = -tick * 0.45;
                    for (int i = 0; i < 16; i++) {
                        double ang = phase2 + (Math.PI * 2 * i) / 16.0;
                        double px = center.x + Math.cos(ang) * innerR;
                        double pz = center.z + Math.sin(ang) * innerR;
                        level.sendParticles(new DustParticleOptions(indigo, 0.9f),
                                px, center.y + 0.2, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                    // Sparse END_ROD beads just inside the rim
                    for (int i = 0; i < 8; i++) {
                        double ang = phase + (Math.PI * 2 * i) / 8.0;
                        double px = center.x + Math.cos(ang) * (outerR * 0.92);
                        double pz = center.z + Math.sin(ang) * (outerR * 0.92);
                        level.sendParticles(ParticleTypes.END_ROD, px, center.y + 0.25, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
                // Lift victims toward their hover height and damp horizontal motion.
                AABB searchBox = new AABB(center, center).inflate(SkyElementMath.FIRMAMENT_RADIUS);
                // Victims are gathered again each tick from a cube reaching FIRMAMENT_RADIUS on
                // every axis, so foes who step in later are captured too.
                java.util.List<net.minecraft.world.entity.LivingEntity> victims = level.getEntitiesOfClass(
                        net.minecraft.world.entity.LivingEntity.class, searchBox,
                        e -> e.isAlive() && isHostileOrValidTarget(player, e));
                for (var v : victims) {
                    double ceiling = ceilingClearance(level, v);
                    // Entities at least 1.5 wide count as large for the hover height, which also
                    // depends on the free space above the victim.
                    boolean largeBoss = v.getBbWidth() >= 1.5f;
                    double targetH = SkyElementMath.firmamentHoverHeight(largeBoss, ceiling);
                    double targetY = center.y + targetH;
                    // The vertical target speed is 20 percent of the remaining height gap;
                    // firmamentVerticalVelocityStep combines it with the current vertical speed
                    // and 0.25. Horizontal speed keeps 85 percent each tick.
                    double vy = SkyElementMath.firmamentVerticalVelocityStep(
                            v.getDeltaMovement().y, (targetY - v.getY()) * 0.2, 0.25);
                    v.setDeltaMovement(v.getDeltaMovement().x * 0.85, vy, v.getDeltaMovement().z * 0.85);
                    v.fallDistance = 0f;
                    v.hurtMarked = true;
                }
                if (tick % 8 == 0) {
                    // Pitch rises with the tick, 1.15 + tick/15 × 0.25: 1.15 at tick 0 and about
                    // 1.28 at tick 8.
                    level.playSound(null, BlockPos.containing(center),
                            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.7f, 1.15f + tick / 15.0f * 0.25f);
                }
            }

            // ===== STAGE 2: CHOKE =====
            // Cocoon particles around each victim; on pulse ticks (19, 26, 33, 40, 47)
            // deal 2.2 damage and jitter the victims.
            else if (stage == 2) {
                // Progress through the choke drives both the cocoon radius and the helix angle.
                double progress = SkyElementMath.firmamentChokeProgress(tick);
                double cocoonR = SkyElementMath.firmamentCocoonRadius(progress);
                // On even ticks the cocoon is drawn and the hover pull applied again; on odd ticks
                // in this stage victims keep their own motion.
                if (tick % 2 == 0) {
                    // Cocoon compresses around each captured target.
                    var victims = level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                            new AABB(center, center).inflate(SkyElementMath.FIRMAMENT_RADIUS),
                            e -> e.isAlive() && isHostileOrValidTarget(player, e));
                    for (var v : victims) {
                        Vec3 mc = v.getBoundingBox().getCenter();
                        // Cloud helix around the victim
                        for (int i = 0; i < 6; i++) {
                            double ang = progress * Math.PI * 2 + (Math.PI * 2 * i) / 6.0;
                            double px = mc.x + Math.cos(ang) * cocoonR;
                            double pz = mc.z + Math.sin(ang) * cocoonR;
                            double py = mc.y + Math.sin(ang * 1.5 + progress * Math.PI) * 0.6;
                            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                                    px, py, pz, 1, 0.05, 0.05, 0.05, 0.02);
                        }
                        // Counter-rotating second helix (indigo and mist)
                        Vector3f indigo = new Vector3f(0.145f, 0.110f, 0.322f);
                        Vector3f mist = new Vector3f(0.847f, 0.910f, 1.0f);
                        for (int i = 0; i < 6; i++) {
                            double ang = -progress * Math.PI * 2 + (Math.PI * 2 * i) / 6.0;
                            double px = mc.x + Math.cos(ang) * cocoonR;
                            double pz = mc.z + Math.sin(ang) * cocoonR;
                            double py = mc.y + (i % 2 == 0 ? 0.4 : -0.3);
                            DustParticleOptions d = new DustParticleOptions(i % 2 == 0 ? indigo : mist,
                                    i % 2 == 0 ? 1.1f : 1.0f);
                            level.sendParticles(d, px, py, pz, 1, 0, 0, 0, 0);
                        }
                        double ceiling = ceilingClearance(level, v);
                        boolean largeBoss = v.getBbWidth() >= 1.5f;
                        double targetH = SkyElementMath.firmamentHoverHeight(largeBoss, ceiling);
                        double targetY = center.y + targetH;
                        double vy = SkyElementMath.firmamentVerticalVelocityStep(
                                v.getDeltaMovement().y, (targetY - v.getY()) * 0.2, 0.25);
                        v.setDeltaMovement(v.getDeltaMovement().x * 0.85, vy, v.getDeltaMovement().z * 0.85);
                        v.fallDistance = 0f;
                        v.hurtMarked = true;
                    }
                }
                // Pulse ticks
                if (tick >= 19 && (tick - 19) % SkyElementMath.FIRMAMENT_CLOUD_CHOKE_PULSE_INTERVAL == 0 && tick <= 47) {
                    // Pulses are counted from 1 so the heartbeat can mark the first and fourth.
                    chokePulseIndex++;
                    var victims = level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                            new AABB(center, center).inflate(SkyElementMath.FIRMAMENT_RADIUS),
                            e -> e.isAlive() && isHostileOrValidTarget(player, e));
                    for (var v : victims) {
                        // Small random horizontal jitter
                        double jx = (level.random.nextDouble() - 0.5) * 0.12;
                        double jz = (level.random.nextDouble() - 0.5) * 0.12;
                        v.setDeltaMovement(v.getDeltaMovement().x + jx, v.getDeltaMovement().y, v.getDeltaMovement().z + jz);
                        v.fallDistance = 0f;
                        v.hurtMarked = true;
                        // Clear i-frames so every pulse lands
                        v.invulnerableTime = 0;
                        // Each pulse deals FIRMAMENT_CLOUD_CHOKE_DAMAGE_PER_PULSE times the
                        // multiplier, then runs the sky reaction and a convergence check.
                        float dmg = SkyElementMath.FIRMAMENT_CLOUD_CHOKE_DAMAGE_PER_PULSE * damageMult;
                        ElementalHitUtil.hurt(level,
                                v,
                                ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player), dmg);
                        ElementalReactionHandler.processEntityReaction(level, v, player, ElementType.SKY, dmg, true);
                        ElementalSynergyHandler.tryConvergenceBurst(level, v, player, dmg);
                        // Four dust and soul-flame wisps at the chest, plus a puff of smoke.
                        Vec3 chest = v.position().add(0, v.getBbHeight() * 0.6, 0);
                        for (int w = 0; w < 4; w++) {
                            double ang = level.random.nextDouble() * Math.PI * 2;
                            double wx = chest.x + Math.cos(ang) * 0.30;
                            double wz = chest.z + Math.sin(ang) * 0.30;
                            level.sendParticles(new DustParticleOptions(new Vector3f(0.682f, 0.922f, 1.0f), 0.70f),
                                    wx, chest.y, wz, 1, 0.05, 0.05, 0.05, 0.02);
                            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                                    wx, chest.y + 0.1, wz, 1, 0.05, 0.05, 0.05, 0.02);
                        }
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                                chest.x, chest.y, chest.z, 4, 0.15, 0.15, 0.15, 0.02);
                    }
                    // Compression thump: pitch climbs with the choke progress.
                    float pitch = 0.75f + (float) (progress * 0.35f);
                    // With pitch 0.75 + 0.35 × progress, the thump rises from 0.75 at the start of
                    // the choke to 1.1 at full progress.
                    level.playSound(null, BlockPos.containing(center),
                            SoundEvents.BREEZE_INHALE, SoundSource.PLAYERS, 0.55f, pitch);
                    level.playSound(null, BlockPos.containing(center),
                            SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.7f, 0.85f);
                    if (chokePulseIndex == 1 || chokePulseIndex == 4) {
                        level.playSound(null, BlockPos.containing(center),
                                SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.6f, 0.9f);
                    }
                }
            }

            // ===== STAGE 3: SLAM =====
            else {
                // Ticks up to 52 in the slam stage draw collapsing rings, the slam itself lands on
                // tick 53, and any later slam-stage tick draws nothing.
                if (tick <= 52) {
                    // Shrinking gold rings before the slam
                    double frac = 1.0 - ((tick - 50) / 3.0);
                    // Ring scale is 1 - (tick - 50)/3, floored at 0.2: full radius at tick 50, two
                    // thirds at 51 and one third at 52.
                    double r = SkyElementMath.FIRMAMENT_RADIUS * Math.max(0.2, frac);
                    Vector3f gold = new Vector3f(1.0f, 0.847f, 0.349f);
                    Vector3f whiteGold = new Vector3f(1.0f, 0.970f, 0.860f);
                    for (int i = 0; i < 24; i++) {
                        double ang = (Math.PI * 2 * i) / 24.0;
                        level.sendParticles(new DustParticleOptions(whiteGold, 0.9f),
                                center.x + Math.cos(ang) * r, center.y + 0.2, center.z + Math.sin(ang) * r,
                                1, 0.0, 0.0, 0.0, 0.0);
                    }
                    for (int i = 0; i < 12; i++) {
                        double ang = (Math.PI * 2 * i) / 12.0;
                        level.sendParticles(new DustParticleOptions(gold, 0.7f),
                                center.x + Math.cos(ang) * (r * 0.6), center.y + 0.3, center.z + Math.sin(ang) * (r * 0.6),
                                1, 0.0, 0.0, 0.0, 0.0);
                    }
                    if (tick == 50) {
                        level.playSound(null, BlockPos.containing(center),
                                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.5f);
                    }
                } else if (tick == 53) {
                    // Gold and white-gold burst across the field
                    Vector3f gold = new Vector3f(1.0f, 0.847f, 0.349f);
                    Vector3f whiteGold = new Vector3f(1.0f, 0.970f, 0.860f);
                    double splashR = SkyElementMath.FIRMAMENT_RADIUS;
                    for (int i = 0; i < 24; i++) {
                        double ang = (Math.PI * 2 * i) / 24.0;
                        level.sendParticles(new DustParticleOptions(gold, 0.9f),
                                center.x + Math.cos(ang) * splashR, center.y + 0.3, center.z + Math.sin(ang) * splashR,
                                1, 0.05, 0.05, 0.05, 0.02);
                        level.sendParticles(new DustParticleOptions(whiteGold, 1.0f),
                                center.x + Math.cos(ang) * (splashR * 0.7), center.y + 0.4, center.z + Math.sin(ang) * (splashR * 0.7),
                                1, 0.08, 0.08, 0.08, 0.03);
                    }
                    for (int i = 0; i < 16; i++) {
                        double ang = (Math.PI * 2 * i) / 16.0;
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                                center.x + Math.cos(ang) * splashR, center.y + 0.35, center.z + Math.sin(ang) * splashR,
                                1, 0.05, 0.05, 0.05, 0.02);
                    }
                    for (int i = 0; i < 12; i++) {
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.GLOW,
                                center.x, center.y + 0.5, center.z, 1, splashR * 0.4, 0.4, splashR * 0.4, 0.05);
                    }
                    // Random sparks across the field
                    for (int i = 0; i < 10; i++) {
                        double ang = level.random.nextDouble() * Math.PI * 2;
                        double rr = level.random.nextDouble() * splashR;
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                                center.x + Math.cos(ang) * rr, center.y + 0.3 + level.random.nextDouble() * 0.5,
                                center.z + Math.sin(ang) * rr, 1, 0.05, 0.05, 0.05, 0.04);
                    }
                    // Slam every victim down and deal fixed damage.
                    AABB searchBox = new AABB(center, center).inflate(SkyElementMath.FIRMAMENT_RADIUS);
                    var victims = level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, searchBox,
                            e -> e.isAlive() && isHostileOrValidTarget(player, e));
                    for (var v : victims) {
                        // Victims keep 30 percent of their horizontal speed, are driven down at
                        // firmamentSlamVelocityY, and have their fall distance cleared.
                        v.setDeltaMovement(v.getDeltaMovement().x * 0.3, SkyElementMath.firmamentSlamVelocityY(),
                                v.getDeltaMovement().z * 0.3);
                        v.fallDistance = 0f;
                        v.hurtMarked = true;
                        float dmg = SkyElementMath.FIRMAMENT_FINAL_SLAM_DAMAGE * damageMult;
                        ElementalHitUtil.hurt(level,
                                v,
                                ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, player), dmg);
                        ElementalReactionHandler.processEntityReaction(level, v, player, ElementType.SKY, dmg, true);
                        ElementalSynergyHandler.tryConvergenceBurst(level, v, player, dmg);
                        // Stop any elytra glide
                        if (v instanceof Player pl && pl.isFallFlying()) {
                            pl.stopFallFlying();
                        }
                        // Electric flicker at each victim
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                                v.getX(), v.getY() + v.getBbHeight() * 0.5, v.getZ(), 6, 0.2, 0.3, 0.2, 0.06);
                    }
                    level.playSound(null, BlockPos.containing(center),
                            SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.15f, 1.12f);
                    level.playSound(null, BlockPos.containing(center),
                            SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.55f, 1.35f);
                    level.playSound(null, BlockPos.containing(center),
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.0f);
                    ElementAbilityHandler.sendProximityCameraShake(level, center, 20.0, 3.5f, 12);
                }
            }

            tick++;
            // The final call runs with tick 54; the increment to 55 ends the effect.
            return tick < 55;
        }

        /** Number of free blocks above the entity, checked up to 8. */
        private double ceilingClearance(ServerLevel level, LivingEntity v) {
            // Only free blocks from one up to eight above the feet are counted, and the first
            // block with a collision shape stops the count. A ceiling three blocks above the feet
            // gives 2, and open sky gives 8; the feet block itself is not checked.
            Vec3 p = v.position();
            double clearance = 0.0;
            for (int dy = 1; dy <= 8; dy++) {
                BlockPos bp = BlockPos.containing(p.x, p.y + dy, p.z);
                if (!level.getBlockState(bp).getCollisionShape(level, bp).isEmpty()) {
                    break;
                }
                clearance = dy;
            }
            return clearance;
        }
    }
}
