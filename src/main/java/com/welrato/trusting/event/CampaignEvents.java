/*
 * Server-side Forge event listeners that carry the campaign's per-player rules. They sync
 * campaign, world and flight state on login, dimension change, respawn and tracking, and keep
 * inventories on death. They also gate when Orrin, Cinder and Ashbound enemies may join a level,
 * cancel damage for elemental immunities and allied friendly fire, and spawn island patrols. Most
 * work funnels through onPlayerTick, which each tick clears fire, runs the fire-mastery flight
 * cycle (syncFireMasteryFlight, tickFireThruster, tickFireSonicBoom, syncFireMasteryFlight again,
 * tickFireFlightLanding), regenerates focus and dispatches the isle or other-dimension ticks.
 * Flight state lives in the player's persistent NBT under the tag constants, while transient
 * per-player counters sit in static UUID-keyed collections, most of which onPlayerLoggedOut
 * clears. Campaign progress is always read through CampaignSavedData.getOrCreatePlayerData, so a
 * missing record is created on first access.
 */
package com.welrato.trusting.event;

import com.welrato.trusting.config.AshesCommonConfig;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.FireFlightPhase;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.element.ElementAbilityHandler;
import com.welrato.trusting.element.ElementalSynergyHandler;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.enemy.AshboundDreadknightEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.item.ElementalGearArmorItem;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.registry.ModTags;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.world.IslandBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class CampaignEvents {

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Client-side player entities and players without a server are skipped, so everything
        // below runs only on the logical server.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        // Only players who finished the prologue get the lantern check and the recipe grant;
        // before that they receive neither here.
        if (data.isPrologueCompleted()) {
            boolean hasLantern = false;
            // getContainerSize covers every slot of the player inventory, including armor and
            // offhand, so a lantern anywhere counts and no duplicate is added.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(ModItems.WAYFARER_LANTERN.get())) {
                    hasLantern = true;
                    break;
                }
            }
            if (!hasLantern) {
                player.getInventory().add(new ItemStack(ModItems.WAYFARER_LANTERN.get(), 1));
            }
            // Grants every loaded recipe whose id namespace is "ashes" on each login, so recipes
            // added to the data later still reach players who finished the prologue earlier.
            player.awardRecipes(player.getServer().getRecipeManager().getRecipes().stream()
                    .filter(r -> "ashes".equals(r.id().getNamespace())).toList());
        }
        // Campaign data, world state and flight state are pushed before the thruster gauge.
        // Passing forceSync true makes syncFireMasteryFlight broadcast and reset the flight phase
        // even when nothing changed since logout.
        savedData.syncToPlayer(player);
        ModNetwork.syncWorldState(player);
        syncFireMasteryFlight(player, data, true);
        // The thruster gauge falls back to 100 when the tag was never written, and the cooldown
        // reads as 0 when absent, matching the defaults tickFireThruster uses.
        ModNetwork.syncFlightThruster(player,
                player.getPersistentData().contains(FIRE_THRUSTER_TAG) ? player.getPersistentData().getFloat(FIRE_THRUSTER_TAG) : 100f,
                player.getPersistentData().getInt(FIRE_THRUSTER_COOLDOWN_TAG));
        // The hearth lies around (0, 100, 0). The squared distance is compared against 64*64 =
        // 4096, so only players within 64 blocks of it get the hearth timeline synced and the cave
        // entrance repaired.
        if (player.level() instanceof ServerLevel sl
                && sl.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)
                && player.distanceToSqr(0, 100, 0) <= 64 * 64d) {
            IslandBuilder.syncHearthTimeline(sl, data);
            IslandBuilder.ensureHearthCaveAccessible(sl);
        }
        // Runs last, after all state has been sent, so the first-join prompt works from synced
        // data.
        PrologueSequenceManager.handleFirstJoinPrompt(player);
    }

    /**
     * Repeats the login sync for a dimension change but skips the lantern, recipes, thruster
     * packet and first-join prompt. The hearth repair runs again when the new level is the isles
     * and the player arrives near the hearth.
     */
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        savedData.syncToPlayer(player);
        ModNetwork.syncWorldState(player);
        syncFireMasteryFlight(player, data, true);
        if (player.level() instanceof ServerLevel sl
                && sl.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)
                && player.distanceToSqr(0, 100, 0) <= 64 * 64d) {
            IslandBuilder.syncHearthTimeline(sl, data);
            IslandBuilder.ensureHearthCaveAccessible(sl);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Only players are handled. In the Floating Isles the death is cancelled and the player is
        // moved to the current isle checkpoint instead, so vanilla death handling is skipped
        // there.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            event.setCanceled(true);
            FloatingIslesDimension.respawnAtCurrentIsleCheckpoint(player);
        }
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Drops are cancelled in the isles; onPlayerClone then copies every non-empty stack for
        // deaths that still happen there.
        if (player.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            event.setCanceled(true);
            return;
        }
        // Soulbound items are taken out of the drops and back into the emptied inventory here, and
        // onPlayerClone copies them to the respawned player.
        java.util.Iterator<net.minecraft.world.entity.item.ItemEntity> it = event.getDrops().iterator();
        // The explicit iterator allows removal while walking the drop list; removing through the
        // collection inside a for-each loop would typically throw ConcurrentModificationException.
        while (it.hasNext()) {
            net.minecraft.world.entity.item.ItemEntity item = it.next();
            if (isSoulboundCampaignItem(item.getItem())) {
                it.remove();
                player.getInventory().add(item.getItem());
            }
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Clone also fires when returning from the End. The wasDeath check limits copying to real
        // deaths, where the new player starts with an empty inventory.
        if (!event.isWasDeath()) return;
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        if (!(event.getOriginal() instanceof ServerPlayer oldPlayer)) return;
        // The dimension is read from the old player, so it is where the death happened, not where
        // the respawn will place the new one.
        boolean diedInIsles = oldPlayer.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY);
        // Slot indices are kept, so a stack returns to the same hotbar, armor or offhand slot, and
        // copy gives the new player stacks independent of the discarded entity. In the isles every
        // non-empty stack is carried over; elsewhere only items in the SOULBOUND_CAMPAIGN tag are.
        for (int i = 0; i < oldPlayer.getInventory().getContainerSize(); i++) {
            ItemStack stack = oldPlayer.getInventory().getItem(i);
            if (stack.isEmpty()) continue;
            if (diedInIsles || isSoulboundCampaignItem(stack)) {
                newPlayer.getInventory().setItem(i, stack.copy());
            }
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        boolean inIsles = player.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY);
        // A null result means there is no isle to return to.
        FloatingIslesDimension.IsleId targetIsle = FloatingIslesDimension.resolveRespawnIsle(data);
        // && binds tighter than ||, so this reads inIsles || (targetIsle != null && (prologue
        // completed || last isle id not blank)). For example, a player respawning in the overworld
        // who has neither finished the prologue nor recorded a last isle keeps the vanilla respawn
        // and only gets a data sync.
        if ((inIsles || targetIsle != null && (data.isPrologueCompleted() || !data.getLastIsleId().isBlank()))) {
            FloatingIslesDimension.respawnAtCurrentIsleCheckpoint(player);
        } else {
            // Only this branch calls syncToPlayer here; the checkpoint branch does not call it
            // directly.
            savedData.syncToPlayer(player);
        }
        ModNetwork.syncWorldState(player);
        // World state and flight are resent on either branch. forceSync resets the flight phase to
        // IDLE unless the player is flying with fire mastery.
        syncFireMasteryFlight(player, data, true);
    }

    @SubscribeEvent
    public void onPlayerStartTracking(PlayerEvent.StartTracking event) {
        // Only player-to-player tracking matters. When one player starts seeing another, only the
        // tracker is sent the tracked player's stored active flag and flight phase, so a viewer
        // who arrives mid-flight renders the right pose. A missing phase tag reads as 0 and goes
        // through FireFlightPhase.fromId.
        if (!(event.getEntity() instanceof ServerPlayer tracker)
                || !(event.getTarget() instanceof ServerPlayer tracked)) {
            return;
        }
        ModNetwork.syncFireFlightToPlayer(tracker, tracked,
                tracked.getPersistentData().getBoolean(FIRE_MASTERY_FLIGHT_ACTIVE_TAG),
                FireFlightPhase.fromId(tracked.getPersistentData().getInt(FIRE_FLIGHT_PHASE_TAG)));
    }

    /**
     * Fractional focus carried between the 5-tick regen steps in onPlayerTick, so per-step rates
     * below 1 still add up to whole points.
     */
    private static final java.util.Map<java.util.UUID, Double> FOCUS_REGEN_BUFFER = new java.util.HashMap<>();
    /**
     * Horizontal speed from the previous fire-flight particle tick, per player. The first flying
     * tick defaults it to the current speed.
     */
    private static final java.util.Map<java.util.UUID, Double> FIRE_FLIGHT_SPEEDS = new java.util.HashMap<>();
    /**
     * Ticks left before tickIslandPatrolSpawns considers another spawn for this player; it is
     * decremented by one per player tick.
     */
    private static final java.util.Map<java.util.UUID, Integer> PATROL_SPAWN_COOLDOWNS = new java.util.HashMap<>();
    /**
     * Players for whom the citadel Orrin dialogue has already auto-opened. Set.add returning true
     * is what lets it open only once until tickOrrinProximityAndHearthAsh removes the entry.
     */
    private static final java.util.Set<java.util.UUID> CITADEL_ORRIN_PROXIMITY_OPENED = new java.util.HashSet<>();
    /**
     * Countdown behind the shrine-aura check: it is set to 25 when a waystone or shrine is found
     * and lowered by 5 on each check between scans.
     */
    private static final java.util.Map<java.util.UUID, Integer> SHRINE_AURA_TICKS = new java.util.HashMap<>();
    /**
     * Marks that mayfly was granted by fire mastery, so revoking flight only undoes what this
     * class granted and leaves flight from other sources alone.
     */
    private static final String FIRE_MASTERY_FLIGHT_TAG = "AshesFireMasteryGrantedFlight";
    /**
     * Last active-flight flag broadcast to trackers; its absence forces the next sync to send.
     */
    private static final String FIRE_MASTERY_FLIGHT_ACTIVE_TAG = "AshesFireMasteryFlightActive";
    /**
     * Holds the FireFlightPhase ordinal.
     */
    private static final String FIRE_FLIGHT_PHASE_TAG = "AshesFireFlightPhase";
    /**
     * Landing pose countdown, set to 20 when the phase becomes SUPERHERO_LANDING.
     */
    private static final String FIRE_FLIGHT_LANDING_TICKS_TAG = "AshesFireFlightLandingTicks";
    /**
     * Thruster gauge stored as a float and treated as 100 when absent.
     */
    private static final String FIRE_THRUSTER_TAG = "AshesFireThruster";
    /**
     * Thruster lockout in ticks; it becomes 40 when the gauge runs dry.
     */
    private static final String FIRE_THRUSTER_COOLDOWN_TAG = "AshesFireThrusterCooldown";
    /**
     * Integer gauge value last sent to the client, so packets go out only when the whole number
     * changes.
     */
    private static final String FIRE_THRUSTER_SENT_TAG = "AshesFireThrusterSent";
    /**
     * Zeroed on every tick by tickFireSonicBoom.
     */
    private static final String FIRE_SONIC_BOOST_TICKS_TAG = "AshesFireSonicBoostTicks";
    private static final String FIRE_SONIC_COOLDOWN_TAG = "AshesFireSonicCooldown";
    /**
     * Boost flag written through setFlightBoost and read by tickFireThruster alongside sprinting.
     */
    private static final String FIRE_FLIGHT_BOOST_TAG = "AshesFireFlightBoost";

    /**
     * Soulbound means membership in the SOULBOUND_CAMPAIGN item tag, so the set of kept items
     * comes from tag data rather than code.
     */
    private static boolean isSoulboundCampaignItem(ItemStack stack) {
        return stack.is(ModTags.Items.SOULBOUND_CAMPAIGN);
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Transient per-player state in other managers and in this class's static collections is
        // dropped on logout. A returning player therefore starts with fresh countdowns and no
        // leftover dialogue, patrol or aura state.
        java.util.UUID id = event.getEntity().getUUID();
        EndingSequenceManager.cancelPostCreditsScene(id);
        ElementAbilityHandler.clearPlayerState(id);
        OverworldAmbushManager.clearPlayer(id);
        DialogueRegistry.clearPlayerDialogue(id);
        FOCUS_REGEN_BUFFER.remove(id);
        PATROL_SPAWN_COOLDOWNS.remove(id);
        CITADEL_ORRIN_PROXIMITY_OPENED.remove(id);
        SHRINE_AURA_TICKS.remove(id);
        // Clears the saved-data sync cache for this UUID. The guard is needed because
        // CampaignSavedData.get takes the server.
        if (event.getEntity().getServer() != null) {
            CampaignSavedData.get(event.getEntity().getServer()).clearSyncCache(id);
        }
    }

    /**
     * Runs once per server tick in the Post phase, after the levels have ticked, for effects that
     * are not tied to one player.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent.Post event) {
        ElementAbilityHandler.tickWorldEffects(event.getServer());
        ElementalSynergyHandler.tickPrimedMobs(event.getServer());
        EssenceSiphonManager.tick(event.getServer());
        IslandBuilder.tickDelayedCarves(event.getServer());
    }

    /**
     * Freezes any server-side mob whose AshesMemoryStasisTicks is positive. Absent or non-positive
     * values read as 0 and leave the mob alone.
     */
    @SubscribeEvent
    public void onMemoryStasisMobTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || mob.level().isClientSide) {
            return;
        }
        CompoundTag persistent = mob.getPersistentData();
        int ticks = persistent.getInt("AshesMemoryStasisTicks");
        if (ticks <= 0) {
            return;
        }
        // Each frozen tick disables AI, drops the target and zeroes velocity; hurtMarked makes the
        // server send the zeroed motion to clients.
        mob.setNoAi(true);
        mob.setTarget(null);
        mob.setDeltaMovement(Vec3.ZERO);
        mob.hurtMarked = true;
        // For example, a counter of 3 freezes the mob for three ticks. On the third tick the
        // counter hits 0, the NoAi flag saved in AshesMemoryStasisWasNoAi (false if absent) is
        // restored and both tags are removed, so a mob that was already NoAi stays that way.
        ticks--;
        persistent.putInt("AshesMemoryStasisTicks", ticks);
        if (ticks == 0) {
            mob.setNoAi(persistent.getBoolean("AshesMemoryStasisWasNoAi"));
            persistent.remove("AshesMemoryStasisTicks");
            persistent.remove("AshesMemoryStasisWasNoAi");
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // EntityJoinLevelEvent fires for new spawns and for entities loaded from disk, so these
        // gates also apply when chunks reload.
        if (event.getLevel().isClientSide()
                || !(event.getLevel() instanceof ServerLevel sl)
                || sl.getServer() == null) {
            return;
        }
        // Once Orrin is defeated, no Orrin entity is allowed into any level again, whether freshly
        // spawned or loaded from a saved chunk.
        if (event.getEntity() instanceof OrrinNpc
                && CampaignSavedData.get(sl.getServer()).isOrrinDefeated()) {
            event.setCanceled(true);
            return;
        }
        // A Cinder joining the level is unmasked and put into battle unless it is allied,
        // surrendered or flagged for a cutscene; those are left as they are.
        if (event.getEntity() instanceof CinderBossEntity cinder) {
            if (cinder.isAllied()
                    || cinder.isSurrendered()
                    || cinder.getPersistentData().getBoolean("AshesScriptedCutscene")
                    || cinder.getPersistentData().getBoolean("AshesFrozenForCutscene")) {
                return;
            }
            cinder.setMasked(false);
            cinder.engageBattle();
            return;
        }
        if (event.getEntity() instanceof AshboundDreadknightEntity knight) {
            // Command spawns, bypass-flagged Dreadknights and overworld-ambush Dreadknights skip
            // the gate.
            if (knight.getSpawnType() == net.minecraft.world.entity.MobSpawnType.COMMAND
                    || knight.getPersistentData().getBoolean("AshesBypassSpawnGate")
                    || knight.getPersistentData().getBoolean("AshesOverworldAmbush")) {
                return;
            }
            // The stream takes the first player in the level's list who is within 128 blocks,
            // which is not necessarily the closest one. With nobody in range, the spawn is
            // allowed.
            net.minecraft.server.level.ServerPlayer nearest = sl.players().stream()
                    .filter(p -> p.distanceToSqr(knight) <= 128 * 128d)
                    .findFirst()
                    .orElse(null);
            if (nearest != null) {
                PlayerCampaignData d = CampaignSavedData.get(sl.getServer())
                        .getOrCreatePlayerData(nearest.getUUID());
                // The Dreadknight is refused while that player is reading story, is in dialogue,
                // or has not unlocked Dreadknight progression.
                if (d.isReadingStory()
                        || DialogueRegistry.isPlayerInDialogue(nearest)
                        || !AshboundDreadknightEntity.isProgressionUnlocked(d)) {
                    event.setCanceled(true);
                }
            }
            return;
        }
        // Entities other than Orrin, Cinder, Dreadknights and Ashbound soldiers pass through this
        // handler untouched.
        if (!(event.getEntity() instanceof AshboundSoldierEntity soldier)) {
            return;
        }
        // Scripted ambush soldiers, command spawns and bypass-flagged soldiers are let through.
        if (soldier.isScriptedAmbush()) {
            return;
        }
        if (soldier.getSpawnType() == net.minecraft.world.entity.MobSpawnType.COMMAND
                || soldier.getPersistentData().getBoolean("AshesBypassSpawnGate")) {
            return;
        }
        // Watchtower garrison soldiers skip the progression and proximity gate below.
        if (soldier.getPersistentData().getBoolean("AshesWatchtowerGarrison")) {
            return;
        }
        // Unlike the Dreadknight case, this loop finds the closest player who is strictly nearer
        // than 128 blocks (squared 16384).
        net.minecraft.server.level.ServerPlayer nearestPlayer = null;
        double bestDistSq = 128 * 128d;
        for (net.minecraft.server.level.ServerPlayer sp : sl.players()) {
            double dSq = sp.distanceToSqr(soldier);
            if (dSq < bestDistSq) {
                bestDistSq = dSq;
                nearestPlayer = sp;
            }
        }
        // In the isles, a soldier far from everyone is still judged against the first player in
        // the dimension, so the story gate applies island-wide. In other dimensions, no player in
        // range means the spawn is allowed.
        if (nearestPlayer == null && sl.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)
                && !sl.players().isEmpty()) {
            nearestPlayer = sl.players().get(0);
        }
        if (nearestPlayer == null) {
            return;
        }
        PlayerCampaignData data = CampaignSavedData.get(sl.getServer())
                .getOrCreatePlayerData(nearestPlayer.getUUID());
        // Cinder Reach is the band where x lies within 180 of 1000, that is 820 to 1180, in the
        // isles.
        boolean onCinderReach = sl.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)
                && Math.abs(soldier.getX() - 1000) <= 180;
        // The spawn is cancelled while the judged player is reading or in dialogue, during the
        // prologue act, or on Cinder Reach before sera_intro_done or before either tutorial
        // objective. For example, with sera_intro_done and fire_tutorial_done set but not
        // tutorial_fire_dummies, the last clause is false and the soldier may spawn.
        if (data.isReadingStory()
                || DialogueRegistry.isPlayerInDialogue(nearestPlayer)
                || (data.isPrologueStarted() && data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.PROLOGUE)
                || (onCinderReach && (!data.hasObjective("sera_intro_done")
                        || (!data.hasObjective("tutorial_fire_dummies") && !data.hasObjective("fire_tutorial_done"))))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityStruckByLightning(EntityStruckByLightningEvent event) {
        // Only lightning marked AshesSovereignBolt is filtered; ordinary lightning behaves
        // normally. For a marked bolt, players, dropped items, experience orbs and story NPCs are
        // spared, while other entities are struck.
        if (!event.getLightning().getPersistentData().getBoolean("AshesSovereignBolt")) {
            return;
        }
        if (event.getEntity() instanceof Player
                || event.getEntity() instanceof net.minecraft.world.entity.item.ItemEntity
                || event.getEntity() instanceof net.minecraft.world.entity.ExperienceOrb
                || event.getEntity() instanceof AbstractStoryNpc) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent.Post event) {
        // Post phase, server players only; everything below relies on the server being present.
        if (!(event.player instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }

        // Ability effects and armor set bonuses run before any campaign data is loaded, so they
        // still run when the SKY block below throws.
        ElementAbilityHandler.tickPlayerEffects(player);
        tickElementalArmorSetBonuses(player);
        // The try block confines any exception to the SKY orbit effect so the rest of the tick
        // still runs.
        try {
            com.welrato.trusting.data.CampaignSavedData sd = com.welrato.trusting.data.CampaignSavedData.get(player.getServer());
            com.welrato.trusting.data.PlayerCampaignData d =
                    sd.getOrCreatePlayerData(player.getUUID());
            if (d.getActiveElement() == com.welrato.trusting.data.ElementType.SKY) {
                // Spirit particles orbit behind the player while SKY is active,
                // on the ground as well as in flight.
                if (!player.isSpectator()) {
                    // Every 2 ticks to keep the ambient effect cheap.
                    if (player.tickCount % 2 == 0
                            && player.level() instanceof ServerLevel sl) {
                        // phase grows 0.25 radians per tick and is sampled every second tick, so
                        // the orbit advances 0.5 radians per emission and completes a circle about
                        // every 25 ticks.
                        double phase = player.tickCount * 0.25D;
                        double r = 0.6D;
                        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
                        // The orbit centre sits 0.6 blocks behind the horizontal look direction.
                        // When the player looks straight up or down, x and z are zero and
                        // Vec3.normalize returns the zero vector, so the orbit centres on the
                        // player.
                        net.minecraft.world.phys.Vec3 behind = new net.minecraft.world.phys.Vec3(
                                -look.x, 0, -look.z).normalize().scale(0.6);
                        // 4 points orbiting like a translucent spirit holding its shape
                        double[] xs = {0.15, -0.15, 0.0, 0.0};
                        for (int i = 0; i < 4; i++) {
                            // Four points are spaced a quarter turn apart on a 0.6-block circle.
                            // xs nudges them sideways by at most 0.015 blocks, and py bobs ±0.05
                            // around 1.25 above the feet.
                            double ang = phase + (2 * Math.PI * i / 4.0);
                            double px = player.getX() + behind.x + Math.cos(ang) * r + xs[i % xs.length] * 0.1;
                            double pz = player.getZ() + behind.z + Math.sin(ang) * r;
                            double py = player.getY() + 1.25 + Math.sin(phase + i) * 0.05;
                            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                                    px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        // Burning is cleared for every player each tick, whatever their element.
        if (player.getRemainingFireTicks() > 0) {
            player.clearFire();
        }
        // syncFireMasteryFlight runs twice. The first call grants or revokes mayfly before the
        // thruster reads flight state. The second broadcasts any landing the thruster forced this
        // tick and picks its next phase before tickFireFlightLanding acts on it.
        syncFireMasteryFlight(player, data, false);
        tickFireThruster(player, data);
        tickFireSonicBoom(player, data);
        syncFireMasteryFlight(player, data, false);
        tickFireFlightLanding(player);

        // Descent flames appear every second tick from both feet and hands. forward is the yaw
        // direction, so yaw 0 gives (0, 0, 1), and right is forward turned a quarter, (-z, 0, x).
        // The jet vector is passed into the particle spread arguments.
        if (getFireFlightPhase(player).emitsDescentFlames() && player.tickCount % 2 == 0
                && player.level() instanceof ServerLevel descentLevel) {
            Vec3 forward = new Vec3(-Math.sin(Math.toRadians(player.getYRot())), 0,
                    Math.cos(Math.toRadians(player.getYRot()))).normalize();
            Vec3 right = new Vec3(-forward.z, 0, forward.x);
            for (int side : new int[] {-1, 1}) {
                Vec3 foot = player.position().add(right.scale(side * 0.14)).add(0, 0.08, 0)
                        .subtract(forward.scale(0.16));
                Vec3 hand = player.position().add(right.scale(side * 0.38)).add(0, 1.15, 0)
                        .add(forward.scale(0.18));
                Vec3 jet = forward.scale(-0.2).add(0, -0.18, 0);
                descentLevel.sendParticles(ParticleTypes.SMALL_FLAME, foot.x, foot.y, foot.z, 1,
                        jet.x, jet.y, jet.z, 0.01);
                descentLevel.sendParticles(ParticleTypes.SMALL_FLAME, hand.x, hand.y, hand.z, 1,
                        jet.x, jet.y, jet.z, 0.01);
            }
        }

        if (data.getActiveElement() == com.welrato.trusting.data.ElementType.FIRE
                && player.getRemainingFireTicks() > 0) {
            player.clearFire();
        }
        // Campaign cooldowns and the reading-story timeout count down once per tick in every
        // dimension.
        data.tickCooldowns();
        data.tickReadingStoryTimeout();

        boolean inFloatingIsles = player.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY);
        if (inFloatingIsles) {
            // Once a second, the closest isle within 140 blocks becomes the last visited isle;
            // between islands the previous value is kept.
            if (player.tickCount % 20 == 0) {
                FloatingIslesDimension.IsleId within = FloatingIslesDimension.findClosestIsleWithin(
                        player.getX(), player.getZ(), 140.0D);
                if (within != null) {
                    data.setLastVisitedIsle(within.getId());
                }
            }
            // Every 10 ticks within 48 blocks of the hearth, the cave is re-carved if the entry
            // block, the block above it, the block south of it or (4, 95, -6) is no longer air.
            if (player.tickCount % 10 == 0
                    && player.distanceToSqr(0, 100, 0) <= 48 * 48d
                    && player.level() instanceof ServerLevel sl
                    && (!sl.getBlockState(IslandBuilder.HEARTH_CAVE_ENTRY).isAir()
                    || !sl.getBlockState(IslandBuilder.HEARTH_CAVE_ENTRY.above()).isAir()
                    || !sl.getBlockState(IslandBuilder.HEARTH_CAVE_ENTRY.south()).isAir()
                    || !sl.getBlockState(new net.minecraft.core.BlockPos(4, 95, -6)).isAir())) {
                IslandBuilder.carveHearthCaveAndStairs(sl);
            }
            // These ticks run only in the isles; every other dimension, not just the overworld,
            // gets the ambush tick instead.
            PrologueSequenceManager.tickPlayerEffects(player);
            FloatingIslesDimension.enforceGroundedPerimeter(player);
            tickIslandPatrolSpawns(player);
            tickOrrinProximityAndHearthAsh(player, data);
        } else {
            OverworldAmbushManager.tickOverworldAmbush(player, data);
        }
        // Pending ending dialogue and post-credits timers run in any dimension; the sky checks
        // inside stay isles-only.
        EndingSequenceManager.tickPlayerEffects(player);

        // Every 5 ticks, a quarter second, focus regenerates. The per-second config rate times
        // 0.25, doubled near a shrine aura, is added to the buffer, and its whole part is paid
        // out. For example, at 1.0 per second the buffer goes 0.25, 0.5, 0.75, 1.0 and pays one
        // focus on the fourth step; at full focus the buffer is dropped so nothing banks up.
        if (player.tickCount % 5 == 0) {
            if (data.getFocus() < PlayerCampaignData.MAX_FOCUS) {
                double perFiveTicks = AshesCommonConfig.FOCUS_REGEN_PER_SECOND.get() * 0.25D;
                if (hasDoubleFocusAura(player)) perFiveTicks *= 2.0;
                double buf = FOCUS_REGEN_BUFFER.getOrDefault(player.getUUID(), 0.0) + perFiveTicks;
                int wholeFocus = (int) buf;
                if (wholeFocus > 0) {
                    buf -= wholeFocus;
                    data.regenerateFocus(wholeFocus);
                }
                FOCUS_REGEN_BUFFER.put(player.getUUID(), buf);
            } else {
                FOCUS_REGEN_BUFFER.remove(player.getUUID());
            }
            // Dirty campaign data is pushed to the client at this 5-tick step whether or not focus
            // changed.
            savedData.syncIfDirty(player);
        }

        // The ash trail needs movement: either walked distance changed this tick or horizontal
        // speed squared exceeds 0.002, about 0.045 blocks per tick.
        if (data.isAshTrailEnabled() && player.tickCount % 2 == 0
                && ((player.walkDist != player.walkDistO)
                || player.getDeltaMovement().horizontalDistanceSqr() > 0.002D)
                && player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 0.1D, player.getZ(),
                    2, 0.16D, 0.04D, 0.16D, 0.01D);
            serverLevel.sendParticles(ParticleTypes.ASH, player.getX(), player.getY() + 0.12D, player.getZ(),
                    2, 0.2D, 0.05D, 0.2D, 0.01D);
        }

        // Jet particles for fire-mastery flight appear every second tick in survival or adventure
        // only, so creative flight shows none.
        if (data.hasMastery(ElementType.FIRE)
                && player.getAbilities().flying
                && !player.isCreative()
                && !player.isSpectator()
                && player.tickCount % 2 == 0
                && player.level() instanceof ServerLevel flightLevel) {
            Vec3 forward = new Vec3(-Math.sin(Math.toRadians(player.getYRot())), 0,
                    Math.cos(Math.toRadians(player.getYRot()))).normalize();
            Vec3 right = new Vec3(-forward.z, 0, forward.x);
            Vec3 travel = player.getDeltaMovement();
            double speed = travel.horizontalDistance();
            // Reads the speed from the previous emission, defaulting to the current one, and
            // stores the current speed for next time.
            double previousFlightSpeed = FIRE_FLIGHT_SPEEDS.getOrDefault(player.getUUID(), speed);
            FIRE_FLIGHT_SPEEDS.put(player.getUUID(), speed);
            if (previousFlightSpeed > 0.55D && previousFlightSpeed - speed > 0.18D
                    && player.tickCount % 3 == 0) {
            }

            // speedBlend maps horizontal speed from 0.05 to 0.70 blocks per tick onto 0 to 1 and
            // drives the whole pose. For example, 0.375 gives 0.5, which puts the pitch at 42.5
            // degrees between the 10 and 75 degree ends.
            float speedBlend = Mth.clamp((float) ((speed - 0.05D) / 0.65D), 0f, 1f);
            float pitch = (float) Math.toRadians(Mth.lerp(speedBlend, 10f, 75f));
            float lateral = (float) travel.dot(right);
            // Bank combines 0.7 of this tick's yaw change with 18 times the sideways velocity,
            // clamped to ±18 degrees. Turning 10 degrees per tick with no sideways drift gives 7
            // degrees.
            float bank = (float) Math.toRadians(Mth.clamp(
                    Mth.wrapDegrees(player.getYRot() - player.yRotO) * 0.7f + lateral * 18f,
                    -18f, 18f));
            // The bob swings ±0.13 blocks at rest and half that at full speed, with a period of
            // about 74 ticks. The torso sits one block above the feet plus the bob.
            double bob = Math.sin(player.tickCount * 0.085D) * 0.13D * (1.0D - 0.5D * speedBlend);
            Vec3 torso = player.position().add(0, 1.0D + bob, 0);

            for (int side : new int[] {-1, 1}) {
                // Each side gets a foot at local (±0.14, -1.06, 0.08) and a hand whose offset
                // lerps from (0.48, 0.12, -0.24) to (0.62, -0.02, 0.34) as speed rises. Positive
                // local Z maps behind the player, so the hands move from slightly ahead to
                // trailing. All offsets share the body's pitch and bank.
                Vec3 foot = rotateFlightOffset(torso, right, forward,
                        side * 0.14D, -1.06D, 0.08D, pitch, bank);
                double handX = side * Mth.lerp(speedBlend, 0.48f, 0.62f);
                double handY = Mth.lerp(speedBlend, 0.12f, -0.02f);
                double handZ = Mth.lerp(speedBlend, -0.24f, 0.34f);
                Vec3 hand = rotateFlightOffset(torso, right, forward, handX, handY, handZ, pitch, bank);
                // Jet directions are local vectors too. The foot jet (0, -0.24, 0.95) points
                // mostly backward and a little down, and the palm jet's downward part shrinks from
                // -0.72 to -0.08 with speed.
                Vec3 footJet = rotateFlightDirection(right, forward, 0, -0.24D, 0.95D, pitch, bank);
                double palmLocalY = Mth.lerp(speedBlend, -0.72f, -0.08f);
                Vec3 handJet = rotateFlightDirection(right, forward,
                        side * 0.12D, palmLocalY, 1.0D, pitch, bank);

                spawnFlightJet(flightLevel, foot, footJet, 1);
                spawnFlightJet(flightLevel, hand, handJet, 1);
            }
            // Above 0.70 speed, a quiet blaze sound plays every 30 ticks; 30 is even, so the
            // every-second-tick gate above never hides it.
            if (speed > 0.70D && player.tickCount % 30 == 0) {
                flightLevel.playSound(null, player.blockPosition(), SoundEvents.BLAZE_AMBIENT,
                        SoundSource.PLAYERS, 0.18f, 1.7f);
            }
        }

        // The cracked lantern counts in either hand.
        boolean holdingLantern = player.getOffhandItem().is(ModItems.CRACKED_LANTERN.get())
                || player.getMainHandItem().is(ModItems.CRACKED_LANTERN.get());
        if (holdingLantern && player.level() instanceof ServerLevel sl) {
            if (player.tickCount % 6 == 0) {
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        player.getX(), player.getY() + 1.0, player.getZ(), 1, 0.25, 0.2, 0.25, 0.01);
            }
            // Ending A (Lantern Relit) - periodic regeneration
            boolean isEndingARelit = data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.ENDED_LANTERN_RELIT
                    || (data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.EPILOGUE
                    && "ending_a".equals(data.getStoryChoice("ending_route")));
            // REGENERATION lasts 60 ticks and is reapplied every 40, so it stays on without gaps
            // while the lantern is held after ending A. It is ambient and shows no particles.
            if (isEndingARelit && player.tickCount % 40 == 0) {
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.REGENERATION, 60, 0, true, false));
            }
        }

        // Dropping below y 45 in the isles returns the player to the checkpoint. This runs after
        // the rest of the tick, which therefore used the pre-teleport position.
        if (inFloatingIsles && player.getY() < 45.0D) {
            FloatingIslesDimension.respawnAtCurrentIsleCheckpoint(player);
        }
    }

    /**
     * With a particle count above zero, sendParticles treats the three direction values as random
     * spread and 0.015 as speed, so direction shapes how the jet scatters rather than setting an
     * exact velocity.
     */
    private static void spawnFlightJet(ServerLevel level, Vec3 position, Vec3 direction, int density) {
        level.sendParticles(ParticleTypes.SMALL_FLAME,
                position.x, position.y, position.z, density,
                direction.x, direction.y, direction.z, 0.015D);
    }

    /**
     * Local axes are X to the player's right, Y up and Z backward. The point is rolled by bank in
     * the X-Y plane, then pitched in the Y-Z plane, then mapped onto world space with forward
     * scaled by -rotatedZ. For example, the foot (0.14, -1.06, 0.08) at zero pitch and bank lands
     * 0.14 right, 1.06 down and 0.08 behind the torso. At 75 degrees of pitch it ends about 0.2
     * down and 1.04 behind, trailing the body.
     */
    private static Vec3 rotateFlightOffset(Vec3 origin, Vec3 right, Vec3 forward,
                                           double localX, double localY, double localZ,
                                           double pitch, double bank) {
        double x = localX * Math.cos(bank) - localY * Math.sin(bank);
        double y = localX * Math.sin(bank) + localY * Math.cos(bank);
        double rotatedY = y * Math.cos(pitch) + localZ * Math.sin(pitch);
        double rotatedZ = -y * Math.sin(pitch) + localZ * Math.cos(pitch);
        return origin.add(right.scale(x)).add(0, rotatedY, 0).add(forward.scale(-rotatedZ));
    }

    /**
     * Applies the same rotation without an origin and normalizes the result into a unit direction.
     * forward and right are horizontal, so pitch only tilts within the vertical plane through the
     * facing direction.
     */
    private static Vec3 rotateFlightDirection(Vec3 right, Vec3 forward,
                                              double localX, double localY, double localZ,
                                              double pitch, double bank) {
        double x = localX * Math.cos(bank) - localY * Math.sin(bank);
        double y = localX * Math.sin(bank) + localY * Math.cos(bank);
        double rotatedY = y * Math.cos(pitch) + localZ * Math.sin(pitch);
        double rotatedZ = -y * Math.sin(pitch) + localZ * Math.cos(pitch);
        return right.scale(x).add(0, rotatedY, 0).add(forward.scale(-rotatedZ)).normalize();
    }

    /**
     * Stores the boost flag in persistent NBT, where it stays set until this is called with false;
     * tickFireThruster reads it every tick.
     */
    public static void setFlightBoost(ServerPlayer player, boolean boosting) {
        player.getPersistentData().putBoolean(FIRE_FLIGHT_BOOST_TAG, boosting);
    }

    /**
     * Keeps mayfly in line with fire mastery and broadcasts the active-flight flag and phase.
     * Login, dimension change and respawn pass forceSync true to resend everything and reset the
     * phase. The per-tick calls pass false and act only on changes.
     */
    private static void syncFireMasteryFlight(ServerPlayer player, PlayerCampaignData data,
                                              boolean forceSync) {
        net.minecraft.world.entity.player.Abilities abilities = player.getAbilities();
        // Spectators have flying and mayfly cleared and both fire-flight tags removed, then return
        // before any broadcast.
        if (player.isSpectator()) {
            if (abilities.flying || abilities.mayfly) {
                abilities.flying = false;
                abilities.mayfly = false;
                player.onUpdateAbilities();
            }
            player.getPersistentData().remove(FIRE_MASTERY_FLIGHT_TAG);
            player.getPersistentData().remove(FIRE_MASTERY_FLIGHT_ACTIVE_TAG);
            return;
        }

        boolean masteredFire = data.hasMastery(ElementType.FIRE);
        boolean previouslyGranted = player.getPersistentData().getBoolean(FIRE_MASTERY_FLIGHT_TAG);
        // Mayfly is granted, and the grant tag set, only when flight was not already allowed. If
        // another source already allowed flight, the tag stays unset, so losing mastery later
        // leaves that flight alone. Creative players are skipped by both branches and keep their
        // tag unchanged.
        if (masteredFire && !player.isCreative() && !player.isSpectator()) {
            if (!abilities.mayfly) {
                abilities.mayfly = true;
                player.onUpdateAbilities();
                player.getPersistentData().putBoolean(FIRE_MASTERY_FLIGHT_TAG, true);
            } else if (previouslyGranted) {
                abilities.mayfly = true;
            }
        } else if (!masteredFire && previouslyGranted && !player.isCreative()
                && !player.isSpectator()) {
            abilities.flying = false;
            abilities.mayfly = false;
            player.onUpdateAbilities();
            player.getPersistentData().remove(FIRE_MASTERY_FLIGHT_TAG);
        }

        // Active means fire mastery, currently flying, and neither creative nor spectator.
        boolean active = masteredFire && abilities.flying
                && !player.isCreative() && !player.isSpectator();
        boolean hadState = player.getPersistentData().contains(FIRE_MASTERY_FLIGHT_ACTIVE_TAG);
        boolean previousActive = player.getPersistentData()
                .getBoolean(FIRE_MASTERY_FLIGHT_ACTIVE_TAG);
        // Outside a forced sync, a broadcast happens only on the first call for this player or
        // when the active flag flips, so steady ticks send nothing.
        if (forceSync || !hadState || active != previousActive) {
            player.getPersistentData().putBoolean(FIRE_MASTERY_FLIGHT_ACTIVE_TAG, active);
            ModNetwork.syncFireFlightToTrackingPlayers(player, active);
            // On a change from active to inactive that is not forced, the phase becomes IDLE when
            // the player is riding, in water or lava, or less than 10 blocks above ground, and
            // SUPERHERO_DESCENT otherwise. For example, stopping 25 blocks up starts a descent,
            // while stopping 6 blocks up just idles. A forced sync that is not active resets to
            // IDLE.
            if (active) {
                setFireFlightPhase(player, FireFlightPhase.FLIGHT);
            } else if (!forceSync && hadState && previousActive) {
                double groundDistance = fireFlightGroundDistance(player);
                FireFlightPhase next = player.isCreative() || player.isSpectator()
                        || player.isPassenger()
                        || player.isInWaterOrBubble() || player.isInLava()
                        || groundDistance < 10.0D
                        ? FireFlightPhase.IDLE
                        : FireFlightPhase.SUPERHERO_DESCENT;
                setFireFlightPhase(player, next);
            } else if (forceSync) {
                setFireFlightPhase(player, FireFlightPhase.IDLE);
            }
            // The takeoff burst fires only on a real inactive-to-active flip: 0.72 upward
            // velocity, hurtMarked so clients apply it, a fire charge sound, and 16 flames every
            // 22.5 degrees on a 0.65-block ring.
            if (!forceSync && hadState && !previousActive && active
                    && player.level() instanceof ServerLevel level) {
                player.setDeltaMovement(player.getDeltaMovement().add(0, 0.72D, 0));
                player.hurtMarked = true;
                level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
                        SoundSource.PLAYERS, 0.8f, 1.2f);
                for (int i = 0; i < 16; i++) {
                    double angle = Math.PI * 2.0D * i / 16.0D;
                    level.sendParticles(ParticleTypes.SMALL_FLAME,
                            player.getX() + Math.cos(angle) * 0.65D, player.getY() + 0.08D,
                            player.getZ() + Math.sin(angle) * 0.65D, 1,
                            Math.cos(angle) * 0.05D, 0.04D, Math.sin(angle) * 0.05D, 0.01D);
                }
            }
        }
    }

    /**
     * A missing tag reads as 0 and is mapped through fromId.
     */
    private static FireFlightPhase getFireFlightPhase(ServerPlayer player) {
        return FireFlightPhase.fromId(player.getPersistentData().getInt(FIRE_FLIGHT_PHASE_TAG));
    }

    /**
     * The saved value is the enum ordinal, so FireFlightPhase declaration order defines the stored
     * numbers. Every call broadcasts to trackers, and entering SUPERHERO_LANDING restarts the
     * 20-tick landing countdown.
     */
    private static void setFireFlightPhase(ServerPlayer player, FireFlightPhase phase) {
        player.getPersistentData().putInt(FIRE_FLIGHT_PHASE_TAG, phase.ordinal());
        if (phase == FireFlightPhase.SUPERHERO_LANDING) {
            player.getPersistentData().putInt(FIRE_FLIGHT_LANDING_TICKS_TAG, 20);
        }
        ModNetwork.syncFireFlightToTrackingPlayers(player, phase == FireFlightPhase.FLIGHT, phase);
    }

    /**
     * Advances the thruster gauge and lockout each tick and force-lands a fire flyer whose gauge
     * is empty; the gauge arithmetic itself is done by AerialAbilityMath.nextThruster.
     */
    private static void tickFireThruster(ServerPlayer player, PlayerCampaignData data) {
        net.minecraft.nbt.CompoundTag persistent = player.getPersistentData();
        float gauge = persistent.contains(FIRE_THRUSTER_TAG) ? persistent.getFloat(FIRE_THRUSTER_TAG) : 100f;
        int cooldown = Math.max(0, persistent.getInt(FIRE_THRUSTER_COOLDOWN_TAG));
        // The cooldown is decremented before use, so the 40 stored on the tick the gauge emptied
        // reads as 39 on the next tick.
        if (cooldown > 0) cooldown--;
        boolean mastered = data.hasMastery(ElementType.FIRE);
        boolean creative = player.isCreative() || player.isSpectator();
        boolean active = mastered && player.getAbilities().flying && !creative;
        boolean airUnlocked = data.hasElement(ElementType.AIR);
        // While the lockout runs, survival flight is switched off every tick, so the player cannot
        // take off again until it reaches 0.
        if (cooldown > 0 && player.getAbilities().flying && !creative) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            active = false;
        }
        boolean boosting = player.getPersistentData().getBoolean(FIRE_FLIGHT_BOOST_TAG) || player.isSprinting();
        // Emptiness is judged on the gauge before this tick's update and only while actively
        // flying. An empty gauge then starts a 40-tick lockout and stops flight.
        boolean wasEmpty = gauge <= 0f && active;
        gauge = com.welrato.trusting.element.AerialAbilityMath.nextThruster(
                gauge, active, boosting, airUnlocked, cooldown);
        if (wasEmpty) {
            cooldown = 40;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        persistent.putFloat(FIRE_THRUSTER_TAG, gauge);
        persistent.putInt(FIRE_THRUSTER_COOLDOWN_TAG, cooldown);
        int sentGauge = persistent.getInt(FIRE_THRUSTER_SENT_TAG);
        // A packet goes out when the whole-number gauge changes (99.7 truncates to 99), on the
        // tick the lockout starts at 40, and on every fifth lockout tick (35, 30, down to 5). The
        // client thus follows the countdown without a packet every tick.
        if ((int) gauge != sentGauge || cooldown == 40 || (cooldown > 0 && cooldown % 5 == 0)) {
            persistent.putInt(FIRE_THRUSTER_SENT_TAG, (int) gauge);
            ModNetwork.syncFlightThruster(player, gauge, cooldown);
        }
    }

    /**
     * Called every player tick, so the sonic cooldown moves by whatever nextSonicCooldownTicks
     * returns for an unused tick.
     */
    private static void tickFireSonicBoom(ServerPlayer player, PlayerCampaignData data) {
        // Count down the sonic cooldown and clear the boost ticks.
        net.minecraft.nbt.CompoundTag persistent = player.getPersistentData();
        int cooldown = com.welrato.trusting.element.AerialAbilityMath.nextSonicCooldownTicks(
                persistent.getInt(FIRE_SONIC_COOLDOWN_TAG), false);
        persistent.putInt(FIRE_SONIC_COOLDOWN_TAG, cooldown);
        persistent.putInt(FIRE_SONIC_BOOST_TICKS_TAG, 0);
    }

    /**
     * Needs no remaining cooldown, non-creative flight and fire mastery. It plays effects, sets
     * the cooldown and tells the tracking clients; it applies no movement or damage.
     */
    public static void performSonicBoom(ServerPlayer player) {
        if (player.getServer() == null) return;
        net.minecraft.nbt.CompoundTag persistent = player.getPersistentData();
        // A negative stored cooldown is clamped to 0, and flight here counts only in survival or
        // adventure.
        int cooldown = Math.max(0, persistent.getInt(FIRE_SONIC_COOLDOWN_TAG));
        boolean flying = player.getAbilities().flying && !player.isCreative() && !player.isSpectator();
        if (cooldown > 0 || !flying) return;
        // The campaign record is loaded only after the cheaper NBT and flight checks pass.
        PlayerCampaignData data = com.welrato.trusting.data.CampaignSavedData.get(player.getServer())
                .getOrCreatePlayerData(player.getUUID());
        if (!data.hasMastery(ElementType.FIRE)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        Vec3 forward = new Vec3(-Math.sin(Math.toRadians(player.getYRot())), 0,
                Math.cos(Math.toRadians(player.getYRot()))).normalize();
        Vec3 center = player.position().add(0, player.getBbHeight() * 0.5D, 0);
        // Draws three rings of 24 particles, one every 15 degrees, with radii 1.2, 1.9 and 2.6,
        // set 0.8, 1.1 and 1.4 blocks behind the body centre. Each ring lies in the plane of up
        // and the player's sideways axis. Every third particle is a flame (8 per ring) and the
        // rest are clouds, all drifting backward.
        for (int ring = 0; ring < 3; ring++) {
            double radius = 1.2D + ring * 0.7D;
            for (int i = 0; i < 24; i++) {
                double angle = Math.PI * 2.0D * i / 24.0D;
                double side = Math.cos(angle) * radius;
                double vertical = Math.sin(angle) * radius;
                level.sendParticles(i % 3 == 0 ? ParticleTypes.FLAME : ParticleTypes.CLOUD,
                        center.x - forward.x * (0.8D + ring * 0.3D) - forward.z * side,
                        center.y + vertical,
                        center.z - forward.z * (0.8D + ring * 0.3D) + forward.x * side,
                        1, -forward.x * 0.25D, 0.02D, -forward.z * 0.25D, 0.02D);
            }
        }
        // Twelve clouds with side offsets from -0.88 to 0.88 in steps of 0.16 form a slanted
        // streak whose points sit further back the further they are from the centre line.
        for (int i = 0; i < 12; i++) {
            double side = (i - 5.5D) * 0.16D;
            level.sendParticles(ParticleTypes.CLOUD,
                    center.x - forward.x * (1.0D + Math.abs(side)) - forward.z * side,
                    center.y + side,
                    center.z - forward.z * (1.0D + Math.abs(side)) + forward.x * side,
                    1, -forward.x * 0.5D, 0, -forward.z * 0.5D, 0.03D);
        }
        // Ten sonic boom particles sit on a 0.9-block circle in the world X-Y plane. z stays at
        // the centre, so this circle does not turn with the player's facing.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0D * i / 10.0D;
            level.sendParticles(ParticleTypes.SONIC_BOOM,
                    center.x + Math.cos(angle) * 0.9D,
                    center.y + Math.sin(angle) * 0.9D,
                    center.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 2.0f, 0.72f);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.05f, 0.42f);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 0.85f, 0.78f);
        // cooldown is 0 at this point, so the new value is nextSonicCooldownTicks(0, true).
        persistent.putInt(FIRE_SONIC_COOLDOWN_TAG,
                com.welrato.trusting.element.AerialAbilityMath.nextSonicCooldownTicks(cooldown, true));
        // The packet goes to the player and to everyone tracking them.
        ModNetwork.CHANNEL.send(new com.welrato.trusting.network.S2CFlightSonicBoomPacket(),
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(player));
    }

    /**
     * Scans 65 blocks, from the feet down 64, for the first solid, fluid-free block with a sturdy
     * top. It returns the gap from that block's top face to the player's feet, floored at 0; for
     * example, feet at y 80.0 over a block at y 70 give 80 - 70 - 1 = 9. With nothing found it
     * returns 64, which counts as high ground against the 10-block threshold.
     */
    private static double fireFlightGroundDistance(ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        for (int depth = 0; depth <= 64; depth++) {
            BlockPos check = feet.below(depth);
            BlockState state = player.level().getBlockState(check);
            if (!state.isAir() && state.getFluidState().isEmpty()
                    && state.isFaceSturdy(player.level(), check, Direction.UP)) {
                return Math.max(0.0D, player.getY() - check.getY() - 1.0D);
            }
        }
        return 64.0D;
    }

    /**
     * Drives the two landing phases set by syncFireMasteryFlight; other phases are left unchanged.
     */
    private static void tickFireFlightLanding(ServerPlayer player) {
        FireFlightPhase phase = getFireFlightPhase(player);
        if (phase == FireFlightPhase.SUPERHERO_DESCENT) {
            // Flying again during the descent returns the phase to FLIGHT.
            if (player.getAbilities().flying && player.getAbilities().mayfly
                    && !player.isCreative() && !player.isSpectator()) {
                setFireFlightPhase(player, FireFlightPhase.FLIGHT);
                return;
            }
            if (player.isCreative() || player.isSpectator()
                    || player.isPassenger()
                    || player.isInWaterOrBubble() || player.isInLava()) {
                setFireFlightPhase(player, FireFlightPhase.IDLE);
                return;
            }

            // Fall distance is reset on every descent tick, and onLivingFall also cancels falls in
            // this phase, which keeps the descent from building fall damage.
            player.resetFallDistance();
            if (player.onGround()) {
                // Touching ground grants 60 ticks of ambient fire resistance with an icon but no
                // particles, plays the landing burst and starts the 20-tick landing pose.
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE,
                        60, 0, true, false, true));
                triggerFireFlightLanding(player);
                setFireFlightPhase(player, FireFlightPhase.SUPERHERO_LANDING);
            }
        } else if (phase == FireFlightPhase.SUPERHERO_LANDING) {
            player.resetFallDistance();
            // The stored countdown is clamped at 0. The pose ends when it reaches 0, or from the
            // seventh landing tick (13 or below) as soon as the player sprints, rises faster than
            // 0.15 per tick or flies.
            int ticks = player.getPersistentData().getInt(FIRE_FLIGHT_LANDING_TICKS_TAG) - 1;
            player.getPersistentData().putInt(FIRE_FLIGHT_LANDING_TICKS_TAG, Math.max(0, ticks));
            if (ticks <= 0 || ticks <= 13 && (player.isSprinting()
                    || player.getDeltaMovement().y > 0.15D
                    || player.getAbilities().flying)) {
                setFireFlightPhase(player, FireFlightPhase.IDLE);
            }
        }
    }

    /**
     * The landing burst uses 24 points every 15 degrees on radii cycling through 0.45, 1.3 and
     * 2.15 blocks by i % 3. Each point gets a flame and every other one gets lava.
     */
    private static void triggerFireFlightLanding(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        BlockPos center = player.blockPosition();
        for (int i = 0; i < 24; i++) {
            double angle = Math.PI * 2.0D * i / 24.0D;
            double radius = 0.45D + (i % 3) * 0.85D;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.FLAME,
                    player.getX() + x, center.getY() + 0.12D, player.getZ() + z,
                    1, x * 0.08D, 0.035D, z * 0.08D, 0.015D);
            if (i % 2 == 0) {
                level.sendParticles(ParticleTypes.LAVA,
                        player.getX() + x, center.getY() + 0.08D, player.getZ() + z,
                        1, x * 0.04D, 0.03D, z * 0.04D, 0.01D);
            }

            // Fire is placed only where the floor block's centre is more than about 1.41 blocks
            // from the player (squared 2) and the floor is sturdy, not story-protected and free of
            // block entities. The target block must also be replaceable, fluid-free and free of
            // block entities, and able to hold fire; flag 3 updates neighbours and clients.
            BlockPos firePos = BlockPos.containing(player.getX() + x, center.getY(), player.getZ() + z);
            BlockPos floor = firePos.below();
            BlockState floorState = level.getBlockState(floor);
            if (floor.distToCenterSqr(player.position()) > 2.0D
                    && floorState.isFaceSturdy(level, floor, Direction.UP)
                    && !floorState.is(ModTags.Blocks.STORY_PROTECTED)
                    && level.getBlockEntity(floor) == null
                    && !level.getBlockState(firePos).hasBlockEntity()
                    && level.getBlockState(firePos).canBeReplaced()
                    && level.getFluidState(firePos).isEmpty()
                    && Blocks.FIRE.defaultBlockState().canSurvive(level, firePos)) {
                level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 3);
            }
        }
        // The dust particles take the block under the landing point.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        level.getBlockState(center.below())),
                player.getX(), center.getY() + 0.12D, player.getZ(),
                18, 1.2D, 0.05D, 1.2D, 0.12D);
        level.playSound(null, center, SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 1.0f, 0.72f);
        level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.45f, 1.55f);
        // Every non-allied Monster within 3.5 blocks of the player's box is pushed 0.48 along the
        // line away from the player plus 0.16 upward, takes 2 damage credited to the player, and
        // burns for 2 seconds.
        for (Monster mob : level.getEntitiesOfClass(Monster.class,
                player.getBoundingBox().inflate(3.5D))) {
            if (mob.isAlliedTo(player)) continue;
            Vec3 push = mob.position().subtract(player.position()).normalize().scale(0.48D).add(0, 0.16D, 0);
            mob.push(push.x, push.y, push.z);
            mob.hurt(player.damageSources().playerAttack(player), 2.0f);
            mob.igniteForSeconds(2.0f);
        }
    }

    /** Double Focus regen if standing within 8 blocks of a lantern waystone or memory shrine. */
    private static boolean hasDoubleFocusAura(ServerPlayer player) {
        // This is called only from the 5-tick focus step while focus is below max. The block scan
        // runs when tickCount is a multiple of 20, so it lines up with every fourth call.
        java.util.UUID id = player.getUUID();
        int cached = SHRINE_AURA_TICKS.getOrDefault(id, 0);
        if (player.tickCount % 20 == 0) {
            boolean found = false;
            net.minecraft.server.level.ServerLevel sl = player.serverLevel();
            net.minecraft.core.BlockPos center = player.blockPosition();
            // The scan samples every second column from -8 to 8 in x and z (81 columns) and each
            // of 8 layers from -3 to 4, up to 648 block reads. The inner break only leaves the y
            // loop; the !found tests end the outer loops.
            for (int dx = -8; dx <= 8 && !found; dx += 2) {
                for (int dz = -8; dz <= 8 && !found; dz += 2) {
                    for (int dy = -3; dy <= 4; dy++) {
                        net.minecraft.core.BlockPos check = center.offset(dx, dy, dz);
                        net.minecraft.world.level.block.state.BlockState state = sl.getBlockState(check);
                        if (state.is(ModBlocks.LANTERN_WAYSTONE.get())
                                || state.is(ModBlocks.MEMORY_SHRINE.get())) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            // The method returns the value read before the decrement. A hit stores 25, the next
            // three calls return true while storing 20, 15 and 10, and the fourth call rescans. If
            // calls stop because focus is full, the stored value stays where it was.
            cached = found ? 25 : 0;
            SHRINE_AURA_TICKS.put(id, cached);
        } else if (cached > 0) {
            SHRINE_AURA_TICKS.put(id, Math.max(0, cached - 5));
        }
        return cached > 0;
    }

    /**
     * During the active prologue, player melee attacks within 65 blocks horizontally of the isles
     * origin are cancelled with an action-bar message. Outside that radius, in other dimensions,
     * or after the prologue, attacks go through.
     */
    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }
        if (!player.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            return;
        }
        if (Math.hypot(player.getX(), player.getZ()) > 65.0D) {
            return;
        }
        PlayerCampaignData data = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID());
        if (data.isPrologueStarted()
                && data.getCurrentAct() == CampaignAct.PROLOGUE
                && !data.isPrologueCompleted()) {
            event.setCanceled(true);
            player.displayClientMessage(Component.translatable("message.ashes.prologue_pacifism"), true);
        }
    }

    /**
     * Alliance friendly fire is checked first, for any victim. For players, fire damage is then
     * cancelled regardless of element, followed by the ember invulnerability check and then the
     * active element's passive immunity.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        if (isCinderAllianceFriendlyFire(event.getEntity(), event.getSource().getEntity(), event.getSource().getDirectEntity())) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getSource().is(DamageTypeTags.IS_FIRE)) {
                player.clearFire();
                event.setCanceled(true);
                return;
            }
            if (ElementAbilityHandler.isEmberInvulnerable(player.getUUID())) {
                event.setCanceled(true);
                return;
            }
            if (player.getServer() != null) {
                PlayerCampaignData data = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID());
                if (hasPassiveElementalImmunity(data, event.getSource())) {
                    if (data.getActiveElement() == ElementType.FIRE
                            && event.getSource().is(DamageTypeTags.IS_FIRE)) {
                        player.clearFire();
                    }
                    event.setCanceled(true);
                }
            }
        }
    }

    /**
     * Applies the same rules as onLivingAttack at the hurt stage, zeroing the amount as well as
     * cancelling.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (isCinderAllianceFriendlyFire(event.getEntity(), event.getSource().getEntity(), event.getSource().getDirectEntity())) {
            event.setAmount(0.0f);
            event.setCanceled(true);
            return;
        }
        // The 1.2 multiplier applies to any marked entity, players included, before the player
        // checks run; 10 damage becomes 12.
        if (event.getEntity().level() instanceof ServerLevel sl
                && ElementalSynergyHandler.isVulnerable(event.getEntity(), sl)) {
            // +20% damage taken while marked vulnerable.
            event.setAmount(event.getAmount() * 1.2f);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getSource().is(DamageTypeTags.IS_FIRE)) {
                player.clearFire();
                event.setAmount(0.0f);
                event.setCanceled(true);
                return;
            }
            if (ElementAbilityHandler.isEmberInvulnerable(player.getUUID())) {
                event.setAmount(0.0f);
                event.setCanceled(true);
                return;
            }
            if (player.getServer() != null) {
                PlayerCampaignData data = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID());
                if (hasPassiveElementalImmunity(data, event.getSource())) {
                    if (data.getActiveElement() == ElementType.FIRE
                            && event.getSource().is(DamageTypeTags.IS_FIRE)) {
                        player.clearFire();
                    }
                    event.setAmount(0.0f);
                    event.setCanceled(true);
                }
            }
        }
    }

    /**
     * A switch expression over an enum must be exhaustive, so adding an ElementType constant
     * breaks compilation here until it gets a case. EARTH and AIR share fall immunity.
     */
    private static boolean hasPassiveElementalImmunity(PlayerCampaignData data, net.minecraft.world.damagesource.DamageSource source) {
        return switch (data.getActiveElement()) {
            case NONE -> false;
            case FIRE -> source.is(DamageTypeTags.IS_FIRE);
            case WATER -> source.is(DamageTypeTags.IS_DROWNING);
            case EARTH, AIR -> source.is(DamageTypeTags.IS_FALL);
            case SKY -> source.is(DamageTypeTags.IS_LIGHTNING);
        };
    }

    /**
     * The attacker is the source entity, or a projectile's owner when the source has none, so
     * arrows and thrown items count as the shooter's.
     */
    private static boolean isCinderAllianceFriendlyFire(Entity victim, Entity sourceEntity, Entity directEntity) {
        Entity attacker = sourceEntity;
        if (attacker == null && directEntity instanceof net.minecraft.world.entity.projectile.Projectile proj) {
            attacker = proj.getOwner();
        }

        // The rules run in order: players cannot hurt an allied Cinder; players standing with
        // Cinder cannot hurt Ashbound soldiers or Dreadknights; Ashbound units that count as crown
        // allies cannot hurt the victim; and an allied Cinder cannot hurt players, Sera, rebel
        // scouts or Dax.
        if (victim instanceof CinderBossEntity cinder && cinder.isAllied() && attacker instanceof Player) {
            return true;
        }

        if ((victim instanceof AshboundSoldierEntity || victim instanceof AshboundDreadknightEntity)
                && attacker instanceof Player player) {
            if (AshboundSoldierEntity.isPlayerStandingWithCinder((net.minecraft.world.entity.Mob) victim, player)) {
                return true;
            }
        }

        if (attacker instanceof AshboundSoldierEntity || attacker instanceof AshboundDreadknightEntity) {
            if (AshboundSoldierEntity.isCrownAllyWithCinder((net.minecraft.world.entity.Mob) attacker, victim)) {
                return true;
            }
        }
        if (attacker instanceof CinderBossEntity allyBoss && allyBoss.isAllied()
                && (victim instanceof Player
                || victim instanceof com.welrato.trusting.entity.npc.SeraNpc
                || victim instanceof com.welrato.trusting.entity.npc.RebelScoutNpc
                || victim instanceof com.welrato.trusting.entity.npc.DaxNpc)) {
            return true;
        }
        return false;
    }

    /**
     * Three checks, in order, each cancel the fall: the SUPERHERO_DESCENT phase, a fall-immune
     * ability (which also consumes the cloud dash landing), then an active SKY element. Only falls
     * that none of them cancel reach the stone armor particles.
     */
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (getFireFlightPhase(player) == FireFlightPhase.SUPERHERO_DESCENT) {
            player.resetFallDistance();
            event.setDistance(0.0F);
            event.setCanceled(true);
            return;
        }
        if (ElementAbilityHandler.isFallImmune(player.getUUID())) {
            ElementAbilityHandler.consumeCloudDashLanding(player.getUUID());
            event.setDistance(0.0F);
            event.setCanceled(true);
            return;
        }
        // Active SKY element: full fall-damage immunity.
        try {
            // Any exception while loading campaign data skips the SKY check and lets the fall
            // continue.
            com.welrato.trusting.data.CampaignSavedData sd = com.welrato.trusting.data.CampaignSavedData.get(player.getServer());
            com.welrato.trusting.data.PlayerCampaignData d =
                    sd.getOrCreatePlayerData(player.getUUID());
            if (d.getActiveElement() == com.welrato.trusting.data.ElementType.SKY && !player.isSpectator()) {
                player.resetFallDistance();
                event.setDistance(0.0F);
                event.setCanceled(true);
                return;
            }
        } catch (Exception ignored) {}
        // Stone armor only adds cobblestone particles on falls of 2 blocks or more; the damage is
        // not changed here.
        if (event.getDistance() >= 2.0F && hasStoneArmor(player)
                && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()),
                    player.getX(), player.getY() + 0.1D, player.getZ(),
                    14, 0.45D, 0.08D, 0.45D, 0.08D);
        }
    }

    /**
     * One stone armor piece in any of the four armor slots is enough.
     */
    private static boolean hasStoneArmor(ServerPlayer player) {
        for (var slot : new net.minecraft.world.entity.EquipmentSlot[] {
                net.minecraft.world.entity.EquipmentSlot.HEAD,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS,
                net.minecraft.world.entity.EquipmentSlot.FEET}) {
            if (player.getItemBySlot(slot).getItem() instanceof com.welrato.trusting.item.StoneArmorItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once a second, worn elemental gear pieces are counted per set and 80-tick effects are
     * reapplied. The 60-tick overlap with the 20-tick interval keeps them from lapsing while worn.
     */
    private static void tickElementalArmorSetBonuses(ServerPlayer player) {
        if (player.tickCount % 20 != 0) return;
        int cinder = 0;
        int tide = 0;
        int gale = 0;
        int regalia = 0;
        for (var slot : new net.minecraft.world.entity.EquipmentSlot[] {
                net.minecraft.world.entity.EquipmentSlot.HEAD,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS,
                net.minecraft.world.entity.EquipmentSlot.FEET}) {
            if (player.getItemBySlot(slot).getItem()
                    instanceof ElementalGearArmorItem gear) {
                switch (gear.getGearSet()) {
                    case CINDERFORGED -> cinder++;
                    case TIDEWEAVE -> tide++;
                    case GALECLOTH -> gale++;
                    case AWAKENED_REGALIA -> regalia++;
                    default -> {}
                }
            }
        }
        if (cinder >= 2 || regalia >= 2) {
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 80, 0, true, false));
        }
        if (tide >= 2) {
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 80, 0, true, false));
            if (player.isInWaterOrRain()) {
                player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 60, 0, true, false));
            }
        }
        if (gale >= 2 || regalia >= 4) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, gale >= 4 ? 1 : 0, true, false));
            if (gale >= 4) {
                player.addEffect(new MobEffectInstance(MobEffects.JUMP, 80, 0, true, false));
            }
        }
        if (regalia >= 2) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 80, regalia >= 4 ? 1 : 0, true, false));
        }
    }

    /**
     * Isles-only ambience and Orrin guidance, called from the isles branch of onPlayerTick.
     */
    private static void tickOrrinProximityAndHearthAsh(ServerPlayer player, PlayerCampaignData data) {
        if (!(player.level() instanceof ServerLevel sl)
                || !sl.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            return;
        }

        // Sparse ash near the hearth, except after the relit or golden-lie endings
        String route = data.getStoryChoice("ending_route");
        boolean isRelitOrGolden = data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.ENDED_LANTERN_RELIT
                || data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.ENDED_GOLDEN_LIE
                || (data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.EPILOGUE
                    && ("ending_a".equals(route) || "ending_c".equals(route)));

        // Every 6 ticks, after the prologue, within 45 blocks of the hearth and outside the relit
        // and golden-lie endings, four bursts of two ash particles appear in an 18-block square
        // around the player between y 100.5 and 105.5.
        if (player.tickCount % 6 == 0
                && data.isPrologueCompleted()
                && !isRelitOrGolden
                && player.distanceToSqr(0, 100, 0) <= 45 * 45d) {
            for (int i = 0; i < 4; i++) {
                double px = player.getX() + (sl.random.nextDouble() - 0.5D) * 18.0D;
                double py = 100.5D + sl.random.nextDouble() * 5.0D;
                double pz = player.getZ() + (sl.random.nextDouble() - 0.5D) * 18.0D;
                sl.sendParticles(ParticleTypes.ASH, px, py, pz, 2, 0.3D, 0.2D, 0.3D, 0.01D);
            }
        }

        // Three situations turn on Orrin guidance: the prologue chore step before the cave secret,
        // the first citadel briefing after the Cinder ambush, and the post-Galewraith debrief
        // within 56 blocks horizontally of x 500, z 0.
        boolean hearthFollowOrrin = data.isPrologueStarted()
                && data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.PROLOGUE
                && !data.isPrologueCompleted()
                && data.hasObjective("hearth_chores_prompted")
                && !data.hasObjective("hearth_cave_secret");
        boolean citadelSpeakOrrin = data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.ACT1_FIRE
                && data.hasObjective("fire_tutorial_done")
                && data.hasObjective("cinder_ambush_cleared")
                && !data.hasObjective("citadel_mission1_assigned");
        boolean citadelPostAirDebrief = data.hasObjective("boss_galewraith")
                && !data.hasObjective("citadel_post_air_debrief")
                && Math.hypot(player.getX() - 500.0D, player.getZ()) <= 56.0D;
        // With none of them active, the one-time dialogue flag is cleared during the prologue or
        // once mission 1 is assigned, which lets the citadel dialogue open again the next time
        // citadelSpeakOrrin holds.
        if (!hearthFollowOrrin && !citadelSpeakOrrin && !citadelPostAirDebrief) {
            if (data.isPrologueStarted() && data.getCurrentAct() == com.welrato.trusting.data.CampaignAct.PROLOGUE
                    || data.hasObjective("citadel_mission1_assigned")) {
                CITADEL_ORRIN_PROXIMITY_OPENED.remove(player.getUUID());
            }
            return;
        }

        // Picks the closest Orrin inside the player's box grown by 72 blocks; with none nearby,
        // nothing is shown.
        OrrinNpc nearestOrrin = sl.getEntitiesOfClass(OrrinNpc.class,
                        player.getBoundingBox().inflate(72.0D)).stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (nearestOrrin == null) {
            return;
        }

        double distSq = player.distanceToSqr(nearestOrrin);
        // Beyond 6 blocks, every 8 ticks, a dotted END_ROD trail points toward Orrin. Dots start
        // 1.5 blocks out and repeat every 2.2 blocks, up to 12 blocks or one block short of him;
        // at 10 blocks that gives dots at 1.5, 3.7, 5.9 and 8.1. The +1 height offsets cancel, so
        // dy is the plain height difference.
        if (distSq > 36.0D && player.tickCount % 8 == 0) {
            double dx = nearestOrrin.getX() - player.getX();
            double dy = (nearestOrrin.getY() + 1.0D) - (player.getY() + 1.0D);
            double dz = nearestOrrin.getZ() - player.getZ();
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len > 0.01D) {
                for (double step = 1.5D; step <= Math.min(12.0D, len - 1.0D); step += 2.2D) {
                    sl.sendParticles(ParticleTypes.END_ROD,
                            player.getX() + dx / len * step,
                            player.getY() + 1.1D + dy / len * step,
                            player.getZ() + dz / len * step,
                            1, 0.06D, 0.06D, 0.06D, 0.005D);
                }
            }
        }

        // Within 3 blocks the mission dialogue opens once. add is evaluated last, so the flag is
        // recorded only when the dialogue actually opens.
        if (citadelSpeakOrrin && distSq <= 9.0D && !DialogueRegistry.isPlayerInDialogue(player)
                && CITADEL_ORRIN_PROXIMITY_OPENED.add(player.getUUID())) {
            DialogueRegistry.openDialogue(player, "citadel_orrin_mission1");
        }
    }

    /**
     * Spawns Ashbound scouts around the isle the player is nearest to, limited by a per-player
     * cooldown, story gates and each isle's kill quota.
     */
    private static void tickIslandPatrolSpawns(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel sl)
                || !sl.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)
                || player.getServer() == null) {
            return;
        }
        // While the cooldown runs, only the countdown happens. The early returns below come before
        // any cooldown is set, so those checks repeat every tick.
        int cd = PATROL_SPAWN_COOLDOWNS.getOrDefault(player.getUUID(), 0);
        if (cd > 0) {
            PATROL_SPAWN_COOLDOWNS.put(player.getUUID(), cd - 1);
            return;
        }

        FloatingIslesDimension.IsleId nearest = findNearestIsle(player.getX(), player.getZ());
        String islandId;
        String label;
        int requiredKills;
        String bossObjective;
        // Each isle has its own kill quota and a boss objective that ends patrols once set. The
        // Crown of the Sky is patrolled only where z is below 18, and any other isle, including
        // the Rebel Citadel, gets none.
        switch (nearest) {
            case CINDER_REACH -> {
                islandId = "cinder_reach";
                label = "entity.ashes.scout.cinder_reach";
                requiredKills = 8;
                bossObjective = "boss_emberwarden";
            }
            case DROWNED_MERCY -> {
                islandId = "drowned_mercy";
                label = "entity.ashes.scout.drowned_mercy";
                requiredKills = 10;
                bossObjective = "boss_tidecaller";
            }
            case HOLLOWSTONE -> {
                islandId = "hollowstone";
                label = "entity.ashes.scout.hollowstone";
                requiredKills = 10;
                bossObjective = "boss_stonebreaker";
            }
            case WINDLESS_HEIGHTS -> {
                islandId = "windless_heights";
                label = "entity.ashes.scout.windless_heights";
                requiredKills = 12;
                bossObjective = "boss_galewraith";
            }
            case CROWN_OF_SKY -> {
                if (player.getZ() >= 18.0D) {
                    return;
                }
                islandId = "crown_of_sky";
                label = "entity.ashes.ashbound_soldier";
                requiredKills = 6;
                bossObjective = "ending_reached";
            }
            default -> {
                return;
            }
        }
        // Patrols only spawn while the player is within 95 blocks of the isle's spawn point.
        if (player.blockPosition().distSqr(nearest.getSpawnPos()) > 95.0D * 95.0D) {
            return;
        }

        PlayerCampaignData data = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID());
        if (data.isReadingStory()
                || DialogueRegistry.isPlayerInDialogue(player)) {
            return;
        }
        if (data.isPrologueStarted() && data.getCurrentAct() == CampaignAct.PROLOGUE) {
            return;
        }
        // Cinder Reach stays quiet until the Sera intro and both fire tutorials are done and the
        // ambush has been at least triggered or cleared.
        if (nearest == FloatingIslesDimension.IsleId.CINDER_REACH) {
            if (!data.hasObjective("sera_intro_done")
                    || !data.hasObjective("tutorial_fire_dummies")
                    || !data.hasObjective("fire_tutorial_done")
                    || !data.hasObjective("cinder_ambush_triggered") && !data.hasObjective("cinder_ambush_cleared")) {
                return;
            }
        }
        if (data.hasObjective(bossObjective)) {
            return;
        }
        // Skip patrols while an elemental boss is alive near the isle.
        AABB bossBox = new AABB(nearest.getSpawnPos()).inflate(95.0D);
        // A living elemental boss within 95 blocks of the spawn point pauses patrols.
        if (!sl.getEntitiesOfClass(AbstractElementalBoss.class, bossBox,
                net.minecraft.world.entity.LivingEntity::isAlive).isEmpty()) {
            return;
        }

        AABB patrolBox = new AABB(nearest.getSpawnPos()).inflate(64.0D);
        List<AshboundSoldierEntity> existing = sl.getEntitiesOfClass(AshboundSoldierEntity.class, patrolBox,
                net.minecraft.world.entity.LivingEntity::isAlive);
        // Once the quota is met, the cooldown jumps to 1200 to 1800 ticks, one to one and a half
        // minutes. If no scout is alive in the 64-block box, a single scout then appears with a
        // 20% chance.
        int kills = data.getIslandKills(islandId);
        if (kills >= requiredKills) {
            PATROL_SPAWN_COOLDOWNS.put(player.getUUID(), 1200 + sl.random.nextInt(601));
            if (existing.isEmpty() && sl.random.nextFloat() < 0.2F) {
                spawnScoutsForIsle(sl, player, data, nearest, label, 1);
            }
            return;
        }
        // Below quota, the next check comes after 60 to 80 ticks, and at most 3 living scouts are
        // kept.
        PATROL_SPAWN_COOLDOWNS.put(player.getUUID(), 60 + sl.random.nextInt(21));
        if (existing.size() >= 3) {
            return;
        }
        // With none or one scout alive, 2 spawn; with two alive, 1 spawns; the batch never exceeds
        // the kills still needed, so 9 of 10 kills spawns just 1.
        int desiredBatch = existing.size() < 2 ? Math.min(3 - existing.size(), 2) : 1;
        spawnScoutsForIsle(sl, player, data, nearest, label, Math.min(desiredBatch, requiredKills - kills));
    }

    private static void spawnScoutsForIsle(ServerLevel sl, ServerPlayer player, PlayerCampaignData data,
                                           FloatingIslesDimension.IsleId nearest, String label, int count) {
        // Cinder Reach spawns around the fixed safehouse point (1000, 100, -6) in a ring 25 to 55
        // blocks out; other isles use their spawn point and a ring 16 to 44 blocks out.
        BlockPos anchor = nearest == FloatingIslesDimension.IsleId.CINDER_REACH
                ? new BlockPos(1000, 100, -6)
                : nearest.getSpawnPos();
        double minDist = nearest == FloatingIslesDimension.IsleId.CINDER_REACH ? 25.0D : 16.0D;
        double distSpan = nearest == FloatingIslesDimension.IsleId.CINDER_REACH ? 30.0D : 28.0D;
        // Dreadknights may appear on Hollowstone, Windless Heights and the Crown once unlocked,
        // and only while none is alive within 64 blocks of the anchor. Each placed slot has a 1 in
        // 4 chance of becoming one, with at most one per call.
        boolean allowDreadknight = (nearest == FloatingIslesDimension.IsleId.HOLLOWSTONE
                || nearest == FloatingIslesDimension.IsleId.WINDLESS_HEIGHTS
                || nearest == FloatingIslesDimension.IsleId.CROWN_OF_SKY)
                && AshboundDreadknightEntity.isProgressionUnlocked(data);
        boolean dreadknightPresent = !sl.getEntitiesOfClass(AshboundDreadknightEntity.class,
                new AABB(anchor).inflate(64.0D), net.minecraft.world.entity.LivingEntity::isAlive).isEmpty();
        for (int i = 0; i < count; i++) {
            // Up to 12 random positions are tried per scout; if all fail, that scout is skipped
            // and not made up later.
            for (int attempt = 0; attempt < 12; attempt++) {
                double angle = sl.random.nextDouble() * Math.PI * 2.0D;
                double dist = minDist + sl.random.nextDouble() * distSpan;
                int sx = anchor.getX() + (int) Math.round(Math.cos(angle) * dist);
                int sz = anchor.getZ() + (int) Math.round(Math.sin(angle) * dist);
                BlockPos groundCandidate = findScoutSpawnPos(sl, player, nearest, sx, anchor.getY(), sz);
                if (groundCandidate == null) {
                    continue;
                }
                if (allowDreadknight && !dreadknightPresent && sl.random.nextInt(4) == 0) {
                    AshboundDreadknightEntity knight = ModEntities.ASHBOUND_DREADKNIGHT.get().create(sl);
                    if (knight != null) {
                        knight.moveTo(groundCandidate.getX() + 0.5D, groundCandidate.getY(), groundCandidate.getZ() + 0.5D,
                                0f, 0f);
                        // addFreshEntity fires EntityJoinLevelEvent, so onEntityJoinLevel may
                        // still cancel these spawns.
                        sl.addFreshEntity(knight);
                        dreadknightPresent = true;
                        break;
                    }
                }
                AshboundSoldierEntity scout = ModEntities.ASHBOUND_SOLDIER.get().create(sl);
                if (scout != null) {
                    scout.setCustomName(Component.translatable(label));
                    scout.setCustomNameVisible(true);
                    scout.moveTo(groundCandidate.getX() + 0.5D, groundCandidate.getY(), groundCandidate.getZ() + 0.5D, 0f, 0f);
                    sl.addFreshEntity(scout);
                }
                break;
            }
        }
    }

    /**
     * Scans from 14 blocks above to 6 below the anchor height, top down, so the highest valid spot
     * in the column wins. A valid spot has two air blocks over a solid, fluid-free, non-magma
     * floor, lies at least 6 blocks from the player, and is outside the safe zones. Returns null
     * when the column has none.
     */
    private static BlockPos findScoutSpawnPos(ServerLevel sl, ServerPlayer player,
                                              FloatingIslesDimension.IsleId nearest,
                                              int sx, int baseY, int sz) {
        for (int dy = 14; dy >= -6; dy--) {
            BlockPos candidate = new BlockPos(sx, baseY + dy, sz);
            if (sl.getBlockState(candidate).isAir()
                    && sl.getBlockState(candidate.above()).isAir()
                    && sl.getBlockState(candidate.below()).isSolidRender(sl, candidate.below())
                    && sl.getFluidState(candidate.below()).isEmpty()
                    && !sl.getBlockState(candidate.below()).is(Blocks.MAGMA_BLOCK)
                    && candidate.distSqr(player.blockPosition()) >= 36.0D
                    && isOutsideSafehouseAndSeraSafeZone(sl, nearest, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean isOutsideSafehouseAndSeraSafeZone(ServerLevel sl,
                                                             FloatingIslesDimension.IsleId isle,
                                                             BlockPos candidate) {
        // On Cinder Reach, nothing spawns within 20 blocks of the safehouse point (squared 400).
        if (isle == FloatingIslesDimension.IsleId.CINDER_REACH) {
            BlockPos safehouse = new BlockPos(1000, 100, -6);
            if (candidate.distSqr(safehouse) < 400.0D) {
                return false;
            }
        }
        // Do not spawn scouts within 20 blocks of Sera
        List<com.welrato.trusting.entity.npc.SeraNpc> nearbySera = sl.getEntitiesOfClass(
                com.welrato.trusting.entity.npc.SeraNpc.class,
                new net.minecraft.world.phys.AABB(candidate).inflate(20.0D),
                net.minecraft.world.entity.LivingEntity::isAlive);
        // The Sera check uses a box grown 20 blocks each way, a cube rather than a sphere.
        return nearbySera.isEmpty();
    }

    /**
     * Picks the isle with the smallest horizontal distance. The strict comparison keeps the
     * earlier declared isle on ties, and REBEL_CITADEL is only the starting value.
     */
    private static FloatingIslesDimension.IsleId findNearestIsle(double x, double z) {
        FloatingIslesDimension.IsleId best = FloatingIslesDimension.IsleId.REBEL_CITADEL;
        double bestDist = Double.MAX_VALUE;
        for (FloatingIslesDimension.IsleId isle : FloatingIslesDimension.IsleId.values()) {
            double d = Math.hypot(x - isle.getX(), z - isle.getZ());
            if (d < bestDist) {
                bestDist = d;
                best = isle;
            }
        }
        return best;
    }
}
