/*
 * Runs travel within and out of the floating isles dimension for a campaign. It holds a fixed
 * table of isle spawn points, unlock rules based on campaign objectives and acts, and the teleport
 * routines. A trip to an isle loads the spawn chunk, has IslandBuilder build the isle and patches
 * a landing pad. It then goes through safeTeleport, which looks nearby for a cell the player can
 * stand in, clears hazards around it, moves the player and records the arrival isle in the
 * player's campaign data. Checkpoint respawn reuses that path, then restores health, food and
 * effects and may reset nearby boss fights. A perimeter check pushes players back inside the
 * radius of grounded isles.
 */
package com.welrato.trusting.world;

import com.welrato.trusting.AshesMod;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static helpers only; the private constructor below blocks instances.
 */
public final class FloatingIslesDimension {
    /**
     * Registry key for the dimension "ashes:floating_isles". Every lookup through server.getLevel
     * here is checked for null, so a missing dimension makes the teleport fail and nothing
     * crashes.
     */
    public static final ResourceKey<Level> DIMENSION_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("ashes", "floating_isles")
    );

    private FloatingIslesDimension() {
    }

    /**
     * Spawn points are 500 blocks apart along x with z = 0. Any 220-block horizontal search
     * therefore matches at most one isle, since two isles would need 440 or less between them.
     */
    public enum IsleId {
        HEARTH_VILLAGE("hearth_village", "Hearth Village", 0, 100, 0),
        REBEL_CITADEL("rebel_citadel", "Rebel Citadel (Hub)", 500, 120, 0),
        CINDER_REACH("cinder_reach", "Isle 1: Cinder Reach", 1000, 100, 0),
        DROWNED_MERCY("drowned_mercy", "Isle 2: Drowned Mercy", 1500, 100, 0),
        HOLLOWSTONE("hollowstone", "Isle 3: Hollowstone", 2000, 100, 0),
        WINDLESS_HEIGHTS("windless_heights", "Isle 4: Windless Heights", 2500, 130, 0),
        CROWN_OF_SKY("crown_of_sky", "Isle 5: Crown of Sky", 3000, 150, 0);

        private final String id;
        private final String displayName;
        private final int x;
        private final int y;
        private final int z;

        IsleId(String id, String displayName, int x, int y, int z) {
            this.id = id;
            this.displayName = displayName;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getZ() {
            return z;
        }

        public BlockPos getSpawnPos() {
            return new BlockPos(x, y, z);
        }

        /**
         * Only these two isles are exempt from enforceGroundedPerimeter.
         */
        public boolean isFloatingSkyRealm() {
            return this == WINDLESS_HEIGHTS || this == CROWN_OF_SKY;
        }

        public String getTranslationKey() {
            return "isle.ashes." + id;
        }

        /**
         * Returns null for null, blank or unknown input, for example the "overworld" marker stored
         * by teleportToOverworld. Input is trimmed and lowercased first, so " FIRE " resolves to
         * CINDER_REACH through its element alias.
         */
        public static IsleId byId(String id) {
            if (id == null || id.isBlank()) return null;
            String norm = id.trim().toLowerCase(Locale.ROOT);
            return switch (norm) {
                case "hearth", "hearth_village" -> HEARTH_VILLAGE;
                case "citadel", "rebel_citadel" -> REBEL_CITADEL;
                case "fire", "cinder_reach" -> CINDER_REACH;
                case "water", "drowned_mercy" -> DROWNED_MERCY;
                case "earth", "hollowstone" -> HOLLOWSTONE;
                case "air", "windless_heights" -> WINDLESS_HEIGHTS;
                case "sky", "crown_of_sky" -> CROWN_OF_SKY;
                // Fallback for strings the switch misses: it compares against each constant's id
                // and lowercased enum name.
                default -> {
                    for (IsleId isle : values()) {
                        if (isle.id.equals(norm) || isle.name().toLowerCase(Locale.ROOT).equals(norm)) {
                            yield isle;
                        }
                    }
                    yield null;
                }
            };
        }
    }

    /**
     * Null isle or data means locked. The "waystone_all" objective unlocks everything. Otherwise
     * each isle opens either by the boss objective of the isle before it or by reaching a campaign
     * act at or past its own, compared by act ordinal. So the act order in CampaignAct sets the
     * thresholds.
     */
    public static boolean isIsleUnlocked(IsleId isle, PlayerCampaignData data) {
        if (isle == null || data == null) return false;
        if (data.hasObjective("waystone_all")) return true;
        CampaignAct act = data.getCurrentAct();
        return switch (isle) {
            case HEARTH_VILLAGE -> true;
            case REBEL_CITADEL -> data.isPrologueCompleted() || act.ordinal() >= CampaignAct.ACT1_FIRE.ordinal();
            case CINDER_REACH -> data.isPrologueCompleted() || act.ordinal() >= CampaignAct.ACT1_FIRE.ordinal() || data.hasObjective("boss_emberwarden");
            case DROWNED_MERCY -> data.hasObjective("boss_emberwarden") || act.ordinal() >= CampaignAct.ACT2_WATER.ordinal();
            case HOLLOWSTONE -> data.hasObjective("boss_tidecaller") || act.ordinal() >= CampaignAct.ACT2_EARTH.ordinal();
            case WINDLESS_HEIGHTS -> data.hasObjective("boss_stonebreaker") || act.ordinal() >= CampaignAct.ACT3_AIR.ordinal();
            case CROWN_OF_SKY -> data.hasObjective("boss_galewraith") || act.ordinal() >= CampaignAct.ACT4_SKY.ordinal();
        };
    }

    /**
     * Maps each isle to the translation key for its lock message. A null isle falls back to the
     * citadel key.
     */
    public static String getIsleLockRequirementKey(IsleId isle, PlayerCampaignData data) {
        if (isle == null) return "waystone.ashes.lock.citadel";
        return switch (isle) {
            case HEARTH_VILLAGE, REBEL_CITADEL -> "waystone.ashes.lock.citadel";
            case CINDER_REACH -> "waystone.ashes.lock.fire";
            case DROWNED_MERCY -> "waystone.ashes.lock.water";
            case HOLLOWSTONE -> "waystone.ashes.lock.earth";
            case WINDLESS_HEIGHTS -> "waystone.ashes.lock.air";
            case CROWN_OF_SKY -> "waystone.ashes.lock.sky_boss";
        };
    }

    /**
     * Walks the constants from last to first, so the list comes out from CROWN_OF_SKY down to
     * HEARTH_VILLAGE. With null data the list is empty, because isIsleUnlocked rejects null.
     */
    public static List<IsleId> getUnlockedIsles(PlayerCampaignData data) {
        List<IsleId> result = new ArrayList<>();
        IsleId[] all = IsleId.values();
        for (int i = all.length - 1; i >= 0; i--) {
            if (isIsleUnlocked(all[i], data)) {
                result.add(all[i]);
            }
        }
        return result;
    }

    /**
     * Returns false if the player, isle or server is missing, or if the dimension is not loaded.
     * In that last case it logs and messages the player.
     */
    public static boolean teleportToIsle(ServerPlayer player, IsleId isle) {
        if (player == null || isle == null || player.getServer() == null) return false;
        MinecraftServer server = player.getServer();
        ServerLevel targetLevel = server.getLevel(DIMENSION_KEY);
        if (targetLevel == null) {
            AshesMod.LOGGER.error("Floating Isles dimension {} is not loaded; cannot teleport {}", DIMENSION_KEY.location(), player.getGameProfile().getName());
            player.sendSystemMessage(Component.translatable("message.ashes.dimension_not_loaded"));
            return false;
        }

        // Loads the spawn chunk before any block reads or writes so the builder and pad checks see
        // real terrain.
        targetLevel.getChunk(isle.getSpawnPos());
        IslandBuilder.ensureIslandBuilt(targetLevel, isle);
        // Hearth Village gets extra work on each visit: its timeline is synced to this player's
        // campaign data and its cave is kept reachable.
        if (isle == IsleId.HEARTH_VILLAGE) {
            com.welrato.trusting.data.PlayerCampaignData data = com.welrato.trusting.data.CampaignSavedData.get(server)
                    .getOrCreatePlayerData(player.getUUID());
            IslandBuilder.syncHearthTimeline(targetLevel, data);
            IslandBuilder.ensureHearthCaveAccessible(targetLevel);
        }
        // Runs after building so the pad check inspects the finished isle.
        ensureSafeLandingPad(targetLevel, isle);
        boolean ok = safeTeleport(player, DIMENSION_KEY,
                isle.getX() + 0.5, isle.getY() + 0.1, isle.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        // The isle is recorded only on success. safeTeleport may already have stored the nearest
        // isle directly; this stores the requested one again through mutateAndSync.
        if (ok) {
            com.welrato.trusting.data.CampaignSavedData.get(server).mutateAndSync(player, data -> {
                data.setLastIsleId(isle.getId());
                data.setLastVisitedIsle(isle.getId());
            });
        }
        return ok;
    }

    /**
     * Prefers the player's bed or anchor when it is in the overworld, and otherwise uses the world
     * spawn. On success lastIsleId becomes "overworld", which resolveRespawnIsle reads as "not on
     * an isle".
     */
    public static boolean teleportToOverworld(ServerPlayer player) {
        if (player == null || player.getServer() == null) return false;
        MinecraftServer server = player.getServer();
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            AshesMod.LOGGER.error("Overworld level is null during teleport for {}", player.getGameProfile().getName());
            return false;
        }
        BlockPos dest = null;
        if (Level.OVERWORLD.equals(player.getRespawnDimension()) && player.getRespawnPosition() != null) {
            dest = player.getRespawnPosition();
        }
        if (dest == null) {
            // The world spawn column uses the heightmap top, raised to at least sea level.
            BlockPos spawn = overworld.getSharedSpawnPos();
            overworld.getChunk(spawn);
            int topY = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ());
            dest = new BlockPos(spawn.getX(), Math.max(overworld.getSeaLevel(), topY), spawn.getZ());
        } else {
            overworld.getChunk(dest);
            // The stored position is the bed or anchor block itself, so the standing spot is the
            // cell above it.
            if (!overworld.getBlockState(dest).isAir()) {
                dest = dest.above();
            }
            // If feet or head space is still blocked, falls back to the heightmap top of that
            // column.
            if (!overworld.getBlockState(dest).isAir() || !overworld.getBlockState(dest.above()).isAir()) {
                int topY = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, dest.getX(), dest.getZ());
                dest = new BlockPos(dest.getX(), topY, dest.getZ());
            }
        }
        boolean ok = safeTeleport(player, Level.OVERWORLD, dest.getX() + 0.5, dest.getY() + 0.1, dest.getZ() + 0.5, player.getYRot(), player.getXRot());
        if (ok) {
            com.welrato.trusting.data.CampaignSavedData.get(server).mutateAndSync(player,
                    data -> data.setLastIsleId("overworld"));
            player.sendSystemMessage(Component.translatable("message.ashes.overworld_return"));
        }
        return ok;
    }

    /**
     * Returns false only when the arguments, server or target level are missing. Once the level
     * exists it always moves the player and returns true. The raw coordinates are snapped to a
     * block, adjusted to a verified standing cell and recentred at +0.5/+0.1/+0.5.
     */
    public static boolean safeTeleport(ServerPlayer player, ResourceKey<Level> targetDimKey, double rawX, double rawY, double rawZ, float yaw, float pitch) {
        if (player == null || player.getServer() == null || targetDimKey == null) return false;
        MinecraftServer server = player.getServer();
        ServerLevel targetLevel = server.getLevel(targetDimKey);
        if (targetLevel == null) {
            AshesMod.LOGGER.error("safeTeleport failed: ServerLevel {} is null", targetDimKey.location());
            player.sendSystemMessage(Component.translatable("message.ashes.target_dim_missing", targetDimKey.location().toString()));
            return false;
        }

        BlockPos targetBlock = BlockPos.containing(rawX, rawY, rawZ);
        targetLevel.getChunk(targetBlock);

        BlockPos safePos = findVerifiedSafeSpot(targetLevel, targetBlock);

        // Cinder Reach landings use a basalt floor. The test is x within 180 of 1000, z ignored,
        // so x = 1100 counts and Drowned Mercy at 1500 does not.
        boolean isCinderReach = DIMENSION_KEY.equals(targetDimKey) &&
                Math.abs(safePos.getX() - IsleId.CINDER_REACH.getX()) <= 180;
        sanitizeTeleportLandingZone(targetLevel, safePos, isCinderReach);

        double safeX = safePos.getX() + 0.5;
        double safeY = safePos.getY() + 0.1;
        double safeZ = safePos.getZ() + 0.5;

        // Dismounts, extinguishes and zeroes fall distance and velocity so arrival carries no
        // damage or momentum. hurtMarked makes the server send the zeroed motion to the client.
        player.stopRiding();
        player.clearFire();
        player.fallDistance = 0f;
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.teleportTo(targetLevel, safeX, safeY, safeZ, yaw, pitch);
        // The same reset is repeated after the move so those values hold on the player as it
        // arrives.
        player.clearFire();
        player.fallDistance = 0f;
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;

        targetLevel.playSound(null, safePos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 1.1f);
        targetLevel.sendParticles(ParticleTypes.END_ROD, safeX, safeY + 0.9, safeZ, 28, 0.6, 0.8, 0.6, 0.04);

        // Arrival inside the isle dimension writes the nearest isle within 220 blocks into
        // campaign data, straight onto the data object with no mutate call. Far from every isle,
        // nothing is recorded.
        if (DIMENSION_KEY.equals(targetDimKey)) {
            IsleId arrived = findClosestIsleWithin(safePos.getX(), safePos.getZ(), 220.0);
            if (arrived != null) {
                com.welrato.trusting.data.PlayerCampaignData data = com.welrato.trusting.data.CampaignSavedData.get(server)
                        .getOrCreatePlayerData(player.getUUID());
                data.setLastVisitedIsle(arrived.getId());
                data.setLastIsleId(arrived.getId());
            }
        }
        // Sync is queued as a later server task and skipped if the player has left by then.
        server.execute(() -> {
            if (!player.isRemoved()) {
                com.welrato.trusting.data.CampaignSavedData.get(server).syncToPlayer(player);
            }
        });
        return true;
    }

    /**
     * Returns the isle whose spawn is horizontally nearest, or null if even that one is farther
     * than maxHorizDist. Example: x = 1200, z = 0 gives CINDER_REACH at 200; x = 1250 gives 250
     * and returns null for a 220 limit.
     */
    public static IsleId findClosestIsleWithin(double x, double z, double maxHorizDist) {
        IsleId best = null;
        double bestDist = Double.MAX_VALUE;
        for (IsleId isle : IsleId.values()) {
            double d = Math.hypot(x - isle.getX(), z - isle.getZ());
            if (d < bestDist) {
                bestDist = d;
                best = isle;
            }
        }
        return best != null && bestDist <= maxHorizDist ? best : null;
    }

    /**
     * Same result as resolveCurrentIsle.
     */
    public static IsleId resolveNearestIsle(ServerPlayer player) {
        return resolveCurrentIsle(player);
    }

    /**
     * Order of sources: an isle within 220 blocks of the player, then the stored last visited
     * isle, then the stored last isle id. REBEL_CITADEL is the default, also used when the player
     * or server is null.
     */
    public static IsleId resolveCurrentIsle(ServerPlayer player) {
        if (player == null || player.getServer() == null) return IsleId.REBEL_CITADEL;
        IsleId nearby = findClosestIsleWithin(player.getX(), player.getZ(), 220);
        if (nearby != null) return nearby;
        PlayerCampaignData data = com.welrato.trusting.data.CampaignSavedData.get(player.getServer())
                .getOrCreatePlayerData(player.getUUID());
        IsleId fromVisited = IsleId.byId(data.getLastVisitedIsle());
        if (fromVisited != null) return fromVisited;
        IsleId fromLast = IsleId.byId(data.getLastIsleId());
        return fromLast != null ? fromLast : IsleId.REBEL_CITADEL;
    }

    /**
     * Respawns the player at the checkpoint of the isle resolveCurrentIsle picks. Does nothing if
     * the dimension is not loaded. The isle is rebuilt and padded first, then the player is
     * teleported, healed, fed and cleansed, and nearby boss fights with no other player present
     * are reset.
     */
    public static void respawnAtCurrentIsleCheckpoint(ServerPlayer player) {
        if (player == null || player.getServer() == null) return;
        MinecraftServer server = player.getServer();
        ServerLevel targetLevel = server.getLevel(DIMENSION_KEY);
        if (targetLevel == null) return;

        IsleId isle = resolveCurrentIsle(player);
        com.welrato.trusting.data.CampaignSavedData savedData = com.welrato.trusting.data.CampaignSavedData.get(server);
        com.welrato.trusting.data.PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());

        targetLevel.getChunk(isle.getSpawnPos());
        IslandBuilder.ensureIslandBuilt(targetLevel, isle);
        // Unlike teleportToIsle, respawning carves the hearth cave and stairs rather than only
        // checking access.
        if (isle == IsleId.HEARTH_VILLAGE) {
            IslandBuilder.syncHearthTimeline(targetLevel, data);
            IslandBuilder.carveHearthCaveAndStairs(targetLevel);
        }
        ensureSafeLandingPad(targetLevel, isle);

        BlockPos checkpointPos;
        // During an unfinished prologue with the crate, bread and lantern objectives all done,
        // Hearth uses one of two fixed checkpoints. The player's height picks between them: Y at
        // or below 95 returns to (4, 90, -2), higher returns to (4, 100, -17).
        if (isle == IsleId.HEARTH_VILLAGE
                && data.getCurrentAct() == CampaignAct.PROLOGUE
                && !data.isPrologueCompleted()
                && data.hasObjective("hearth_crate")
                && data.hasObjective("hearth_bread")
                && data.hasObjective("hearth_lantern")) {
            checkpointPos = player.getY() <= 95.0
                    ? new BlockPos(4, 90, -2)
                    : new BlockPos(4, 100, -17);
        } else {
            checkpointPos = isle.getSpawnPos();
        }
        // Health is filled both before and after the teleport, so damage taken between the two
        // calls is also undone.
        player.setHealth(player.getMaxHealth());
        safeTeleport(player, DIMENSION_KEY,
                checkpointPos.getX() + 0.5, checkpointPos.getY() + 0.1, checkpointPos.getZ() + 0.5,
                player.getYRot(), 0f);
        player.setHealth(player.getMaxHealth());
        // Food 20 is the full bar, with saturation 5.
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0f);
        player.clearFire();
        player.fallDistance = 0f;
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;

        // Harmful effects are gathered first and removed in a second loop, because removing them
        // while iterating the active effect collection would change it mid-iteration.
        List<Holder<MobEffect>> harmful = new ArrayList<>();
        for (MobEffectInstance inst : player.getActiveEffects()) {
            if (!inst.getEffect().value().isBeneficial()) {
                harmful.add(inst.getEffect());
            }
        }
        for (Holder<MobEffect> eff : harmful) {
            player.removeEffect(eff);
        }
        // 60 ticks is three seconds. Amplifier 4 is Resistance V, which in vanilla blocks all
        // damage that resistance covers.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 4, false, true));

        // During an unfinished prologue, each prologue item whose objective is still open is
        // handed back if the player lost it.
        if (data.isPrologueStarted()
                && data.getCurrentAct() == CampaignAct.PROLOGUE
                && !data.isPrologueCompleted()) {
            if (!data.hasObjective("hearth_crate")) {
                giveIfMissing(player, ModItems.HEARTH_CRATE_ITEM.get());
            }
            if (!data.hasObjective("hearth_bread")) {
                giveIfMissing(player, ModItems.HEARTH_BREAD.get());
            }
            if (!data.hasObjective("hearth_lantern")) {
                giveIfMissing(player, ModItems.PROLOGUE_SPARK.get());
            }
        }

        // Bosses alive inside a box 80 blocks out from the isle spawn in every direction are
        // checked. A fight is reset only when no other living, non-spectator player is within 75
        // blocks of that boss's arena anchor (squared distance at most 5625).
        AABB bossBox = new AABB(isle.getSpawnPos()).inflate(80.0);
        for (AbstractElementalBoss boss : targetLevel.getEntitiesOfClass(
                AbstractElementalBoss.class, bossBox, LivingEntity::isAlive)) {
            BlockPos anchor = boss.getArenaAnchorPos();
            boolean anyOtherAlive = !targetLevel.getPlayers(sp ->
                    sp != player && sp.isAlive() && !sp.isSpectator()
                            && sp.blockPosition().distSqr(anchor) <= 75.0 * 75.0).isEmpty();
            if (anyOtherAlive) continue;
            boss.resetArenaFight(targetLevel);
        }

        targetLevel.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN,
                SoundSource.PLAYERS, 0.7f, 1.1f);
        // Prologue players get a rewind message; everyone else gets the checkpoint message naming
        // the isle.
        if (data.isPrologueStarted()
                && data.getCurrentAct() == CampaignAct.PROLOGUE
                && !data.isPrologueCompleted()) {
            player.displayClientMessage(Component.translatable("cutscene.ashes.prologue_rewind"), true);
        } else {
            player.displayClientMessage(Component.translatable("message.ashes.isle_checkpoint",
                    Component.translatable(isle.getTranslationKey())), true);
        }
        savedData.syncToPlayer(player);
    }

    /**
     * Scans every slot the inventory reports and adds one item only if no stack of it exists. If
     * the inventory is full, add may not place it.
     */
    private static void giveIfMissing(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) return;
        }
        player.getInventory().add(new ItemStack(item, 1));
    }

    /**
     * Works on the 3x3 columns around the feet: the floor layer below is replaced when it is air
     * or a hazard, and fire or lava in the feet and head layers becomes air. A landing over a gap
     * therefore gets a floor.
     */
    private static void sanitizeTeleportLandingZone(ServerLevel level, BlockPos safePos, boolean isCinderReach) {
        BlockState safeFloor = isCinderReach ? Blocks.SMOOTH_BASALT.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos floorPos = safePos.offset(dx, -1, dz);
                if (isUnsafeFloor(level.getBlockState(floorPos))) {
                    level.setBlockAndUpdate(floorPos, safeFloor);
                }
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos spacePos = safePos.offset(dx, dy, dz);
                    if (isSpaceHazard(level.getBlockState(spacePos))) {
                        level.setBlockAndUpdate(spacePos, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * Air counts as unsafe so the landing floor is always filled in. Both the listed blocks and
     * the fire tag and lava fluid checks are tested, which also catches lava held in a block
     * state.
     */
    private static boolean isUnsafeFloor(BlockState state) {
        return state.isAir()
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.LAVA)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE)
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(BlockTags.FIRE)
                || state.getFluidState().is(FluidTags.LAVA);
    }

    /**
     * Hazards in the air space are only fire and lava. Solid blocks are left alone here because
     * the chosen cell has already been checked.
     */
    private static boolean isSpaceHazard(BlockState state) {
        return state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.LAVA)
                || state.is(BlockTags.FIRE)
                || state.getFluidState().is(FluidTags.LAVA);
    }

    // Tries vertical offsets first, then a 5x5 horizontal ring at the target height.
    private static BlockPos findVerifiedSafeSpot(ServerLevel level, BlockPos target) {
        // Tries heights alternating up and down out to four blocks. The centre of the horizontal
        // search below repeats the dy = 0 check. If nothing passes, the unchanged target is
        // returned and the player lands there anyway.
        int[] dyOrder = {0, 1, -1, 2, -2, 3, -3, 4, -4};
        for (int dy : dyOrder) {
            BlockPos candidate = target.offset(0, dy, 0);
            if (isSafeStandingCell(level, candidate)) {
                return candidate;
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos candidate = target.offset(dx, 0, dz);
                if (isSafeStandingCell(level, candidate)) {
                    return candidate;
                }
            }
        }
        return target;
    }

    /**
     * A cell is standable when the block below has a collision shape and the feet and head blocks
     * have none. Fluids and fire have no collision shape, so they can pass this test;
     * sanitizeTeleportLandingZone runs afterwards to clear them.
     */
    private static boolean isSafeStandingCell(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.below();
        return !level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty();
    }

    /**
     * Maps an act to the isle it takes place on. Null, PROLOGUE, the epilogue and all endings fall
     * back to Hearth Village or the citadel.
     */
    public static IsleId getTargetIsleForAct(CampaignAct act) {
        if (act == null) return IsleId.HEARTH_VILLAGE;
        return switch (act) {
            case PROLOGUE -> IsleId.HEARTH_VILLAGE;
            case ACT1_FIRE -> IsleId.CINDER_REACH;
            case ACT2_WATER -> IsleId.DROWNED_MERCY;
            case ACT2_EARTH -> IsleId.HOLLOWSTONE;
            case ACT3_AIR -> IsleId.WINDLESS_HEIGHTS;
            case ACT4_SKY -> IsleId.CROWN_OF_SKY;
            case EPILOGUE, ENDED_LANTERN_RELIT, ENDED_ASH_THRONE, ENDED_GOLDEN_LIE -> IsleId.REBEL_CITADEL;
        };
    }

    /**
     * Returns null to mean the overworld. Otherwise it uses the stored last isle id if it
     * resolves, then the isle of the current act. Null data goes to Hearth Village.
     */
    public static IsleId resolveRespawnIsle(PlayerCampaignData data) {
        if (data != null && "overworld".equalsIgnoreCase(data.getLastIsleId())) {
            return null;
        }
        if (data != null && !data.getLastIsleId().isBlank()) {
            IsleId byId = IsleId.byId(data.getLastIsleId());
            if (byId != null) return byId;
        }
        if (data == null) return IsleId.HEARTH_VILLAGE;
        return getTargetIsleForAct(data.getCurrentAct());
    }

    /**
     * Returns early when the spawn cell already has a solid, safe floor and a clear, hazard-free
     * feet and head space. Otherwise it rebuilds the whole pad.
     */
    private static void ensureSafeLandingPad(ServerLevel level, IsleId isle) {
        BlockPos center = isle.getSpawnPos();
        BlockPos below = center.below();
        boolean needsFloor = level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                || isUnsafeFloor(level.getBlockState(below));
        boolean needsClear = !level.getBlockState(center).getCollisionShape(level, center).isEmpty()
                || !level.getBlockState(center.above()).getCollisionShape(level, center.above()).isEmpty()
                || isSpaceHazard(level.getBlockState(center))
                || isSpaceHazard(level.getBlockState(center.above()));
        if (!needsFloor && !needsClear) return;

        // Each isle has its own pad material.
        var platformBlock = switch (isle) {
            case HEARTH_VILLAGE -> Blocks.OAK_PLANKS.defaultBlockState();
            case REBEL_CITADEL -> Blocks.STONE_BRICKS.defaultBlockState();
            case CINDER_REACH -> Blocks.POLISHED_BASALT.defaultBlockState();
            case DROWNED_MERCY -> Blocks.PRISMARINE_BRICKS.defaultBlockState();
            case HOLLOWSTONE -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            case WINDLESS_HEIGHTS -> Blocks.QUARTZ_BLOCK.defaultBlockState();
            case CROWN_OF_SKY -> Blocks.SMOOTH_QUARTZ.defaultBlockState();
        };
        // A 7x7 pad one below spawn: empty or hazardous floor blocks are replaced, and three cells
        // above each are cleared. For Hearth (0, 100, 0) the pad runs from (-3, 99, -3) to (3, 99,
        // 3) and is cleared through y = 102.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos padPos = below.offset(dx, 0, dz);
                BlockState padState = level.getBlockState(padPos);
                if (padState.getCollisionShape(level, padPos).isEmpty() || isUnsafeFloor(padState)) {
                    level.setBlockAndUpdate(padPos, platformBlock);
                }
                for (int dy = 1; dy <= 3; dy++) {
                    BlockPos clearPos = padPos.above(dy);
                    BlockState clearState = level.getBlockState(clearPos);
                    if (!clearState.getCollisionShape(level, clearPos).isEmpty() || isSpaceHazard(clearState)) {
                        level.setBlockAndUpdate(clearPos, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        boolean waystoneExists = false;
        // Searches a 49x15x49 box around spawn for any lantern waystone. This only runs when the
        // pad was rebuilt.
        for (BlockPos scan : BlockPos.betweenClosed(center.offset(-24, -6, -24), center.offset(24, 8, 24))) {
            if (level.getBlockState(scan).is(ModBlocks.LANTERN_WAYSTONE.get())) {
                waystoneExists = true;
                break;
            }
        }
        // With none found, a waystone goes two blocks east of spawn, and only if that cell is air.
        if (!waystoneExists) {
            BlockPos waystonePos = center.offset(2, 0, 0);
            if (level.getBlockState(waystonePos).isAir()) {
                level.setBlockAndUpdate(waystonePos, ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
            }
        }
    }

    /**
     * Grounded isles can have their perimeter centre shifted from spawn. Cinder Reach's centre is
     * at (1032, 100, 0), and Drowned Mercy and Hollowstone are shifted 20 blocks along z.
     */
    public static BlockPos getGroundedBoundaryCenter(IsleId isle) {
        if (isle == null) return BlockPos.ZERO;
        return switch (isle) {
            case CINDER_REACH -> isle.getSpawnPos().offset(32, 0, 0);
            case DROWNED_MERCY, HOLLOWSTONE -> isle.getSpawnPos().offset(0, 0, 20);
            default -> isle.getSpawnPos();
        };
    }

    /**
     * Perimeter radius in blocks. It is read together with getGroundedBoundaryCenter.
     */
    public static double getGroundedBoundaryRadius(IsleId isle) {
        if (isle == null) return 58.0;
        return switch (isle) {
            case CINDER_REACH -> 62.0;
            case DROWNED_MERCY, HOLLOWSTONE -> 60.0;
            default -> 58.0;
        };
    }

    /**
     * Skipped for creative and spectator players, for players more than 140 blocks from every isle
     * spawn, and near the two sky realm isles. Inside the radius nothing changes.
     */
    public static void enforceGroundedPerimeter(ServerPlayer player) {
        if (player == null || player.isCreative() || player.isSpectator()) return;
        IsleId nearest = findClosestIsleWithin(player.getX(), player.getZ(), 140.0);
        if (nearest == null || nearest.isFloatingSkyRealm()) return;

        BlockPos center = getGroundedBoundaryCenter(nearest);
        double maxR = getGroundedBoundaryRadius(nearest);
        double dx = player.getX() - (center.getX() + 0.5);
        double dz = player.getZ() - (center.getZ() + 0.5);
        double dist = Math.hypot(dx, dz);
        if (dist <= maxR) return;

        // Clamp the player back inside the radius and nudge them inward.
        double nx = dx / Math.max(1.0, dist);
        double nz = dz / Math.max(1.0, dist);
        double clampedX = center.getX() + 0.5 + nx * (maxR - 0.6);
        double clampedZ = center.getZ() + 0.5 + nz * (maxR - 0.6);
        player.setPos(clampedX, player.getY(), clampedZ);
        // The vertical speed is kept at least 0.08 upward, and hurtMarked sends the new position
        // and motion to the client.
        player.setDeltaMovement(-nx * 0.45, Math.max(0.08, player.getDeltaMovement().y), -nz * 0.45);
        player.hurtMarked = true;
        // While the player stays outside, the message shows at most once every 30 ticks.
        if (player.tickCount % 30 == 0) {
            player.displayClientMessage(Component.translatable("message.ashes.perimeter_mist"), true);
        }
    }
}
