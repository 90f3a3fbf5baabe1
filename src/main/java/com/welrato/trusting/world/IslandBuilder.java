/*
 * Builds and maintains every structure in the floating-isles dimension: ensureIslandBuilt places
 * each isle once, first from a saved template and otherwise through a hand-written builder that
 * writes blocks and spawns NPCs, mobs and the boss, then records the isle as built in
 * CampaignSavedData. forceRebuild clears an isle's area and mobs, resets that flag and builds
 * again. syncHearthTimeline maps the campaign act and ending route to a Hearth mode (bright,
 * golden, relit or charred) and rebuilds or chars the village to match, storing the mode so
 * repeated calls do nothing. The Hearth cave stairway is carved right after building and again
 * when a static countdown, advanced by tickDelayedCarves, runs out. ensureHearthCaveAccessible
 * re-carves it when any checked part is missing and trims Orrin and Dax down to one each.
 */
package com.welrato.trusting.world;
import com.welrato.trusting.block.MemoryShrineBlockEntity;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.HearthVillagerNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.event.EndingSequenceManager;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.world.structure.ArchitecturalKit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import com.welrato.trusting.world.structure.StructureDetailHelper;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelWriter;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.Half;
import com.welrato.trusting.registry.ModEntities;
import java.util.Comparator;
import java.util.List;
import net.minecraft.world.level.block.AmethystClusterBlock;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.registry.ModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.block.BossSealPedestalBlockEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;

/**
 * Only static members; the private constructor blocks instances, so all state lives in the one
 * static countdown field and in CampaignSavedData.
 */
public final class IslandBuilder {
	private IslandBuilder() {}

	// Ticks left before the deferred Hearth cave carve runs; 0 means none is pending.
	private static int delayedHearthCarveTicks = 0;

	/**
	 * Always sets the countdown back to 10, even when a carve is already pending, so repeated
	 * calls push the one carve later instead of queuing more.
	 */
	public static void scheduleDelayedHearthCarve() {
		delayedHearthCarveTicks = 10; // schedule delay to carve
	}

	/**
	 * Counts down by one per call and carves on the call that takes the counter from 1 to 0.
	 * Example: after scheduling, calls one to nine leave 9 down to 1, the tenth runs the carve,
	 * and later calls return at once until the next schedule.
	 */
	public static void tickDelayedCarves(MinecraftServer server) {
		// A null server returns before the decrement, so the countdown pauses rather than runs
		// out.
		if (delayedHearthCarveTicks <= 0 || server == null) return;
		delayedHearthCarveTicks--;
		if (delayedHearthCarveTicks != 0) return;
		// The counter is already 0 here, so if the isles level is not loaded the pending carve is
		// simply dropped.
		ServerLevel isles = server.getLevel(FloatingIslesDimension.DIMENSION_KEY);
		if (isles != null) carveHearthCaveAndStairs(isles);
	}

	/** Ensure island structure exists (tracked by SavedData). */
	public static void ensureIslandBuilt(ServerLevel level, FloatingIslesDimension.IsleId isle) {
		if (level == null || isle == null || level.getServer() == null) return;
		CampaignSavedData data = CampaignSavedData.get(level.getServer());
		// An isle that is already built is not placed again. Crown of Sky still calls the prison
		// builder, which returns at once while its marker shrine exists, so in practice the prison
		// is only rebuilt if it has gone.
		if (data.isIslandBuilt(isle.getId())) {
			if (isle == FloatingIslesDimension.IsleId.CROWN_OF_SKY) buildCrownOfSkyPrison(level, isle.getSpawnPos());
			return;
		}

		// The template is tried first; a hand-written builder runs only when no template could be
		// placed for this isle id.
		boolean templatePlaced = IslandStructureLoader.tryPlaceIslandTemplate(level, isle.getId(), isle.getSpawnPos());
		if (!templatePlaced) {
			// Fallback when no template could be placed.
			switch (isle) {
				// Every builder gets the isle's spawn position as its origin and lays its features
				// at offsets from it.
				case HEARTH_VILLAGE -> buildHearthVillage(level, isle.getSpawnPos());
				case REBEL_CITADEL -> buildRebelCitadel(level, isle.getSpawnPos());
				case CINDER_REACH -> buildCinderReach(level, isle.getSpawnPos());
				case DROWNED_MERCY -> buildDrownedMercy(level, isle.getSpawnPos());
				case HOLLOWSTONE -> buildHollowstone(level, isle.getSpawnPos());
				case WINDLESS_HEIGHTS -> buildWindlessHeights(level, isle.getSpawnPos());
				case CROWN_OF_SKY -> buildCrownOfSky(level, isle.getSpawnPos());
				// Any other IsleId builds nothing here yet still gets marked built below.
				default -> {
				}
			}
		}

		// Runs for both the template and builder paths. buildCrownOfSky has already called the
		// prison builder, so this second call finds the marker shrine and returns.
		if (isle == FloatingIslesDimension.IsleId.CROWN_OF_SKY) {
			buildCrownOfSkyPrison(level, isle.getSpawnPos());
		}
		// The carve runs now and again after the countdown; both steps run whether a template or
		// the builder placed the village.
		if (isle == FloatingIslesDimension.IsleId.HEARTH_VILLAGE) {
			carveHearthCaveAndStairs(level);
			scheduleDelayedHearthCarve();
		}
		// The flag is set last, so if anything above throws, the isle stays unmarked and the next
		// call builds it again.
		data.markIslandBuilt(isle.getId());
	}

	/**
	 * Looks for a template named by the shrine id itself; if there is none, only the bare shrine
	 * block goes in at pos.
	 */
	private static void placeMemoryShrine(ServerLevel level, BlockPos pos, String shrineId) {
		if (!IslandStructureLoader.tryPlaceIslandTemplate(level, shrineId, pos)) {
			level.setBlockAndUpdate(pos, ModBlocks.MEMORY_SHRINE.get().defaultBlockState());
		}
		// Runs on both paths, so the id is set whenever a shrine block entity sits at pos, and is
		// skipped when the template put something else there.
		if (level.getBlockEntity(pos) instanceof MemoryShrineBlockEntity be) {
			be.setShrineId(shrineId);
		}
	}

	/** Clears the isle's area and the mobs in it, then builds the isle again. */
	public static void forceRebuild(ServerLevel level, FloatingIslesDimension.IsleId isle) {
		// Same guards as ensureIslandBuilt; a null level, isle or server means nothing is cleared.
		if (level == null || isle == null || level.getServer() == null) return;

		// The clearing centre is moved to where each builder puts its largest feature: Cinder
		// Reach's caldera sits 32 blocks east of the spawn, and the Drowned Mercy horizon and the
		// Hollowstone floor are centred 20 blocks south.
		BlockPos clearCenter = switch (isle) {
			case CINDER_REACH -> isle.getSpawnPos().offset(32, 0, 0);
			case DROWNED_MERCY, HOLLOWSTONE -> isle.getSpawnPos().offset(0, 0, 20);
			case CROWN_OF_SKY -> isle.getSpawnPos().offset(0, 0, 22);
			default -> isle.getSpawnPos();
		};

		// The switch expression has no default, so it names every IsleId constant. Each radius
		// reaches past what its builder covers; Cinder Reach's caldera and cliff ring span 80
		// blocks from its centre, against a clear radius of 88.
		int clearRadius = switch (isle) {
			case HEARTH_VILLAGE, REBEL_CITADEL -> 76;
			case CINDER_REACH -> 88;
			case DROWNED_MERCY, HOLLOWSTONE -> 78;
			case WINDLESS_HEIGHTS -> 56;
			case CROWN_OF_SKY -> 66;
		};

		// The vertical window is 32 below to 48 above the centre, kept two blocks inside the build
		// limits. Example: a centre at y 100 clears y 68 to 148.
		int minY = Math.max(level.getMinBuildHeight() + 2, clearCenter.getY() - 32);
		int maxY = Math.min(level.getMaxBuildHeight() - 2, clearCenter.getY() + 48);

		// The box is square in x and z, so every Mob inside it goes, including any standing off
		// the island's edge.
		AABB clearBox = new AABB(
				clearCenter.getX() - clearRadius, minY, clearCenter.getZ() - clearRadius,
				clearCenter.getX() + clearRadius, maxY, clearCenter.getZ() + clearRadius
		);
		// discard removes each entity outright, without death handling or drops.
		for (Mob m : level.getEntitiesOfClass(Mob.class, clearBox)) {
			m.discard();
		}
		// Mobs are removed before the blocks, so none are caught in the volume as it empties.
		ArchitecturalKit.clearVolume(level, clearCenter, clearRadius, minY, maxY);

		// Forcing a rebuild resets the world geometry; start timeline fresh so burnt events can re-apply.
		if (isle == FloatingIslesDimension.IsleId.HEARTH_VILLAGE) {
			// ensureIslandBuilt never writes the mode, so after a forced Hearth rebuild the saved
			// mode reads bright until a caller overwrites it, as syncHearthTimeline does for
			// golden and relit.
			CampaignSavedData.get(level.getServer()).setHearthTimelineMode("bright");
		}

		CampaignSavedData data = CampaignSavedData.get(level.getServer());
		// Clearing the flag keeps ensureIslandBuilt from returning early, so it runs the
		// template-then-builder path again on the emptied area.
		data.clearIslandBuilt(isle.getId());
		ensureIslandBuilt(level, isle);
	}

	/**
	 * Brings the Hearth isle to the state that matches the act and ending route.
	 * Does nothing when the saved timeline mode already matches.
	 */
	public static void syncHearthTimeline(ServerLevel level, PlayerCampaignData data) {
		// A null data returns here; a null level is handled by the four-argument overload.
		if (data == null) return;
		// The ending route is the story choice stored under ending_route; only the values ending_a
		// and ending_c change the result.
		syncHearthTimeline(level, data.getCurrentAct(), data.isPrologueCompleted(), data.getStoryChoice("ending_route"));
	}

	public static void syncHearthTimeline(ServerLevel level, CampaignAct act, boolean prologueCompleted) {
		// Passes an empty route, so an EPILOGUE act here resolves to charred, since neither route
		// string matches.
		syncHearthTimeline(level, act, prologueCompleted, "");
	}

	public static void syncHearthTimeline(ServerLevel level, CampaignAct act, boolean prologueCompleted, String endingRoute) {
		if (level == null || level.getServer() == null) return;
		// Hearth coordinates below are absolute, so the method refuses any level other than the
		// isles dimension.
		if (!level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) return;

		String desiredMode;
		// Bright only before the prologue is finished. Examples: PROLOGUE with the prologue done
		// gives charred; EPILOGUE with ending_c gives golden; ENDED_LANTERN_RELIT gives relit
		// whatever the route; any other act gives charred.
		if (!prologueCompleted && act == CampaignAct.PROLOGUE) {
			desiredMode = "bright";
		} else if (act == CampaignAct.ENDED_GOLDEN_LIE
				|| (act == CampaignAct.EPILOGUE && "ending_c".equals(endingRoute))) {
			desiredMode = "golden";
		} else if (act == CampaignAct.ENDED_LANTERN_RELIT
				|| (act == CampaignAct.EPILOGUE && "ending_a".equals(endingRoute))) {
			desiredMode = "relit";
		} else {
			desiredMode = "charred";
		}

		CampaignSavedData savedData = CampaignSavedData.get(level.getServer());
		// Comparing with the saved mode makes the method idempotent: once a mode has been applied,
		// later calls with the same inputs return here without touching the world.
		if (desiredMode.equals(savedData.getHearthTimelineMode())) return;

		// forceRebuild on the Hearth writes bright itself, so nothing more is stored here.
		if ("bright".equals(desiredMode)) {
			forceRebuild(level, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
			return;
		}

		// Golden and relit both start from a fresh rebuild. forceRebuild leaves the mode as
		// bright, which is why the chosen mode is written afterwards.
		if ("golden".equals(desiredMode) || "relit".equals(desiredMode)) {
			forceRebuild(level, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
			discardHearthPrologueNpcs(level);
			if ("golden".equals(desiredMode)) {
				EndingSequenceManager.buildGoldenStatueInHearth(level);
			}
			savedData.setHearthTimelineMode(desiredMode);
			return;
		}

		// Charred does not rebuild; it only makes sure the village exists and then damages
		// whatever stands there. An unbuilt village is built first so there is something to char.
		ensureIslandBuilt(level, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);

		// Ruin erosion over the village.
		ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level);
		// These calls, like every pass below, use absolute world coordinates rather than the
		// isle's spawn position.
		ArchitecturalKit.applyRuinErosion(canvas, -36, 98, -36, 1, 118, 36, 777);
		ArchitecturalKit.applyRuinErosion(canvas, 7, 98, -36, 36, 118, 36, 779);
		ArchitecturalKit.applyRuinErosion(canvas, 2, 98, -3, 6, 118, 36, 781);

		// Char the island top between y 98 and 130.
		for (int wx = -76; wx <= 76; wx++) {
			for (int wz = -76; wz <= 76; wz++) {
				double dist = Math.hypot(wx, wz);
				if (dist > 76.0) continue;
				// Leave the cave stair mouth untouched.
				if ((wx >= 2 && wx <= 6 && wz >= -16 && wz <= -4)) continue;
				
				for (int wy = 98; wy <= 130; wy++) {
					BlockPos sp = new BlockPos(wx, wy, wz);
					BlockState s = level.getBlockState(sp);
					// Air is skipped before the four type tests, which saves most lookups above
					// the ground.
					if (s.isAir()) continue;

					// Only grass, podzol and moss change. Example: wx 3, wz 4 sums to 7, a
					// multiple of 7, so that block turns to soul soil; wx 3, wz 5 sums to 8 and
					// becomes coarse dirt.
					if (s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL) || s.is(Blocks.MOSS_BLOCK)) {
						// Grass and moss turn to soul soil or coarse dirt.
						level.setBlockAndUpdate(sp, Math.abs(wx + wz) % 7 == 0
								? Blocks.SOUL_SOIL.defaultBlockState()
								: Blocks.COARSE_DIRT.defaultBlockState());
					}
					// Logs become stripped dark oak.
					else if (s.is(Blocks.OAK_LOG) || s.is(Blocks.SPRUCE_LOG)) {
						level.setBlockAndUpdate(sp, Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
					}
					// And leaves gone.
					else if (s.is(Blocks.OAK_LEAVES)
							|| s.is(Blocks.SPRUCE_LEAVES)
							|| s.is(Blocks.FERN)
							|| s.is(Blocks.SHORT_GRASS)
							|| s.is(Blocks.SWEET_BERRY_BUSH)) {
						level.setBlockAndUpdate(sp, Blocks.AIR.defaultBlockState());
					}
					// Water east of x = 14 becomes gravel.
					else if (s.is(Blocks.WATER) && wx > 14) {
						level.setBlockAndUpdate(sp, Blocks.GRAVEL.defaultBlockState());
					}
				}
			}
		}

		// Ash carpets and campfires across the plaza.
		for (int wx = -28; wx <= 28; wx++) {
			for (int wz = -28; wz <= 28; wz++) {
				// Leave the cave stair mouth untouched.
				if ((wx >= 2 && wx <= 6 && wz >= -16 && wz <= -4)) continue;
				if (Math.abs(wx) <= 2 && Math.abs(wz) <= 2) continue; // keep the plaza centre clear
				
				BlockPos topFace = new BlockPos(wx, 100, wz);
				BlockPos below = topFace.below();
				// Carpet needs air at y 100, a full solid block below and the hash to hit.
				// Example: wx 8, wz 0 gives 56, and 56 mod 8 is 0, so a carpet goes there if the
				// ground allows.
				if (level.getBlockState(topFace).isAir() && level.getBlockState(below).isSolidRender(level, below)
						&& Math.abs(wx * 7 + wz * 11) % 8 == 0) {
					level.setBlockAndUpdate(topFace, ModBlocks.ASH_CARPET.get().defaultBlockState());
				} else if (level.getBlockState(topFace).isAir() && level.getBlockState(below).is(Blocks.COARSE_DIRT)
						&& Math.abs(wx * 13 + wz * 5) % 37 == 0) {
					// Reached only when the carpet hash misses. The campfire replaces the coarse
					// dirt at y 99 and a carpet covers it. Example: wx 5, wz -13 gives 65 - 65 = 0
					// for the campfire test, while its carpet test gives 108 mod 8 = 4, a miss.
					level.setBlockAndUpdate(topFace.below(), Blocks.CAMPFIRE.defaultBlockState());
					level.setBlockAndUpdate(topFace, ModBlocks.ASH_CARPET.get().defaultBlockState());
				}
			}
		}
		discardHearthPrologueNpcs(level);
		// The carve runs after the char and erosion passes, so it restores the stairway, arch and
		// cave whatever those passes changed, including the mouth area they skipped.
		carveHearthCaveAndStairs(level);
		// The mode is written last, so a failure above leaves the old mode and the next sync tries
		// again.
		savedData.setHearthTimelineMode("charred");
	}

	/** Removes the prologue villagers, Orrin and Dax from the Hearth area. */
	private static void discardHearthPrologueNpcs(ServerLevel level) {
		// Absolute box, x -35 to 42, y 70 to 130, z -35 to 35; the cave carve uses the same box
		// for Orrin.
		AABB hearthBounds = new AABB(-35.0D, 70.0D, -35.0D, 42.0D, 130.0D, 35.0D);
		for (HearthVillagerNpc v : level.getEntitiesOfClass(HearthVillagerNpc.class, hearthBounds)) {
			v.discard();
		}
		for (OrrinNpc o : level.getEntitiesOfClass(OrrinNpc.class, hearthBounds)) {
			o.discard();
		}
		for (DaxNpc d : level.getEntitiesOfClass(DaxNpc.class, hearthBounds)) {
			d.discard();
		}
	}

	/** Scans from fallbackY + 6 down to fallbackY - 3 for the first solid, dry, non-leaf block; returns the Y above it. */
	private static int detectSurfaceY(ServerLevel level, int x, int fallbackY, int z) {
		// Scans ten blocks, from six above the fallback to three below. Example: a fallback of 100
		// scans y 106 down to 97.
		for (int scan = fallbackY + 6; scan >= fallbackY - 3; scan--) {
			BlockPos p = new BlockPos(x, scan, z);
			BlockState s = level.getBlockState(p);
			// Waterlogged blocks have a non-empty fluid state, so they are passed over like water
			// itself; leaves are ignored so tree crowns are not mistaken for ground.
			if (!s.isAir() && s.getFluidState().isEmpty() && !s.is(BlockTags.LEAVES)) {
				return scan + 1; // air above the solid block
			}
		}
		// Nothing solid in the window means the fallback Y itself is used as the surface.
		return fallbackY;
	}

	// Mouth of the stairway down to the Hearth cave.
	public static final BlockPos HEARTH_CAVE_ENTRY = new BlockPos(4, 100, -15);
	/**
	 * Matches the chamber centre worked out in carveHearthStairwayAndCave when the surface is
	 * found at y 100: caveY 100 - 10 = 90, and z -14 + 15 = 1.
	 */
	public static final BlockPos HEARTH_CAVE_CHAMBER_CENTER = new BlockPos(4, 90, 1);

	/**
	 * Always rewrites the whole stairway, chamber and entrance, even where they are intact, then
	 * makes sure one Orrin and one Dax exist.
	 */
	public static void carveHearthCaveAndStairs(ServerLevel level) {
		if (level == null || !level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) return;

		// Load the chunks around the stairway first.
		for (int cx = -2; cx <= 2; cx++) {
			// Loads chunks -2 to 2 on both axes, covering blocks -32 to 47 in x and z, so every
			// write below lands in a loaded chunk.
			for (int cz = -2; cz <= 2; cz++) level.getChunk(cx, cz);
		}

		// The surface is read at x 1, z -17, three blocks west and two north of the mouth, on the
		// approach path.
		int surfaceY = detectSurfaceY(level, HEARTH_CAVE_ENTRY.getX() - 3, HEARTH_CAVE_ENTRY.getY(), HEARTH_CAVE_ENTRY.getZ() - 2);
		// Clear the air space east of the stair mouth.
		for (int cx = 6; cx <= 9; cx++) {
			for (int cz = -12; cz <= -6; cz++) {
				// Clears five layers from the surface up in a 4 by 7 patch at x 6 to 9, z -12 to
				// -6.
				for (int cy = surfaceY; cy <= surfaceY + 4; cy++) {
					level.setBlockAndUpdate(new BlockPos(cx, cy, cz), Blocks.AIR.defaultBlockState());
				}
			}
		}
		// The entry keeps the fixed x and z but takes the detected Y; the callee detects the
		// surface again from that Y.
		carveHearthStairwayAndCave(level, new BlockPos(HEARTH_CAVE_ENTRY.getX(), surfaceY, HEARTH_CAVE_ENTRY.getZ()));
	}

	/** Carves the cave again when the doorway, a step, the landing or the shrine is missing; returns whether it did. */
	public static boolean ensureHearthCaveAccessible(ServerLevel level) {
		// Returns false both when the level is wrong and when nothing needed carving; only true
		// means a carve ran.
		if (level == null || !level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) return false;

		int stairX = HEARTH_CAVE_ENTRY.getX();
		// Reads the surface at the same column the carve does, x 1 being the entry x minus 3, so
		// both agree on every height.
		int surfaceY = detectSurfaceY(level, 1, HEARTH_CAVE_ENTRY.getY(), HEARTH_CAVE_ENTRY.getZ() - 2);
		int startZ = HEARTH_CAVE_ENTRY.getZ() + 1;
		// Example: a surface at 100 puts the cave floor at 90 and the first step at z -14.
		int caveY = surfaceY - 10;
		// Duplicate removal runs on every call, even when the structure passes every check.
		deduplicateHearthCaveNpcs(level, surfaceY, caveY, startZ + 10);

		// Needs air at the first step's headroom and at two heights in the mouth; doorwayClear
		// starts from this result.
		boolean mouthOpen = level.isEmptyBlock(new BlockPos(stairX, surfaceY + 1, startZ))
				&& level.isEmptyBlock(new BlockPos(stairX, surfaceY, HEARTH_CAVE_ENTRY.getZ()))
				&& level.isEmptyBlock(new BlockPos(stairX, surfaceY + 1, HEARTH_CAVE_ENTRY.getZ()));
		boolean doorwayClear = mouthOpen;
		// The inner break only leaves the dy loop; the outer loop stops through its doorwayClear
		// condition.
		for (int dx = -1; dx <= 1 && doorwayClear; dx++) {
			for (int dy = 0; dy <= 2; dy++) {
				if (!level.getBlockState(new BlockPos(stairX + dx, surfaceY + dy, HEARTH_CAVE_ENTRY.getZ())).isAir()) {
					doorwayClear = false;
					break;
				}
			}
		}

		// Each of the ten steps must be stone brick stairs, three wide, with air above up to the headroom.
		boolean allStepsClear = true;
		// Mirrors the carve's ten regular steps. Example: step 3 must be a stone-brick stair at y
		// surface - 4, z -11, with air above it.
		for (int step = 0; step <= 9 && allStepsClear; step++) {
			int stepY = surfaceY - 1 - step;
			int stepZ = startZ + step;
			// The first three steps need air up to at least surface + 3 so the mouth stays tall
			// enough. Example: step 2 sits at surface - 3, and stepY + 4 = surface + 1 is raised
			// to surface + 3.
			int headroomTop = (step <= 2) ? Math.max(stepY + 4, surfaceY + 3) : stepY + 4;
			for (int dx = -1; dx <= 1 && allStepsClear; dx++) {
				BlockPos stepPos = new BlockPos(stairX + dx, stepY, stepZ);
				if (!level.getBlockState(stepPos).is(Blocks.STONE_BRICK_STAIRS)) {
					allStepsClear = false;
					break;
				}
				for (int dy = stepY + 1; dy <= headroomTop; dy++) {
					if (!level.getBlockState(new BlockPos(stairX + dx, dy, stepZ)).isAir()) {
						allStepsClear = false;
						break;
					}
				}
			}
		}

		boolean chamberOpen = true;
		// Landing: 3-wide, 5-high air at the cave floor, 11 blocks in from the entry.
		for (int dx = -1; dx <= 1 && chamberOpen; dx++) {
			for (int dy = 0; dy <= 4; dy++) {
				int ly = caveY + dy;
				if (!level.getBlockState(new BlockPos(stairX + dx, ly, HEARTH_CAVE_ENTRY.getZ() + 11)).isAir()) {
					chamberOpen = false;
					break;
				}
			}
		}

		// z 4 is the chamber centre (startZ + 15 = 1) plus the carve's shrine offset of 3.
		BlockPos shrinePos = new BlockPos(stairX, caveY, HEARTH_CAVE_ENTRY.getZ() + 19);
		boolean shrineIntact = level.getBlockState(shrinePos).is(ModBlocks.MEMORY_SHRINE.get());

		// Any failing check triggers the full carve, which rewrites everything instead of
		// repairing just the broken part.
		if (doorwayClear && allStepsClear && chamberOpen && shrineIntact) return false;
		carveHearthCaveAndStairs(level);
		return true;
	}

    // --- Hearth village ---

    private static void buildHearthVillage(ServerLevel level, BlockPos origin) {
        // Unlike the charred and cave passes, which use fixed world coordinates, every feature
        // here is placed relative to the origin.
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        ArchitecturalKit.BlockCanvas c = ArchitecturalKit.of(level);

        // Grounded basin: grass top, dirt layer, stone below
        ArchitecturalKit.buildGroundedBasin(
                c,
                origin,
                43, 75,
                13, 23,
                101,
                Blocks.GRASS_BLOCK.defaultBlockState(),
                Blocks.GRASS_BLOCK.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(),
                Blocks.STONE.defaultBlockState(),
                true,
                false);

        // Solid stone block beneath the village core
        for (int dx = -4; dx <= 12; dx++) {
            for (int dz = -18; dz <= 8; dz++) {
                for (int y = oy - 13; y <= oy - 2; y++) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, y, oz + dz), Blocks.STONE.defaultBlockState());
                }
            }
        }

        // River spine east of center, with mossy/coarse banks and a clay/gravel bed
        for (int dz = -38; dz <= 38; dz++) {
            // The channel wanders a few blocks either side of 24 east of the origin. Example: dz 0
            // puts its centre at ox + 24; dz 11 gives sin(1.54) x 2.5 = 2.499, rounded to 2, so ox
            // + 26.
            int cx = ox + 24 + Mth.floor(Math.round(Math.sin(dz * 0.14) * 2.5));
            for (int bx = -2; bx <= 2; bx++) {
                BlockPos bp = new BlockPos(cx + bx, oy - 1, oz + dz);
                // The outer two of the five columns form banks; only an exact multiple of 3
                // (remainder 0) gets mossy cobblestone.
                if (Math.abs(bx) == 2) {
                    level.setBlockAndUpdate(
                            bp,
                            ((dz + bx) % 3 == 0) ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState());
                } else {
                    // The inner three columns get water at the ground layer, clay or gravel under
                    // it, and air above so the ground cannot cover it.
                    level.setBlockAndUpdate(bp, Blocks.WATER.defaultBlockState());
                    level.setBlockAndUpdate(
                            bp.below(),
                            (Math.abs(dz) % 4 == 0) ? Blocks.CLAY.defaultBlockState() : Blocks.GRAVEL.defaultBlockState());
                    level.setBlockAndUpdate(bp.above(), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Bridge over the river
        for (int dx = 20; dx <= 29; dx++) {
            // The middle four columns, dx 23 to 26, rise one block to hump the bridge over the
            // water.
            int lift = dx >= 23 && dx <= 26 ? 1 : 0;
            for (int wz = -1; wz <= 1; wz++) {
                BlockPos deck = new BlockPos(ox + dx, oy - 1 + lift, oz + wz);
                level.setBlockAndUpdate(
                        deck,
                        dx == 20 || dx == 29 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.OAK_PLANKS.defaultBlockState());
                // Fences go only on the two outer rows and skip the stone-brick ends, so each end
                // stays open to walk on.
                if (Math.abs(wz) == 1) {
                    if (dx >= 21 && dx <= 28) {
                        level.setBlockAndUpdate(deck.above(), Blocks.OAK_FENCE.defaultBlockState());
                    }
                }
            }
        }

        // Winding paths out from the hub.
        ArchitecturalKit.buildWindingPath(
                c,
                new BlockPos(ox, oy - 1, oz),
                new BlockPos(ox - 16, oy - 1, oz - 14),
                1.6,
                1.8,
                1.0,
                Blocks.DIRT_PATH.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.MOSS_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(
                c,
                new BlockPos(ox, oy - 1, oz),
                new BlockPos(ox - 15, oy - 1, oz + 12),
                1.6,
                -1.6,
                1.0,
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.GRAVEL.defaultBlockState(),
                Blocks.MOSSY_COBBLESTONE.defaultBlockState());
        ArchitecturalKit.buildWindingPath(
                c,
                new BlockPos(ox, oy - 1, oz),
                new BlockPos(ox + 12, oy - 1, oz + 10),
                1.6,
                1.5,
                1.0,
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.DIRT_PATH.defaultBlockState(),
                Blocks.MOSS_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(
                c,
                new BlockPos(ox, oy - 1, oz),
                new BlockPos(ox + 14, oy - 1, oz - 13),
                1.5,
                -1.5,
                1.0,
                Blocks.DIRT_PATH.defaultBlockState(),
                Blocks.GRAVEL.defaultBlockState(),
                Blocks.COARSE_DIRT.defaultBlockState());

        ArchitecturalKit.buildWindingPath(
                c,
                new BlockPos(ox, oy - 1, oz + 5),
                new BlockPos(ox - 4, oy - 1, oz + 20),
                1.5,
                1.4,
                1.0,
                Blocks.DIRT_PATH.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.MOSS_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(
                c,
                new BlockPos(ox + 6, oy - 1, oz),
                new BlockPos(ox + 21, oy - 1, oz),
                1.4,
                0.9,
                1.0,
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.DIRT_PATH.defaultBlockState(),
                Blocks.MOSS_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(
                c,
                new BlockPos(ox, oy - 1, oz - 4),
                new BlockPos(ox + 4, oy - 1, oz - 17),
                1.4,
                0.8,
                1.0,
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
                Blocks.ANDESITE.defaultBlockState());

        // Gathering ring (chiseled rim + stone-brick paving)
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                double d = Math.hypot(dx, dz);
                // The 6.4 cutoff keeps points such as (6, 2), at distance 6.32, and drops (6, 3)
                // at 6.71.
                if (d > 6.4) {
                    continue;
                }
                BlockPos sq = new BlockPos(ox + dx, oy - 1, oz + dz);
                level.setBlockAndUpdate(
                        sq,
                        d >= 5.2 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : StructureDetailHelper.stoneBrickBlend(sq));
            }
        }
        // Well with peaked roof
        buildHearthWell(level, new BlockPos(ox, oy, oz + 6));

        // Oak beside the square
        ArchitecturalKit.buildCustomTree(c, new BlockPos(ox - 8, oy, oz + 7), Blocks.OAK_LOG, Blocks.OAK_LEAVES, 7);

        // Hanging lanterns by the oak
        level.setBlockAndUpdate(new BlockPos(ox - 7, oy + 3, oz + 7), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        level.setBlockAndUpdate(new BlockPos(ox - 9, oy + 3, oz + 6), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        // Market stalls
        buildMarketStall(level, new BlockPos(ox - 9, oy, oz - 2), true);
        buildMarketStall(level, new BlockPos(ox + 7, oy, oz - 3), false);

        // Hay bales
        level.setBlockAndUpdate(new BlockPos(ox + 8, oy, oz + 3), Blocks.HAY_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 9, oy, oz + 3), Blocks.HAY_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 8, oy + 1, oz + 3), Blocks.HAY_BLOCK.defaultBlockState());
        // Plank and barrel
        level.setBlockAndUpdate(new BlockPos(ox - 10, oy, oz - 5), Blocks.OAK_PLANKS.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 11, oy, oz - 5), Blocks.BARREL.defaultBlockState());

        // Farm plot (stone-brick border and divider; two water channels between wheat rows).
        for (int dx = -22; dx <= -13; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                boolean border = dx == -22 || dx == -13 || dz == -5 || dz == 5;
                // The western half, dx -22 to -18, sits one block higher, so the divider and
                // border there rise with it.
                int tierRaise = dx <= -18 ? 1 : 0;
                BlockPos plotPos = new BlockPos(ox + dx, oy - 1 + tierRaise, oz + dz);
                if (border || dx == -18) {
                    level.setBlockAndUpdate(plotPos, StructureDetailHelper.stoneBrickBlend(plotPos));
                    // The divider and the dz 0 cells of the border get no fence, leaving a gap in
                    // the middle of each long side.
                    if (dx == -18 || Math.abs(dz) == 0) {
                        continue;
                    }
                    level.setBlockAndUpdate(plotPos.above(), Blocks.OAK_FENCE.defaultBlockState());
                } else if (dx == -15 || dx == -20) {
                    level.setBlockAndUpdate(plotPos, Blocks.WATER.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(plotPos, Blocks.FARMLAND.defaultBlockState());
                    // Age 7 is the top CropBlock age, so the wheat is placed fully grown.
                    level.setBlockAndUpdate(plotPos.above(), Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
                }
            }
        }
        // A three-block post of fence, hay and a carved pumpkin inside the plot.
        level.setBlockAndUpdate(new BlockPos(ox - 16, oy, oz + 4), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 16, oy + 1, oz + 4), Blocks.HAY_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 16, oy + 2, oz + 4), Blocks.CARVED_PUMPKIN.defaultBlockState());

        // Cottages — L-shaped footprints.
        buildHearthLShapedCottage(c, new BlockPos(ox - 21, oy, oz - 20), Direction.SOUTH, Direction.EAST,
                Blocks.SPRUCE_STAIRS, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB,
                Blocks.CALCITE, Blocks.SPRUCE_PLANKS);
        buildHearthLShapedCottage(c, new BlockPos(ox - 20, oy, oz + 10), Direction.NORTH, Direction.EAST,
                Blocks.DARK_OAK_STAIRS, Blocks.DEEPSLATE_BRICK_STAIRS, Blocks.DEEPSLATE_BRICK_SLAB,
                Blocks.OAK_PLANKS, Blocks.BRICKS);
        buildHearthLShapedCottage(c, new BlockPos(ox + 9, oy, oz + 8), Direction.WEST, Direction.SOUTH,
                Blocks.SPRUCE_STAIRS, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB,
                Blocks.WHITE_TERRACOTTA, Blocks.OAK_PLANKS);
        buildHearthLShapedCottage(c, new BlockPos(ox + 14, oy, oz - 20), Direction.SOUTH, Direction.WEST,
                Blocks.OAK_STAIRS, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB,
                Blocks.CALCITE, Blocks.OAK_PLANKS);
        buildHearthLShapedCottage(c, new BlockPos(ox - 8, oy, oz + 21), Direction.NORTH, Direction.EAST,
                Blocks.SPRUCE_STAIRS, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB,
                Blocks.OAK_PLANKS, Blocks.CALCITE);

        // Outlying trees
        ArchitecturalKit.buildCustomTree(c, new BlockPos(ox + 16, oy, oz - 4), Blocks.OAK_LOG, Blocks.OAK_LEAVES, 11);
        ArchitecturalKit.buildCustomTree(c, new BlockPos(ox - 15, oy, oz + 24), Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, 29);
        ArchitecturalKit.buildCustomTree(c, new BlockPos(ox - 27, oy, oz - 10), Blocks.OAK_LOG, Blocks.OAK_LEAVES, 47);

        // Sparse flower scatter
        var flowers = new net.minecraft.world.level.block.Block[]{
                Blocks.POPPY, Blocks.DANDELION, Blocks.AZURE_BLUET, Blocks.CORNFLOWER, Blocks.FERN
        };
        // 22 points on a rough ring. The angle steps 0.38 radians, so the last point lands near
        // 7.98 radians, a little past one full turn.
        for (int i = 0; i < 22; i++) {
            // Example: i 0 gives fx = ox + 7 and fz = oz, since cos 0 times 7.5 floors to 7.
            double ang = i * 0.38;
            int fx = ox + Mth.floor(Math.cos(ang) * (7.5 + (i % 6)));
            int fz = oz + Mth.floor(Math.sin(ang) * (7.5 + (i % 5)));
            // Tested against the final coordinates, so this is the absolute strip of the cave
            // mouth, x 2 to 6, z -16 to -4, whatever the origin.
            if (fx >= 2 && fx <= 6 && fz >= -16 && fz <= -4) {
                continue; // keep this strip free of flowers
            }
            // A flower needs grass under it and air at the origin Y, so points on paths, paving or
            // water are left empty.
            if (level.getBlockState(new BlockPos(fx, oy - 1, fz)).is(Blocks.GRASS_BLOCK) && level.isEmptyBlock(new BlockPos(fx, oy, fz))) {
                level.setBlockAndUpdate(new BlockPos(fx, oy, fz), flowers[i % flowers.length].defaultBlockState());
            }
        }
        // Berry bushes at the outskirts
        for (int[] berry : new int[][]{{-24, 18}, {17, 22}, {-25, -26}, {29, -15}}) {
            BlockPos bp = new BlockPos(ox + berry[0], oy, oz + berry[1]);
            if (level.getBlockState(bp.below()).is(Blocks.GRASS_BLOCK) && level.isEmptyBlock(bp)) {
                level.setBlockAndUpdate(bp, Blocks.SWEET_BERRY_BUSH.defaultBlockState());
            }
        }
        // Lantern waystone at the hub and an unlit lantern on a fence post
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 6), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        // An array of one post; more entries would each get a fence with an unlit lantern on top.
        for (BlockPos ht : new BlockPos[]{
                new BlockPos(ox + 4, oy, oz + 3)
        }) {
            level.setBlockAndUpdate(ht, Blocks.OAK_FENCE.defaultBlockState());
            level.setBlockAndUpdate(ht.above(), ModBlocks.UNLIT_LANTERN.get().defaultBlockState());
        }
        // Short dirt-path trail toward the lantern post, only over air or grass
        for (BlockPos pp : new BlockPos[]{
                new BlockPos(ox + 3, oy, oz - 1), new BlockPos(ox + 3, oy, oz),
                new BlockPos(ox + 3, oy, oz + 1), new BlockPos(ox + 3, oy, oz + 2),
                new BlockPos(ox + 4, oy, oz + 2), new BlockPos(ox + 4, oy, oz + 3)}) {
            // The trail sits at the origin Y, one above the ground layer, and only replaces air or
            // grass there.
            if (level.getBlockState(pp).isAir() || level.getBlockState(pp).is(Blocks.GRASS_BLOCK)) {
                level.setBlockAndUpdate(pp, Blocks.DIRT_PATH.defaultBlockState());
            }
        }

        // Two Hearth Crates near the hub waystone.
        level.setBlockAndUpdate(new BlockPos(ox - 5, oy, oz - 4), ModBlocks.HEARTH_CRATE.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 6, oy, oz - 4), ModBlocks.HEARTH_CRATE.get().defaultBlockState());

        // Streetlamps along the path branches.
        buildHearthStreetlamp(level, new BlockPos(ox - 6, oy, oz + 2), Direction.EAST);
        buildHearthStreetlamp(level, new BlockPos(ox + 6, oy, oz - 5), Direction.WEST);
        buildHearthStreetlamp(level, new BlockPos(ox - 11, oy, oz - 10), Direction.SOUTH);
        buildHearthStreetlamp(level, new BlockPos(ox + 19, oy, oz + 2), Direction.EAST);

        // Roles are stored on each villager before it is added to the level.
        spawnHearthVillager(level, ox - 4, oy, oz - 3, "CRATE_RECEIVER");
        spawnHearthVillager(level, ox - 4, oy, oz + 4, "BREAD_RECEIVER");
        spawnHearthVillager(level, ox + 3, oy, oz - 2, "VILLAGE_ELDER");

        // ensureIslandBuilt calls both again after this builder returns, so the carve runs twice
        // now and once more when the countdown ends.
        carveHearthCaveAndStairs(level);
        scheduleDelayedHearthCarve();
    }

    /** Streetlamp: cobblestone-wall base, three-fence post and an arm with a hanging lantern. */
    private static void buildHearthStreetlamp(ServerLevel level, BlockPos base, Direction armDir) {
        level.setBlockAndUpdate(base, Blocks.COBBLESTONE_WALL.defaultBlockState());
        level.setBlockAndUpdate(base.above(1), Blocks.SPRUCE_FENCE.defaultBlockState());
        level.setBlockAndUpdate(base.above(2), Blocks.SPRUCE_FENCE.defaultBlockState());
        level.setBlockAndUpdate(base.above(3), Blocks.SPRUCE_FENCE.defaultBlockState());
        BlockPos armTip = base.above(3).relative(armDir);
        level.setBlockAndUpdate(armTip, Blocks.SPRUCE_FENCE.defaultBlockState());
        level.setBlockAndUpdate(armTip.below(), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /**
     * The tree's last argument comes from the packed position, so a given base always passes the
     * same value.
     */
    private static void buildSimpleOakTree(ServerLevel level, BlockPos base) {
        ArchitecturalKit.buildCustomTree(
                ArchitecturalKit.of(level), base, Blocks.OAK_LOG, Blocks.OAK_LEAVES, (int) (base.asLong() ^ 0x5a5aL));
    }

    private static void buildHearthWell(ServerLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The eight outer cells form the rim and the centre becomes water.
                boolean rim = Math.abs(dx) == 1 || Math.abs(dz) == 1;
                BlockPos base = center.offset(dx, 0, dz);
                level.setBlockAndUpdate(base, rim ? StructureDetailHelper.stoneBrickBlend(base) : Blocks.WATER.defaultBlockState());
            }
        }
        // Four two-high corner posts, a chain over the water and a gabled roof on top.
        for (int cx : new int[]{-1, 1}) {
            for (int cz : new int[]{-1, 1}) {
                level.setBlockAndUpdate(center.offset(cx, 1, cz), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(center.offset(cx, 2, cz), Blocks.OAK_FENCE.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(center.offset(0, 1, 0), Blocks.CHAIN.defaultBlockState());
        // The roof starts at y + 3, on top of the two-high posts, and covers the 3 by 3 well.
        ArchitecturalKit.buildSteepGabledRoof(
                ArchitecturalKit.of(level),
                center.getX() - 1,
                center.getX() + 1,
                center.getY() + 3,
                center.getZ() - 1,
                center.getZ() + 1,
                true,
                Blocks.SPRUCE_STAIRS,
                Blocks.DARK_OAK_STAIRS,
                Blocks.DARK_OAK_SLAB,
                Blocks.STRIPPED_SPRUCE_LOG);
    }

    private static void buildMarketStall(ServerLevel level, BlockPos pos, boolean crimsonTheme) {
        // crimsonTheme picks red and yellow awnings; otherwise cyan and white.
        var awningA = crimsonTheme ? Blocks.RED_WOOL : Blocks.CYAN_WOOL;
        var awningB = crimsonTheme ? Blocks.YELLOW_WOOL : Blocks.WHITE_WOOL;
        // Row z 0 is all colour A; row z 1 alternates, B at dx 0 and 2, A at dx 1 and 3; slabs at
        // z -1 form the awning's top edge.
        for (int dx = 0; dx <= 3; dx++) {
            level.setBlockAndUpdate(pos.offset(dx, 2, 0), awningA.defaultBlockState());
            level.setBlockAndUpdate(pos.offset(dx, 2, 1), (dx % 2 == 0 ? awningB : awningA).defaultBlockState());
            level.setBlockAndUpdate(pos.offset(dx, 3, -1), Blocks.SPRUCE_SLAB.defaultBlockState());
        }
        // Two-high fence posts at x 0 and 3 carry the front of the awning.
        level.setBlockAndUpdate(pos.offset(0, 0, 0), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(0, 1, 0), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(3, 0, 0), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(3, 1, 0), Blocks.OAK_FENCE.defaultBlockState());
        // Barrel, counter slab, and a lantern standing on the barrel.
        level.setBlockAndUpdate(pos.offset(1, 0, 1), Blocks.BARREL.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(2, 0, 1), Blocks.OAK_SLAB.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(1, 1, 1), Blocks.LANTERN.defaultBlockState());
    }

    private static void buildHearthLShapedCottage(ArchitecturalKit.BlockCanvas canvas, BlockPos corner,
                                                  Direction frontFace, Direction wingOffset,
                                                  Block roofFill, Block roofTrim, Block ridgeSlab,
                                                  Block upperWall, Block accentFill) {
        // buildCottageVolume loops 0 to w inclusive, so w1 and d1 of 6 make a 7 by 7 main room;
        // the wing's 4 makes it 5 by 5.
        int w1 = 6, d1 = 6;
        // The wing is set just past the main room on the named side. Example: EAST puts the wing
        // corner at +7 x, +1 z, filling x 7 to 11 beside the main wall at x 6.
        int wOffX = wingOffset == Direction.EAST ? 7 : wingOffset == Direction.WEST ? -5 : 1;
        int wOffZ = wingOffset == Direction.SOUTH ? 7 : wingOffset == Direction.NORTH ? -5 : 1;
        BlockPos wingOrigin = corner.offset(wOffX, 0, wOffZ);
        // The wing is built first so the main room, built second, wins wherever their blocks
        // overlap.
        buildCottageVolume(canvas, wingOrigin, 4, 4, upperWall, accentFill, roofFill, roofTrim, ridgeSlab,
                frontFace, wingOffset == Direction.NORTH || wingOffset == Direction.SOUTH);
        buildCottageVolume(canvas, corner, w1, d1, upperWall, accentFill, roofFill, roofTrim, ridgeSlab,
                frontFace, frontFace == Direction.NORTH || frontFace == Direction.SOUTH);
        // Open a passage between the main volume and the wing
        int joinX = wingOffset == Direction.EAST ? 6 : wingOffset == Direction.WEST ? 0 : 3;
        int joinZ = wingOffset == Direction.SOUTH ? 6 : wingOffset == Direction.NORTH ? 0 : 3;
        for (int step = -1; step <= 1; step++) {
            int cx = joinX + (wingOffset == Direction.EAST ? step : wingOffset == Direction.WEST ? -step : 0);
            int cz = joinZ + (wingOffset == Direction.SOUTH ? step : wingOffset == Direction.NORTH ? -step : 0);
            // Heights 0 and 1 open the ground-floor doorway; height 4 opens the upper storey,
            // whose walls sit one block out from the ground walls.
            canvas.set(corner.offset(cx, 0, cz), Blocks.AIR.defaultBlockState());
            canvas.set(corner.offset(cx, 1, cz), Blocks.AIR.defaultBlockState());
            canvas.set(corner.offset(cx, 4, cz), Blocks.AIR.defaultBlockState());
        }
        // NORTH and SOUTH put the door mid-width on the front or back wall; WEST and EAST are set
        // in the next lines.
        BlockPos doorBase = corner.offset(w1 / 2, 0, frontFace == Direction.NORTH ? 0 : frontFace == Direction.SOUTH ? d1 : w1 / 2);
        if (frontFace == Direction.WEST) doorBase = corner.offset(0, 0, d1 / 2);
        else if (frontFace == Direction.EAST) doorBase = corner.offset(w1, 0, d1 / 2);
        canvas.set(doorBase, Blocks.AIR.defaultBlockState());
        canvas.set(doorBase.above(), Blocks.AIR.defaultBlockState());
        // A plank step outside the door, with a lantern hung two above it.
        BlockPos porchStep = doorBase.relative(frontFace);
        canvas.set(porchStep, Blocks.OAK_PLANKS.defaultBlockState());
        canvas.set(porchStep.above(2), Blocks.LANTERN.defaultBlockState().setValue(net.minecraft.world.level.block.LanternBlock.HANGING, true));
        // Chimney in the back corner
        for (int dy = 0; dy <= 9; dy++) {
            canvas.set(corner.offset(w1 - 1, dy, d1 - 1), dy <= 2 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.BRICKS.defaultBlockState());
        }
        canvas.set(corner.offset(w1 - 1, 10, d1 - 1), Blocks.CAMPFIRE.defaultBlockState());
        // Furniture on the ground floor is placed after both volumes so their interior clearing
        // does not erase it.
        canvas.set(corner.offset(1, 0, d1 - 1), Blocks.CRAFTING_TABLE.defaultBlockState());
        canvas.set(corner.offset(2, 0, d1 - 1), Blocks.FURNACE.defaultBlockState());
        canvas.set(corner.offset(4, 0, 1), Blocks.BOOKSHELF.defaultBlockState());
        canvas.set(corner.offset(4, 1, 1), Blocks.BARREL.defaultBlockState());
        // Adapts the canvas to a LevelWriter for the detail helper
        StructureDetailHelper.placeTableAndChair(new net.minecraft.world.level.LevelWriter() {
            public boolean setBlock(BlockPos pos, BlockState state, int flags, int maxUpdateDepth) { canvas.set(pos, state); return true; }
            public boolean removeBlock(BlockPos pos, boolean isMoving) { canvas.set(pos, Blocks.AIR.defaultBlockState()); return true; }
            public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) { canvas.set(pos, Blocks.AIR.defaultBlockState()); return true; }
        }, corner.offset(2, 0, 2), Direction.EAST, Blocks.OAK_STAIRS, Blocks.OAK_PRESSURE_PLATE);
        // A shroomlight set into the floor under a carpet lights the room from below.
        canvas.set(corner.offset(3, -1, 3), Blocks.SHROOMLIGHT.defaultBlockState());
        canvas.set(corner.offset(3, 0, 3), Blocks.RED_CARPET.defaultBlockState());
    }

    private static void buildCottageVolume(ArchitecturalKit.BlockCanvas canvas, BlockPos origin, int w, int d,
                                           Block upperWall, Block accentFill, Block roofFill, Block roofTrim,
                                           Block ridgeSlab, Direction frontFace, boolean ridgeAlongZ) {
        // The floor under the room, one below origin, mixes spruce and oak planks on a diagonal
        // pattern every third cell.
        for (int dx = 0; dx <= w; dx++) {
            for (int dz = 0; dz <= d; dz++) {
                canvas.set(origin.offset(dx, -1, dz), (dx + dz) % 3 == 0 ? Blocks.SPRUCE_PLANKS.defaultBlockState() : Blocks.OAK_PLANKS.defaultBlockState());
                // Corners are logs; other edge cells are walls; everything inside is cleared three
                // high.
                boolean corner = (dx == 0 || dx == w) && (dz == 0 || dz == d);
                boolean wall = dx == 0 || dx == w || dz == 0 || dz == d;
                for (int dy = 0; dy <= 2; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (corner) {
                        canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                    } else if (wall) {
                        // Each wall has one window, at height 1, at its midpoint. Example: w 6
                        // puts the north and south windows at dx 3.
                        boolean window = dy == 1 && ((dx == w / 2 && (dz == 0 || dz == d))
                                || (dz == d / 2 && (dx == 0 || dx == w)));
                        canvas.set(p, window
                                ? Blocks.GLASS_PANE.defaultBlockState()
                                : (dy == 0 ? StructureDetailHelper.stoneBrickBlend(p) : accentFill.defaultBlockState()));
                    } else {
                        canvas.set(p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // Overhanging upper storey, one block wider on each side
        for (int dx = -1; dx <= w + 1; dx++) {
            for (int dz = -1; dz <= d + 1; dz++) {
                // Upside-down stairs at height 2 under the overhang, at the ends of the east and
                // west walls.
                if ((dx == -1 || dx == w + 1) && (dz == 0 || dz == d)) {
                    canvas.set(origin.offset(dx, 2, dz), Blocks.SPRUCE_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, dx < 0 ? Direction.EAST : Direction.WEST)
                            .setValue(StairBlock.HALF, Half.TOP));
                }
                // Flags for the wider ring: its corners, its walls, the centre stud of each side,
                // and the bays next to the ground-floor corners.
                boolean uCorner = (dx == -1 || dx == w + 1) && (dz == -1 || dz == d + 1);
                boolean uWall = dx == -1 || dx == w + 1 || dz == -1 || dz == d + 1;
                boolean midStud = (dx == w / 2 && (dz == -1 || dz == d + 1)) || (dz == d / 2 && (dx == -1 || dx == w + 1));
                // Brace bays are the ring cells lined up with the ground-floor corners, where
                // fences may take the place of wall.
                boolean braceBay = (dx == 0 || dx == w) && (dz == -1 || dz == d + 1)
                        || (dz == 0 || dz == d) && (dx == -1 || dx == w + 1);
                // Order of rules on the ring: corner logs, a window at height 4 on the centre
                // stud, logs elsewhere on the stud, a plank band at height 3, a beam at height 5,
                // then braces or plain wall at height 4.
                for (int dy = 3; dy <= 5; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (uCorner) {
                        canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                    } else if (uWall) {
                        boolean upperWin = dy == 4 && midStud;
                        if (upperWin) {
                            canvas.set(p, Blocks.GLASS_PANE.defaultBlockState());
                        } else if (midStud) {
                            canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                        } else if (dy == 3) {
                            canvas.set(p, Blocks.OAK_PLANKS.defaultBlockState());
                        } else if (dy == 5) {
                            canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                                    .setValue(RotatedPillarBlock.AXIS, dz == -1 || dz == d + 1 ? Direction.Axis.X : Direction.Axis.Z));
                        } else if (braceBay) {
                            canvas.set(p, ArchitecturalKit.hash01(p.getX(), p.getY(), p.getZ(), 17) < 0.55
                                    ? Blocks.OAK_FENCE.defaultBlockState()
                                    : upperWall.defaultBlockState());
                        } else {
                            canvas.set(p, upperWall.defaultBlockState());
                        }
                    } else {
                        // Interior cells of the upper storey go through setIfAir instead of set.
                        canvas.setIfAir(p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // Shutters, sills and flower pots on the upper windows
        Block[] pots = {Blocks.POTTED_POPPY, Blocks.POTTED_CORNFLOWER, Blocks.POTTED_AZURE_BLUET};
        // Each entry holds an x, a z and an index. Example: the first is the north window at (w/2,
        // -1), one out from the north face.
        int[][] upperWindows = {{w / 2, -1, 0}, {w / 2, d + 1, 1}, {-1, d / 2, 2}, {w + 1, d / 2, 3}};
        Direction[] winOutDirs = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        for (int i = 0; i < upperWindows.length; i++) {
            BlockPos winPos = origin.offset(upperWindows[i][0], 4, upperWindows[i][1]);
            Direction out = winOutDirs[i];
            // side is clockwise of out. Example: out NORTH gives side EAST, so the shutters go on
            // the east and west of the spot in front of the window.
            Direction side = out.getClockWise();
            BlockPos extPos = winPos.relative(out);
            // Decorations go in only when the spot in front and both shutter spots are air, so
            // roofs or other buildings are never overwritten.
            if (canvas.get(extPos).isAir() && canvas.get(extPos.relative(side)).isAir() && canvas.get(extPos.relative(side.getOpposite())).isAir()) {
                canvas.set(extPos.relative(side), ArchitecturalKit.openShutter(Blocks.SPRUCE_TRAPDOOR, out));
                canvas.set(extPos.relative(side.getOpposite()), ArchitecturalKit.openShutter(Blocks.SPRUCE_TRAPDOOR, out));
                BlockPos sillPos = extPos.below();
                canvas.set(sillPos, Blocks.SPRUCE_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, out.getOpposite())
                        .setValue(StairBlock.HALF, Half.TOP));
                // A hash of the window position at or above 0.65 leaves the sill bare; below it
                // gets a potted flower.
                if (ArchitecturalKit.hash01(winPos.getX(), winPos.getY(), winPos.getZ(), 67) < 0.65) {
                    canvas.set(extPos, pots[i % pots.length].defaultBlockState());
                }
            }
        }
        // The roof starts at y + 6, over the upper storey, and is one block wider on every side
        // than the ground floor.
        ArchitecturalKit.buildSteepGabledRoof(canvas, origin.getX() - 1, origin.getX() + w + 1, origin.getY() + 6,
                origin.getZ() - 1, origin.getZ() + d + 1, ridgeAlongZ, roofFill, roofTrim, ridgeSlab,
                Blocks.STRIPPED_DARK_OAK_LOG, upperWall, Blocks.STRIPPED_SPRUCE_LOG);
    }

    private static void carveHearthStairwayAndCave(ServerLevel level, BlockPos entry) {
        int stairX = entry.getX();
        // The surface is detected again, starting from the entry's Y, so the chamber and the steps
        // are measured from one height.
        int surfaceY = detectSurfaceY(level, stairX - 3, entry.getY(), entry.getZ() - 2);
        int startZ = entry.getZ() + 1;
        int caveY = surfaceY - 10;

        // Room-scale hearth chamber below the stairway.
        BlockPos chamberCenter = new BlockPos(stairX, caveY, startZ + 15);
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                for (int dy = -2; dy <= 7; dy++) {
                    BlockPos p = chamberCenter.offset(dx, dy, dz);
                    // A 15 by 15 by 10 box. The outer layer is shell; the layer just inside is the
                    // finished wall, floor and ceiling; the rest becomes air.
                    boolean outerShell = Math.abs(dx) == 7 || Math.abs(dz) == 7 || dy == -2 || dy == 7;
                    boolean innerWall = !outerShell && (Math.abs(dx) == 6 || Math.abs(dz) == 6 || dy == -1 || dy == 6);

                    if (outerShell) {
                        // The remainder can be negative, so only sums that are exact multiples of
                        // 3 pick deepslate.
                        level.setBlockAndUpdate(p, (dx + dy + dz) % 3 == 0
                                ? Blocks.DEEPSLATE.defaultBlockState()
                                : Blocks.STONE.defaultBlockState());
                    } else if (innerWall) {
                        // Sea lanterns sit at heights 2 and 4 on the side walls. Example: dx 6, dz
                        // 0 gives 6, a multiple of 3, so a lantern goes there.
                        boolean rune = (dy == 2 || dy == 4) && (Math.abs(dx) == 6 || Math.abs(dz) == 6)
                                && Math.abs(dx + dz) % 3 == 0;
                        // Amethyst goes at height 3 on the side walls. Example: dx 6, dz 2 gives
                        // 4, a multiple of 4.
                        boolean amethystAccent = dy == 3
                                && (Math.abs(dx) == 6 || Math.abs(dz) == 6)
                                && Math.abs(dx - dz) % 4 == 0;
                        BlockState st = rune ? Blocks.SEA_LANTERN.defaultBlockState()
                                : amethystAccent ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                                : dy == -1 ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                                : (dx + dz) % 4 == 0 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                                : Blocks.STONE_BRICKS.defaultBlockState();
                        level.setBlockAndUpdate(p, st);
                    } else {
                        // Leaves an open room 11 by 11 from the floor up through height 5.
                        level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        // A ring of 16 gilded blackstone around the centre, set into the floor.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    level.setBlockAndUpdate(chamberCenter.offset(dx, -1, dz), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        // Four amethyst columns run from the floor to just under the ceiling.
        for (int dy = 0; dy <= 5; dy++) {
            level.setBlockAndUpdate(chamberCenter.offset(-4, dy, 4), Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(chamberCenter.offset(4, dy, 4), Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(chamberCenter.offset(-4, dy, -4), Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(chamberCenter.offset(4, dy, -4), Blocks.AMETHYST_BLOCK.defaultBlockState());
        }
        // Each cluster faces north, so it hangs off the south side of the column just south of it.
        level.setBlockAndUpdate(chamberCenter.offset(-4, 2, 3),
                Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.NORTH));
        level.setBlockAndUpdate(chamberCenter.offset(4, 2, 3),
                Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.NORTH));

        // Three blocks south of the centre, where ensureHearthCaveAccessible looks for the shrine.
        BlockPos shrinePos = chamberCenter.offset(0, 0, 3);
        level.setBlockAndUpdate(shrinePos, ModBlocks.MEMORY_SHRINE.get().defaultBlockState());
        if (level.getBlockEntity(shrinePos) instanceof MemoryShrineBlockEntity be) {
            be.setShrineId("hearth_cave");
        }

        // Stone path from the hearth entrance approach to the stairway and room.
        for (int x = 1; x <= stairX + 1; x++) {
            for (int z = entry.getZ() - 2; z <= entry.getZ(); z++) {
                level.setBlockAndUpdate(new BlockPos(x, surfaceY - 1, z), (x + z) % 3 == 0
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState());
                for (int clearY = surfaceY; clearY <= surfaceY + 3; clearY++) {
                    level.setBlockAndUpdate(new BlockPos(x, clearY, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Eleven steps, each one down and one south. The last, step 10, is the threshold at cave
        // floor level that opens into the chamber.
        for (int step = 0; step <= 10; step++) {
            int y = surfaceY - 1 - step;
            int z = startZ + step;
            boolean isChamberThreshold = step == 10;
            // The threshold floor is the cave floor; regular steps are one block lower per step.
            int stepFloorY = isChamberThreshold ? caveY : y;
            if (!isChamberThreshold) {
                // Side walls never rise above surface + 3, so early steps do not stick out above
                // the ground.
                int wallTop = Math.min(surfaceY + 3, y + 4);
                for (int dx : new int[] { -2, 2 }) {
                    for (int wy = y - 1; wy <= wallTop; wy++) {
                        // Wall blocks at or below the step are deepslate; above it, mossy or plain
                        // bricks by a repeating pattern.
                        BlockState wallMat = wy <= y
                                ? Blocks.DEEPSLATE.defaultBlockState()
                                : (step + wy) % 3 == 0
                                ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                                : Blocks.STONE_BRICKS.defaultBlockState();
                        level.setBlockAndUpdate(new BlockPos(stairX + dx, wy, z), wallMat);
                    }
                }

                // Side columns and ceiling cover the stairway and hide the room behind them.
                if (step >= 4) {
                    for (int dx : new int[] { -3, 3 }) {
                        for (int wy = y - 1; wy <= Math.min(surfaceY - 1, y + 5); wy++) {
                            level.setBlockAndUpdate(new BlockPos(stairX + dx, wy, z), Blocks.STONE.defaultBlockState());
                        }
                    }
                }
                // The ceiling is placed only where it stays below the surface. Example: step 3
                // would put it at surface + 1, so it is skipped; step 5 puts it at surface - 1.
                if (step >= 3 && y + 5 <= surfaceY - 1) {
                    for (int dx = -2; dx <= 2; dx++) {
                        level.setBlockAndUpdate(new BlockPos(stairX + dx, y + 5, z), Blocks.STONE.defaultBlockState());
                    }
                }

                // Wall lanterns on a few steps, backed by stone.
                if (step == 2 || step == 5 || step == 8) {
                    for (int dx : new int[] { -2, 2 }) {
                        int backX = dx < 0 ? stairX - 3 : stairX + 3;
                        level.setBlockAndUpdate(new BlockPos(backX, y + 2, z), Blocks.STONE.defaultBlockState());
                        level.setBlockAndUpdate(new BlockPos(backX, y + 3, z), Blocks.STONE.defaultBlockState());
                        level.setBlockAndUpdate(new BlockPos(stairX + dx, y + 2, z), Blocks.LANTERN.defaultBlockState());
                    }
                }
            }

            // Air fills three blocks wide from just above the step (from the cave floor at the
            // threshold) up to the headroom top.
            int airStartY = isChamberThreshold ? caveY : stepFloorY + 1;
            int airTop = step <= 2
                    ? Math.max(stepFloorY + 4, surfaceY + 3)
                    : stepFloorY + 4;
            for (int dx = -1; dx <= 1; dx++) {
                int x = stairX + dx;
                // The threshold gets a deepslate-brick floor instead of a stair, flush with the
                // chamber floor.
                if (isChamberThreshold) {
                    level.setBlockAndUpdate(new BlockPos(x, caveY - 2, z), Blocks.DEEPSLATE.defaultBlockState());
                    level.setBlockAndUpdate(new BlockPos(x, caveY - 1, z), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(new BlockPos(x, stepFloorY - 2, z), Blocks.DEEPSLATE.defaultBlockState());
                    level.setBlockAndUpdate(new BlockPos(x, stepFloorY - 1, z), Blocks.STONE_BRICKS.defaultBlockState());
                    level.setBlockAndUpdate(new BlockPos(x, stepFloorY, z),
                            Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                                    .setValue(StairBlock.FACING, Direction.NORTH)
                                    .setValue(StairBlock.HALF, Half.BOTTOM));
                }
                for (int airY = airStartY; airY <= airTop; airY++) {
                    level.setBlockAndUpdate(new BlockPos(x, airY, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // The arch is built on the entry's own Y, the surface found by carveHearthCaveAndStairs,
        // not the Y detected in this method.
        for (int dy = 0; dy <= 3; dy++) {
            BlockState pillar = dy == 3
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : dy % 2 == 1 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState();
            level.setBlockAndUpdate(entry.offset(-2, dy, 0), pillar);
            level.setBlockAndUpdate(entry.offset(2, dy, 0), pillar);
        }
        // The lintel spans the mouth at heights 3 and 4, and the doorway under it is cleared three
        // high.
        for (int dx = -1; dx <= 1; dx++) {
            level.setBlockAndUpdate(entry.offset(dx, 3, 0), dx == 0
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(entry.offset(dx, 4, 0), dx == 0
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICK_SLAB.defaultBlockState());
            level.setBlockAndUpdate(entry.offset(dx, -1, 0), Blocks.STONE_BRICKS.defaultBlockState());
            for (int dy = 0; dy <= 2; dy++) {
                level.setBlockAndUpdate(entry.offset(dx, dy, 0), Blocks.AIR.defaultBlockState());
            }
        }
        // Stone sits one block north of each pillar at height 3 with a lantern hung beneath it,
        // and the two blocks below are cleared.
        for (int dx : new int[] { -2, 2 }) {
            level.setBlockAndUpdate(entry.offset(dx, 3, -1), Blocks.STONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(entry.offset(dx, 2, -1),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            level.setBlockAndUpdate(entry.offset(dx, 1, -1), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(entry.offset(dx, 0, -1), Blocks.AIR.defaultBlockState());
        }

        AABB hearthNpcBox = new AABB(-35.0, 70.0, -35.0, 42.0, 130.0, 35.0);
        // AABB of a block position is a one-block box, so the inflate spans 19 by 11 by 19 around
        // the chamber centre.
        AABB chamberBox = new AABB(chamberCenter).inflate(9.0, 5.0, 9.0);
        // Orrin is searched over the whole Hearth area but kept by nearness to the path head at
        // (0, surface, -16); Dax is kept by nearness to the chamber centre.
        keepNearestEntity(level, OrrinNpc.class, hearthNpcBox, new BlockPos(0, surfaceY, -16));
        keepNearestEntity(level, DaxNpc.class, chamberBox, chamberCenter);
        // A new Orrin is made only if none is left anywhere in the Hearth box.
        if (level.getEntitiesOfClass(OrrinNpc.class, hearthNpcBox).isEmpty()) {
            OrrinNpc orrin = ModEntities.ORRIN_NPC.get().create(level);
            if (orrin != null) {
                orrin.setYoungPrologue(true);
                // Two and a half blocks west and two north of the mouth, at yaw 180, facing north.
                orrin.moveTo(entry.getX() - 1.5, surfaceY, entry.getZ() - 2.0, 180f, 0f);
                level.addFreshEntity(orrin);
            }
        }
        // A new Dax is made only if none is left near the chamber.
        if (level.getEntitiesOfClass(DaxNpc.class, chamberBox).isEmpty()) {
            DaxNpc dax = ModEntities.DAX_NPC.get().create(level);
            if (dax != null) {
                dax.setYoungPrologue(true);
                dax.moveTo(chamberCenter.getX() + 1.2, chamberCenter.getY(), chamberCenter.getZ() + 0.5, 180f, 0f);
                level.addFreshEntity(dax);
            }
        }
    }

    private static void deduplicateHearthCaveNpcs(ServerLevel level, int surfaceY, int caveY, int chamberZ) {
        AABB hearthNpcBox = new AABB(-35.0, 70.0, -35.0, 42.0, 130.0, 35.0);
        // The chamber centre is built from the arguments at the fixed x 4.
        BlockPos chamberCenter = new BlockPos(4, caveY, chamberZ);
        AABB chamberBox = new AABB(chamberCenter).inflate(9.0, 5.0, 9.0);
        keepNearestEntity(level, OrrinNpc.class, hearthNpcBox, new BlockPos(0, surfaceY, -16));
        keepNearestEntity(level, DaxNpc.class, chamberBox, chamberCenter);
    }

    // Keeps only the entity of the given type closest to the preferred position and discards the rest.
    private static <T extends Entity> void keepNearestEntity(ServerLevel level, Class<T> entityType, AABB area, BlockPos preferredPosition) {
        // Used for duplicate control: only entities of the given type inside the box are compared.
        List<T> matches = level.getEntitiesOfClass(entityType, area);
        // With zero or one match nothing is removed.
        if (matches.size() < 2) {
            return;
        }
        // Sorted by squared distance to the centre of the preferred block at its base Y, nearest
        // first.
        matches.sort(Comparator.comparingDouble(entity ->
                entity.distanceToSqr(preferredPosition.getX() + 0.5, preferredPosition.getY(), preferredPosition.getZ() + 0.5)));
        // Everything after the nearest is discarded; on equal distances the sort keeps the list's
        // own order.
        for (int i = 1; i < matches.size(); i++) {
            matches.get(i).discard();
        }
    }

    private static void buildRebelCitadel(ServerLevel level, BlockPos origin) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level);
        // Same basin call as the Hearth village, with the citadel's numbers and stone bricks under
        // the grass.
        ArchitecturalKit.buildGroundedBasin(
                canvas,
                origin,
                44,
                75,
                14,
                24,
                205,
                Blocks.GRASS_BLOCK.defaultBlockState(),
                Blocks.GRASS_BLOCK.defaultBlockState(),
                Blocks.STONE_BRICKS.defaultBlockState(),
                Blocks.STONE.defaultBlockState(),
                true,
                false
        );

        // A paved disc of radius 30 replaces the top of the basin.
        int sanctuaryR = 30;
        for (int dx = -sanctuaryR; dx <= sanctuaryR; dx++) {
            for (int dz = -sanctuaryR; dz <= sanctuaryR; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > sanctuaryR) continue;
                BlockPos topPos = new BlockPos(ox + dx, oy - 1, oz + dz);
                // Outer ring is partly overgrown with moss and grass
                if (dist > sanctuaryR - 4.5 && ArchitecturalKit.hash01(ox + dx, oy, oz + dz, 91) < 0.65) {
                    level.setBlockAndUpdate(topPos, ((dx + dz) % 4 == 0) ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(topPos, StructureDetailHelper.quartzSanctuaryBlend(topPos));
                }
            }
        }

        // Two water features east of the centre: a stepped cascade from dz 30 and a flat channel
        // from dz 22 to 28.
        for (int dz = 22; dz <= 48; dz++) {
            for (int dx = 10; dx <= 15; dx++) {
                if (dz >= 30 && dx >= 12 && dx <= 14) {
                    // The cascade gets taller going south. Example: dz 30 gives height 0, one
                    // water block; dz 48 gives (48 - 29) / 2 = 9, ten blocks.
                    for (int dy = 0; dy <= (dz - 29) / 2; dy++) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.WATER.defaultBlockState());
                    }
                } else if (dz <= 28 && dx >= 11 && dx <= 14) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 1, oz + dz), Blocks.WATER.defaultBlockState());
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 2, oz + dz), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                }
            }
        }

        // A north-south axis from the gate to the hall, and two branches east and west.
        ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox, oy - 1, oz + 12), new BlockPos(ox, oy - 1, oz - 3), 2.0, 0.0, 1.0, Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.QUARTZ_BRICKS.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox - 2, oy - 1, oz + 1), new BlockPos(ox - 16, oy - 1, oz + 1), 1.7, 1.0, 1.0, Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.STONE_BRICKS.defaultBlockState(), Blocks.MOSS_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox + 2, oy - 1, oz + 2), new BlockPos(ox + 18, oy - 1, oz + 2), 1.7, 1.0, 1.0, Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.CALCITE.defaultBlockState(), Blocks.MOSS_BLOCK.defaultBlockState());
        // Lights go every 10 blocks along the east-west path (under moss carpet) and the
        // north-south path (under trapdoors).
        for (int k : new int[]{-14, -4, 6, 16}) {
            StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox + k, oy - 1, oz + 2), Blocks.MOSS_CARPET);
            StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox, oy - 1, oz + k), Blocks.SPRUCE_TRAPDOOR);
        }

        // A 5 by 5 fountain whose middle 3 by 3 is water, surrounded by chiseled quartz.
        for (int fx = -2; fx <= 2; fx++) {
            for (int fz = 1; fz <= 5; fz++) {
                boolean basin = Math.abs(fx) <= 1 && fz >= 2 && fz <= 4;
                level.setBlockAndUpdate(new BlockPos(ox + fx, oy, oz + fz), basin ? Blocks.WATER.defaultBlockState() : Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
            }
        }
        // The pillar and gold finial stand above the centre water block.
        level.setBlockAndUpdate(new BlockPos(ox, oy + 1, oz + 3), Blocks.QUARTZ_PILLAR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox, oy + 2, oz + 3), Blocks.GOLD_BLOCK.defaultBlockState());
        // An azalea planter on a brick plinth on each side of the fountain.
        for (int px : new int[]{-6, 6}) {
            level.setBlockAndUpdate(new BlockPos(ox + px, oy, oz + 3), Blocks.STONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(ox + px, oy + 1, oz + 3), Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState());
        }

        // The hall floor is one layer above ground and gold-bordered, and everything ten blocks
        // over it is cleared before the walls go up.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -20; dz <= -6; dz++) {
                boolean goldBorder = Math.abs(dx) == 10 || dz == -20 || dz == -6;
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy, oz + dz), goldBorder ? Blocks.GOLD_BLOCK.defaultBlockState() : StructureDetailHelper.quartzSanctuaryBlend(new BlockPos(ox + dx, oy, oz + dz)));
                for (int cy = 1; cy <= 10; cy++) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + cy, oz + dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // A row of quartz stairs just outside the hall's south edge.
        for (int sx = -4; sx <= 4; sx++) {
            level.setBlockAndUpdate(new BlockPos(ox + sx, oy, oz - 5), Blocks.QUARTZ_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
        }

        // Only the perimeter of the 19 by 13 box is walled; the inside keeps the air cleared
        // above.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -19; dz <= -7; dz++) {
                boolean isCorner = Math.abs(dx) == 9 && (dz == -19 || dz == -7);
                boolean isWall = Math.abs(dx) == 9 || dz == -19 || dz == -7;
                if (!isWall) continue;
                for (int dy = 1; dy <= 7; dy++) {
                    BlockPos wp = new BlockPos(ox + dx, oy + dy, oz + dz);
                    // Main doorway: 7 wide and 4 high in the south wall.
                    boolean doorway = dz == -7 && Math.abs(dx) <= 3 && dy <= 4;
                    // Side doors: 3 wide and 3 high, at z -13 to -11 in both end walls.
                    boolean sideDoor = Math.abs(dx) == 9 && Math.abs(dz + 12) <= 1 && dy <= 3;
                    if (doorway || sideDoor) {
                        level.setBlockAndUpdate(wp, Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // Windows at heights 3 and 4. On the north wall they are at dx ±2 and ±6; on
                    // the end walls at z -16 and -9.
                    boolean window = !isCorner && (dy == 3 || dy == 4) && ((dz == -19 && Math.abs(dx) % 4 == 2) || (Math.abs(dx) == 9 && (dz == -16 || dz == -9)));
                    // Pillars at the corners and every fourth column of the north and south walls;
                    // on the south wall the doorway test comes first, so pillars inside it only
                    // appear above height 4.
                    if (isCorner || (Math.abs(dx) % 4 == 0 && (dz == -7 || dz == -19))) {
                        level.setBlockAndUpdate(wp, dy == 7 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
                    } else if (window) {
                        level.setBlockAndUpdate(wp, ((dx + dy) % 2 == 0) ? Blocks.LIGHT_BLUE_STAINED_GLASS_PANE.defaultBlockState() : Blocks.YELLOW_STAINED_GLASS_PANE.defaultBlockState());
                    } else {
                        level.setBlockAndUpdate(wp, dy == 7 ? Blocks.GOLD_BLOCK.defaultBlockState() : (dy == 1 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_BRICKS.defaultBlockState()));
                    }
                }
            }
        }
        // Two columns in front of the hall at z -5 hold the arch built next.
        for (int cx : new int[]{-5, 5}) {
            for (int dy = 1; dy <= 7; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + cx, oy + dy, oz - 5), dy == 7 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
            }
        }
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox - 5, oy + 5, oz - 6), new BlockPos(ox + 5, oy + 5, oz - 6), 2, Blocks.QUARTZ_BRICKS.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());

        // The roof starts just above the walls' gold top band at y + 7.
        ArchitecturalKit.buildSteepGabledRoof(
                canvas,
                ox - 9,
                ox + 9,
                oy + 8,
                oz - 19,
                oz - 7,
                false,
                Blocks.DARK_PRISMARINE_STAIRS,
                Blocks.QUARTZ_STAIRS,
                Blocks.DARK_PRISMARINE_SLAB,
                Blocks.BLUE_TERRACOTTA,
                Blocks.QUARTZ_BRICKS,
                Blocks.GOLD_BLOCK
        );
        // Dome above the hall
        for (int dx = -4; dx <= 4; dx++) {
            // The dome is one shell layer whose height follows a circle of radius root 20, centred
            // over z -13.
            for (int dz = -4; dz <= 4; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > 4.3) continue;
                // Examples: the centre gives sqrt(20) = 4.47, rounded to 4; (4, 0) gives sqrt(4) =
                // 2; (3, 3) gives sqrt(2) = 1.41, rounded to 1.
                int domeH = Mth.floor(Math.round(Math.sqrt(Math.max(0.0, 20.0 - d * d))));
                BlockPos dp = new BlockPos(ox + dx, oy + 12 + domeH, oz - 13 + dz);
                level.setBlockAndUpdate(dp, dx == 0 && dz == 0 ? Blocks.GOLD_BLOCK.defaultBlockState() : ((dx + dz) % 3 == 0 ? Blocks.BLUE_TERRACOTTA.defaultBlockState() : Blocks.DARK_PRISMARINE.defaultBlockState()));
            }
        }
        // The crown sits above the dome's centre, at y + 16: gold, then an end rod on top.
        level.setBlockAndUpdate(new BlockPos(ox, oy + 17, oz - 13), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox, oy + 18, oz - 13), Blocks.END_ROD.defaultBlockState());
        ArchitecturalKit.buildHangingChandelier(canvas, new BlockPos(ox, oy + 12, oz - 11), 4, false);
        level.setBlockAndUpdate(new BlockPos(ox - 6, oy + 5, oz - 18), Blocks.BLUE_BANNER.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 6, oy + 5, oz - 18), Blocks.YELLOW_BANNER.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox, oy + 1, oz - 9), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 2, oy + 1, oz - 9), Blocks.LECTERN.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 2, oy + 1, oz - 14), Blocks.BOOKSHELF.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 3, oy + 1, oz - 14), Blocks.BOOKSHELF.defaultBlockState());
        StructureDetailHelper.placeTableAndChair(level, new BlockPos(ox + 3, oy + 1, oz - 11), Direction.SOUTH, Blocks.SPRUCE_STAIRS, Blocks.OAK_PRESSURE_PLATE);
        // Orrin and Dax are spawned here on every build of this isle, with no check for ones
        // already present.
        OrrinNpc orrin = ModEntities.ORRIN_NPC.get().create(level);
        if (orrin != null) {
            orrin.moveTo(ox + 0.5, oy + 1.0, oz - 12.0, 0.0F, 0.0F);
            level.addFreshEntity(orrin);
        }
        DaxNpc dax = ModEntities.DAX_NPC.get().create(level);
        if (dax != null) {
            dax.moveTo(ox + 3.5, oy + 1.0, oz - 10.5, 25.0F, 0.0F);
            level.addFreshEntity(dax);
        }

        // The wing goes down first; the stations after it sit inside its footprint at relative x 2
        // to 6, z 2, so they are not overwritten.
        buildCitadelForgeWing(canvas, new BlockPos(ox - 20, oy, oz - 16));
        level.setBlockAndUpdate(new BlockPos(ox - 18, oy, oz - 14), Blocks.CRAFTING_TABLE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 17, oy, oz - 14), Blocks.FURNACE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 16, oy, oz - 14), Blocks.BLAST_FURNACE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 15, oy, oz - 14), Blocks.ANVIL.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 14, oy, oz - 14), Blocks.MAGMA_BLOCK.defaultBlockState());
        placeBed(level, new BlockPos(ox - 18, oy, oz - 9), Direction.SOUTH, Blocks.YELLOW_BED);
        // The chest uses the first six slots, in the order the stacks are given.
        populateSupplyChest(level, new BlockPos(ox - 13, oy, oz - 14),
                new ItemStack(Items.IRON_PICKAXE, 1),
                new ItemStack(Items.COAL, 16),
                new ItemStack(Items.IRON_INGOT, 10),
                new ItemStack(Items.DIAMOND, 4),
                new ItemStack(Items.STICK, 16),
                new ItemStack(ModItems.HEARTH_BREAD.get(), 6));
        spawnHearthVillager(level, ox - 14, oy, oz - 10, "CITADEL_FORGE_MASTER");

        // A training yard paved in smooth stone, with a stone-brick rim on the west, north and
        // south and the east side open.
        for (int dx = -19; dx <= -11; dx++) {
            for (int dz = -4; dz <= 6; dz++) {
                boolean rim = dx == -19 || dz == -4 || dz == 6;
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 1, oz + dz), rim ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.SMOOTH_STONE.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(new BlockPos(ox - 18, oy, oz + 5), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 17, oy, oz + 5), Blocks.GRINDSTONE.defaultBlockState());
        spawnDummy(level, ox - 15.5, oy, oz - 1.5);
        spawnDummy(level, ox - 15.5, oy, oz + 3.5);

        // Yaw -90 turns Sera to face east.
        SeraNpc sera = ModEntities.SERA_NPC.get().create(level);
        if (sera != null) {
            sera.moveTo(ox - 11.5, oy, oz + 1.5, -90.0F, 0.0F);
            level.addFreshEntity(sera);
        }

        // The bridge starts at x + 19 from this pillar, which carries an unlit lantern at the head
        // of the bridge.
        buildCitadelLookoutBridgeAndPavilion(canvas, new BlockPos(ox + 19, oy, oz + 2));

        ArchitecturalKit.buildCustomTree(canvas, new BlockPos(ox + 12, oy, oz - 18), Blocks.OAK_LOG, Blocks.OAK_LEAVES, 211);
        ArchitecturalKit.buildCustomTree(canvas, new BlockPos(ox - 13, oy, oz + 17), Blocks.OAK_LOG, Blocks.OAK_LEAVES, 223);
        spawnHearthVillager(level, ox + 14, oy, oz - 4, "CITADEL_SCOUT");
        spawnHearthVillager(level, ox + 15, oy, oz + 2, "CITADEL_LAMPLIGHTER");
        spawnHearthVillager(level, ox + 14, oy, oz + 8, "CITADEL_REFUGEE");

        level.setBlockAndUpdate(new BlockPos(ox + 18, oy, oz + 2), Blocks.QUARTZ_PILLAR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 18, oy + 1, oz + 2), ModBlocks.UNLIT_LANTERN.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 10, oy, oz + 10), ModBlocks.HEARTH_CRATE.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 11, oy, oz + 10), ModBlocks.HEARTH_CRATE.get().defaultBlockState());

        // ─── Gate: quartz pillars, pointed arch, hanging lanterns and a waystone ───
        for (int dy = 0; dy <= 3; dy++) {
            // Gate pillars four high at x ±3 hold the pointed arch placed next.
            level.setBlockAndUpdate(new BlockPos(ox - 3, oy + dy, oz + 11), Blocks.QUARTZ_PILLAR.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(ox + 3, oy + dy, oz + 11), Blocks.QUARTZ_PILLAR.defaultBlockState());
        }
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox - 3, oy + 4, oz + 11), new BlockPos(ox + 3, oy + 4, oz + 11), 2, Blocks.QUARTZ_BRICKS.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 2, oy + 2, oz + 11), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        level.setBlockAndUpdate(new BlockPos(ox + 2, oy + 2, oz + 11), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz + 11), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
    }

    private static void buildCitadelForgeWing(ArchitecturalKit.BlockCanvas canvas, BlockPos corner) {
        for (int dx = 0; dx <= 8; dx++) {
            for (int dz = 0; dz <= 8; dz++) {
                canvas.set(corner.offset(dx, -1, dz), StructureDetailHelper.deepslateBlend(corner.offset(dx, -1, dz)));
                boolean isCorner = (dx == 0 || dx == 8) && (dz == 0 || dz == 8);
                // && binds tighter than ||, so the east wall only covers dz 0 to 3 and the south
                // wall only dx 0 to 3, leaving the south-east part of the wing open.
                boolean isWall = dx == 0 || dz == 0 || dx == 8 && dz <= 3 || dz == 8 && dx <= 3;
                for (int dy = 0; dy <= 3; dy++) {
                    BlockPos p = corner.offset(dx, dy, dz);
                    if (isCorner) {
                        canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                    } else if (isWall) {
                        // Windows at height 1 on the walls where dx or dz is 3 use iron bars.
                        boolean win = dy == 1 && (dx == 3 || dz == 3);
                        canvas.set(p, win ? Blocks.IRON_BARS.defaultBlockState() : (dy == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.CALCITE.defaultBlockState()));
                    }
                }
            }
        }
        // The roof starts at y + 4, right above the four-high walls.
        ArchitecturalKit.buildSteepGabledRoof(
                canvas,
                corner.getX(),
                corner.getX() + 8,
                corner.getY() + 4,
                corner.getZ(),
                corner.getZ() + 8,
                false,
                Blocks.DEEPSLATE_BRICK_STAIRS,
                Blocks.DARK_OAK_STAIRS,
                Blocks.DARK_OAK_SLAB,
                Blocks.STRIPPED_DARK_OAK_LOG,
                Blocks.CALCITE,
                Blocks.STRIPPED_SPRUCE_LOG
        );
        // Chimney with a campfire on top
        for (int dy = 1; dy <= 9; dy++) {
            // The column at dz 1 rises from y 1 to 9; a second column at dz 2 starts at height 4
            // and ends in a campfire at 9.
            canvas.set(corner.offset(6, dy, 1), Blocks.COBBLESTONE.defaultBlockState());
            if (dy >= 4) {
                canvas.set(corner.offset(6, dy, 2), dy == 9 ? Blocks.CAMPFIRE.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        canvas.set(corner.offset(4, 3, 4), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /*
     * Places the blocks for a citadel's lookout bridge, which arches out to a round
     * pavilion with corner pillars, a pointed-arch roof, a hanging lantern, and a lectern.
     */
    private static void buildCitadelLookoutBridgeAndPavilion(ArchitecturalKit.BlockCanvas canvas, BlockPos start) {
        // Twelve bridge slices eastward from start.
        for (int dx = 0; dx <= 11; dx++) {
            // The bridge bows south and back. Example: dx 0 and 11 stay at z 0; dx 5 gives
            // sin(1.43) x 2.2 = 2.18, rounded to 2.
            double curveZ = Math.sin(dx / 11.0D * Math.PI) * 2.2D;
            // Slices 0 to 2 sit at the ground layer; from 3 on they rise one block, level with the
            // pavilion floor.
            int archLift = dx <= 5 ? dx >= 3 ? 1 : 0 : 1;
            int bz = Mth.floor(Math.round(curveZ));
            for (int w = -1; w <= 1; w++) {
                BlockPos deck = start.offset(dx, archLift - 1, bz + w);

                // Quartz brick kerbs on both sides of a smooth quartz middle, over deepslate
                // bricks.
                canvas.set(deck, Math.abs(w) == 1 ? Blocks.QUARTZ_BRICKS.defaultBlockState()
                        : Blocks.SMOOTH_QUARTZ.defaultBlockState());

                canvas.set(deck.below(), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
            }

            // Posts at dx 2, 6 and 10, one block beyond each kerb.
            if (dx % 4 == 2) {
                canvas.set(start.offset(dx, archLift, bz - 2), Blocks.DIORITE_WALL.defaultBlockState());

                canvas.set(start.offset(dx, archLift, bz + 2), Blocks.DIORITE_WALL.defaultBlockState());
            }
        }

        // The pavilion centre is 14 east of start and one up, so its floor matches the raised
        // bridge deck.
        BlockPos pav = start.offset(14, 1, 0);

        int r = 4;

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.hypot(dx, dz);

                // Cells up to 4.4 from the centre form the disc; from 3.2 outwards the floor is
                // gold.
                if (d > r + 0.4D) {
                    continue;
                }

                BlockPos floor = pav.offset(dx, -1, dz);

                canvas.set(floor,
                        d >= r - 0.8D ? Blocks.GOLD_BLOCK.defaultBlockState()
                                : Blocks.SMOOTH_QUARTZ.defaultBlockState());

                canvas.set(floor.below(), Blocks.QUARTZ_BRICKS.defaultBlockState());
                canvas.set(floor.below(2), Blocks.DEEPSLATE_BRICKS.defaultBlockState());

                // Wall cells sit on the outer ring, but none where |dx| is 1 or less (north and
                // south gaps) or where dx is negative and |dz| is 1 or less (a west gap). Example:
                // (-4, 0) is skipped, so the bridge enters there.
                if (d >= r - 0.6D && Math.abs(dx) > 1 && (dx >= 0 || Math.abs(dz) > 1)) {
                    canvas.set(pav.offset(dx, 0, dz), Blocks.DIORITE_WALL.defaultBlockState());
                }
            }
        }

        // Four pillar corners at ±3; each gets red and yellow wool on its west side.
        int[][] corners = {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};

        for (int i = 0; i < corners.length; i++) {
            BlockPos col = pav.offset(corners[i][0], 0, corners[i][1]);

            for (int dy = 0; dy <= 4; dy++) {
                canvas.set(col.above(dy),
                        dy == 4 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
            }

            canvas.set(col.above(3).relative(Direction.WEST),
                    (i % 2 == 0 ? Blocks.RED_WOOL : Blocks.YELLOW_WOOL).defaultBlockState());

            canvas.set(col.above(2).relative(Direction.WEST),
                    (i % 2 == 0 ? Blocks.YELLOW_WOOL : Blocks.RED_WOOL).defaultBlockState());
        }

        // Two arches cross diagonally over the pavilion, corner to corner at the pillar tops.
        ArchitecturalKit.buildPointedArch(canvas, pav.offset(-3, 4, -3), pav.offset(3, 4, 3), 2,
                Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());

        ArchitecturalKit.buildPointedArch(canvas, pav.offset(3, 4, -3), pav.offset(-3, 4, 3), 2,
                Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());

        // The chain and lantern go in after the arches so they are not overwritten at the
        // crossing.
        canvas.set(pav.offset(0, 5, 0), Blocks.CHAIN.defaultBlockState());

        canvas.set(pav.offset(0, 4, 0), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        canvas.set(pav.offset(2, 0, 0), Blocks.LECTERN.defaultBlockState());
    }

    // -------------------------------------------------------------------------
    // Cinder Reach
    // -------------------------------------------------------------------------

    private static void buildCinderReach(ServerLevel level, BlockPos origin) {
        final int ox = origin.getX();
        final int oy = origin.getY();
        final int oz = origin.getZ();
        ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level);

        // Caldera basin — noise-carved volcanic floor inside a rising cliff ring.
        BlockPos basinCenter = origin.offset(32, 0, 0);
        // The caldera is centred 32 blocks east of the origin with radius 48; a cliff ring reaches
        // 32 blocks further.
        int basinRadius = 48;
        // Columns out to 80 blocks; each gets a top block and five layers under it.
        for (int dx = -basinRadius - 32; dx <= basinRadius + 32; dx++) {
            for (int dz = -basinRadius - 32; dz <= basinRadius + 32; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > basinRadius + 32) continue;
                int wx = basinCenter.getX() + dx;
                int wz = basinCenter.getZ() + dz;
                boolean inBasin = d <= basinRadius;
                int surfY;
                BlockState deck;
                if (inBasin) {
                    // The noise samples every tenth of a block, so neighbouring columns change
                    // slowly.
                    double n = ArchitecturalKit.smoothNoise3D(wx * 0.10, 0, wz * 0.10, 301);
                    // Near the basin edge some columns step up by one block.
                    surfY = oy - 1 + (d > basinRadius - 14 && n > 0.65 ? 1 : 0);
                    // Inside the basin the floor stays at the ground layer, except that columns
                    // within 14 blocks of the rim rise one block where the noise is above 0.65.
                    deck = volcanicCitadelFloor(new BlockPos(wx, surfY, wz), true);
                } else {
                    // band goes from 0 at the basin edge to 1 at the outer rim. Example: distance
                    // 64 gives band 0.5, eased 0.574; with edge noise 0.5 the height is 0.574 x
                    // 20.5 = 11.8, rounded to 12.
                    double band = Mth.clamp((d - basinRadius) / 32.0, 0, 1);
                    double eased = Math.pow(band, 0.8);
                    double edge = ArchitecturalKit.smoothNoise3D(wx * 0.11, 1, wz * 0.11, 313);
                    double heightNoise = Mth.lerp(edge, 14, 27);
                    double cliffHeight = eased * heightNoise;
                    surfY = oy - 1 + Mth.floor(Math.round(cliffHeight));
                    // The top is obsidian only where both band and edge noise are above 0.55;
                    // otherwise blackstone above 0.45 edge noise, else deepslate bricks.
                    deck = band > 0.55 && edge > 0.55 ? Blocks.OBSIDIAN.defaultBlockState()
                            : (edge > 0.45 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                }
                level.setBlockAndUpdate(new BlockPos(wx, surfY, wz), deck);
                // Two blackstone layers, then three obsidian; only these six blocks are written
                // for each column.
                for (int depth = 1; depth <= 5; depth++) {
                    BlockPos under = new BlockPos(wx, surfY - depth, wz);
                    level.setBlockAndUpdate(under, depth <= 2 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
                }
            }
        }

        // Lava rift with obsidian rims; the terrace block to the north is left untouched.
        for (int dx = 14; dx <= 47; dx++) {
            // The rift is 37 wide, widening to 53 for dx 23 to 38.
            int half = dx >= 23 && dx <= 38 ? 26 : 18;
            for (int dz = -half; dz <= half; dz++) {
                // The terrace block, dx 23 to 37 and dz -21 to -4, is left out of the rift and
                // filled in later.
                if (dx >= 23 && dx <= 37 && dz <= -4 && dz >= -21) continue;
                int px = ox + dx;
                int pz = oz + dz;
                level.setBlockAndUpdate(new BlockPos(px, oy - 1, pz), Blocks.AIR.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(px, oy - 2, pz), Blocks.AIR.defaultBlockState());
                // Lava sits three below the origin, with an obsidian rim and floor, under two
                // cleared layers.
                boolean rim = Math.abs(dz) == half || dx == 14 || dx == 47;
                level.setBlockAndUpdate(new BlockPos(px, oy - 3, pz), rim ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.LAVA.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(px, oy - 4, pz), Blocks.OBSIDIAN.defaultBlockState());
            }
        }

        // Cliff lava falls. Two on the east face, one each on the north and south faces.
        int[][] fallSpots = {{ox + 88, oz - 16, 1}, {ox + 88, oz + 16, 1}, {ox + 32, oz - 66, 2}, {ox + 32, oz + 66, 2}};
        // Each entry holds x, z and a kind: kind 1 is flanked north, south and east; kind 2 east
        // and west.
        for (int[] f : fallSpots) {
            for (int dy = 18; dy >= -2; dy--) {
                BlockPos c = new BlockPos(f[0], oy + dy, f[1]);
                level.setBlockAndUpdate(c, Blocks.LAVA.defaultBlockState());
                if (f[2] == 1) {
                    level.setBlockAndUpdate(c.north(), Blocks.OBSIDIAN.defaultBlockState());
                    level.setBlockAndUpdate(c.south(), Blocks.OBSIDIAN.defaultBlockState());
                    level.setBlockAndUpdate(c.east(), Blocks.OBSIDIAN.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(c.east(), Blocks.OBSIDIAN.defaultBlockState());
                    level.setBlockAndUpdate(c.west(), Blocks.OBSIDIAN.defaultBlockState());
                }
            }
        }

        // Blackstone landing shelf with a gilded-blackstone border and a polished basalt centre strip.
        for (int dx = -16; dx <= 15; dx++) {
            // The loop stops at dx 15, so the east edge sits closer than 15.8; its cells with |dz|
            // up to 4 are named as border directly.
            for (int dz = -16; dz <= 16; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > 17.5) continue;
                BlockPos p = new BlockPos(ox + dx, oy - 1, oz + dz);
                // Ring from distance 15.8 outward. Example: (-16, -6) at 17.09 is border.
                boolean ring = dist >= 15.8 || (dx == 15 && Math.abs(dz) <= 4);
                BlockState deck = ring ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                        : (Math.abs(dx) <= 4 && Math.abs(dz) <= 1 ? Blocks.POLISHED_BASALT.defaultBlockState() : volcanicCitadelFloor(p, false));
                level.setBlockAndUpdate(p, deck);
                level.setBlockAndUpdate(p.below(), Blocks.BLACKSTONE.defaultBlockState());
            }
        }

        // Low obsidian wall to the north with a gap in the middle, plus obsidian crags.
        for (int dx = -10; dx <= 10; dx++) {
            // A base of 4 plus a hash-scaled 0 to 3, cast to int, so each column of the wall gets
            // its own height.
            int wallH = 4 + (int) (ArchitecturalKit.hash01(ox + dx, oy, oz - 15, 44) * 3);
            for (int dy = 0; dy <= wallH; dy++) {
                // A 3-wide, 3-high gap in the middle of the wall.
                if (Math.abs(dx) <= 1 && dy <= 2) continue;
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz - 15),
                        dy == wallH ? Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
            }
        }
        // Two crags of heights 5 and 4 beside the landing.
        buildObsidianCrag(level, new BlockPos(ox - 12, oy, oz + 8), 5);
        buildObsidianCrag(level, new BlockPos(ox - 10, oy, oz - 14), 4);

        // Smith's shelter — dark oak corner posts, blackstone walls, barred windows.
        for (int dx = -6; dx <= 6; dx++) {
            // The shelter is 13 by 8 with a checkered floor.
            for (int dz = -10; dz <= -3; dz++) {
                BlockPos floor = new BlockPos(ox + dx, oy - 1, oz + dz);
                level.setBlockAndUpdate(floor,
                        (dx + dz) % 2 == 0 ? Blocks.DEEPSLATE_BRICKS.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                for (int dy = 0; dy <= 4; dy++) {
                    BlockPos at = new BlockPos(ox + dx, oy + dy, oz + dz);
                    boolean corner = (dx == -6 || dx == 6) && (dz == -10 || dz == -3);
                    boolean edge = dx == -6 || dx == 6 || dz == -10 || dz == -3;
                    // Corner posts, a 3-wide doorway in the south wall, barred slits in the east
                    // and west walls, and gradient stone elsewhere; the inside is cleared.
                    if (corner) level.setBlockAndUpdate(at, Blocks.DARK_OAK_LOG.defaultBlockState());
                    else if (edge) {
                        boolean door = dz == -3 && Math.abs(dx) <= 1 && dy <= 2;
                        boolean slit = (dx == -6 || dx == 6) && (dz == -7 || dz == -6) && (dy == 1 || dy == 2);
                        if (door) level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
                        else if (slit) level.setBlockAndUpdate(at, Blocks.IRON_BARS.defaultBlockState());
                        else {
                            level.setBlockAndUpdate(at, ArchitecturalKit.gradientWallBlock(at, oy, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.DEEPSLATE_BRICKS.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(), Blocks.DARK_OAK_PLANKS.defaultBlockState()));
                        }
                    } else level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
                }
            }
        }
        // The roof starts at y + 5, right above the five-high walls.
        ArchitecturalKit.buildSteepGabledRoof(canvas, ox - 6, ox + 6, oy + 5, oz - 10, oz - 3, true, Blocks.DARK_OAK_STAIRS, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.DEEPSLATE_BRICKS, Blocks.DARK_OAK_LOG);
        // Two basalt chimney stacks on the north wall at x ±4, each capped by a campfire at y +
        // 11.
        for (int dx : new int[]{-4, 4}) {
            for (int dy = 0; dy <= 10; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz - 10), Blocks.POLISHED_BASALT.defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 11, oz - 10), Blocks.CAMPFIRE.defaultBlockState());
        }
        level.setBlockAndUpdate(new BlockPos(ox + 3, oy, oz - 5), Blocks.ANVIL.defaultBlockState());
        // Lantern just outside the doorway.
        level.setBlockAndUpdate(new BlockPos(ox - 2, oy + 2, oz - 2), Blocks.LANTERN.defaultBlockState());
        StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox, oy, oz - 6), Blocks.DARK_OAK_TRAPDOOR);
        StructureDetailHelper.placeTableAndChair(level, new BlockPos(ox + 2, oy, oz - 7), Direction.SOUTH, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_PRESSURE_PLATE);
        // The waystone stands between the north wall (z -15) and the shelter (z -10).
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 13), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        // Placed inside the finished shelter; the kit clears its own 5 by 3 space before filling
        // it.
        buildSafehouseKit(level, new BlockPos(ox - 4, oy, oz - 9), Blocks.RED_BED);
        populateBarrel(level, new BlockPos(ox + 7, oy, oz - 8), new ItemStack(Items.DARK_OAK_LOG, 8), new ItemStack(Items.COAL, 10), new ItemStack(Items.RAW_IRON, 4), new ItemStack(Items.BLACKSTONE, 16), new ItemStack(Items.BREAD, 5));
        SeraNpc sera = ModEntities.SERA_NPC.get().create(level);
        if (sera != null) {
            sera.moveTo(ox + 1.5, oy, oz - 6, 0.0F, 0.0F);
            level.addFreshEntity(sera);
        }
        spawnDummy(level, ox - 3.5, oy, oz + 7.5);
        spawnDummy(level, ox + 3.5, oy, oz + 7.5);
        // A 5-wide, 3-high line of ash barrier at x + 11, where the landing meets the causeway.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + 11, oy + dy, oz + dz), ModBlocks.ASH_BARRIER.get().defaultBlockState());
            }
        }

        // Ashen causeway — charred stone deck, fire-topped posts, arches with hanging lanterns.
        for (int dx = 15; dx <= 47; dx++) {
            // The causeway runs over the rift from x 15 to 47, seven wide with obsidian rails.
            for (int dz = -3; dz <= 3; dz++) {
                boolean rail = Math.abs(dz) == 3;
                BlockPos deck = new BlockPos(ox + dx, oy - 1, oz + dz);
                BlockState stone = rail ? Blocks.OBSIDIAN.defaultBlockState()
                        : (dx % 5 == 0 && Math.abs(dz) <= 1 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                level.setBlockAndUpdate(deck, stone);
                level.setBlockAndUpdate(deck.below(), Blocks.BLACKSTONE.defaultBlockState());
                // Rail posts at dx 18, 24, 30, 36 and 42, three obsidian, a netherrack top, and
                // fire on it.
                if (rail && dx % 6 == 0) {
                    for (int dy = 0; dy <= 3; dy++) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz),
                                dy == 3 ? Blocks.NETHERRACK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
                    }
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 4, oz + dz), Blocks.FIRE.defaultBlockState());
                }
            }
            // Three arches across the causeway, each with a lantern hung on a chain under the
            // crown.
            if (dx == 22 || dx == 31 || dx == 40) {
                ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox + dx, oy, oz - 3), new BlockPos(ox + dx, oy, oz + 3), 6, Blocks.OBSIDIAN.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 5, oz), Blocks.CHAIN.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 4, oz), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            }
        }
        // A second barrier across the causeway at x + 38.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + 38, oy + dy, oz + dz), ModBlocks.ASH_BARRIER.get().defaultBlockState());
            }
        }

        for (int dx = 24; dx <= 36; dx++) {
            for (int dz = -19; dz <= -4; dz++) {
                // The terrace body covers dz -19 to -10, and a 5-wide strip at dx 28 to 32 joins
                // it to the causeway.
                if (dz < -9 || Math.abs(dx - 30) <= 2) {
                    BlockPos p = new BlockPos(ox + dx, oy - 1, oz + dz);
                    level.setBlockAndUpdate(p, volcanicCitadelFloor(p, false));
                    level.setBlockAndUpdate(p.below(), Blocks.OBSIDIAN.defaultBlockState());
                }
            }
        }
        // Two arch frames, 6 and 5 high, cross the terrace at z -17 and -11.
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox + 25, oy, oz - 17), new BlockPos(ox + 35, oy, oz - 17), 6, Blocks.OBSIDIAN.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox + 25, oy, oz - 11), new BlockPos(ox + 35, oy, oz - 11), 5, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        for (int dy = 0; dy <= 7; dy++) {
            level.setBlockAndUpdate(new BlockPos(ox + 34, oy + dy, oz - 15), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
        }
        level.setBlockAndUpdate(new BlockPos(ox + 34, oy + 8, oz - 15), Blocks.CAMPFIRE.defaultBlockState());
        // Erosion is applied after the terrace is built, so it only wears blocks already there.
        ArchitecturalKit.applyRuinErosion(canvas, ox + 25, oy + 2, oz - 18, ox + 33, oy + 6, oz - 10, 319);
        // The fire shrine sits on the terrace at (30, -14), within the eroded box.
        placeMemoryShrine(level, new BlockPos(ox + 30, oy, oz - 14), "shrine_fire");

        // Cinderite ore veins.
        int[][] cinderOre = {{14, 0, -6}, {15, 0, -6}, {14, 1, -6}, {28, 0, -18}, {29, 0, -18}, {32, 0, -18}, {42, 0, 6}, {43, 0, 6}, {43, 1, 6}};
        // Each entry is an offset from the origin; the clusters stand next to the causeway and on
        // the terrace.
        for (int[] o : cinderOre) {
            level.setBlockAndUpdate(new BlockPos(ox + o[0], oy + o[1], oz + o[2]), ModBlocks.CINDERITE_ORE.get().defaultBlockState());
        }
        populateSupplyChest(level, new BlockPos(ox + 28, oy, oz - 12), new ItemStack(Items.IRON_PICKAXE, 1), new ItemStack(ModItems.CINDERITE_SHARD.get(), 3), new ItemStack(Items.COOKED_BEEF, 6), new ItemStack(Items.COAL, 8));

        // Circular boss arena to the east, ringed by a lava moat with an entry bridge on the west.
        int arenaRadius = 24;
        // The arena is centred 62 east of the origin with radius 24, overlapping the east end of
        // the rift and causeway.
        int acx = ox + 62;
        for (int dx = -arenaRadius; dx <= arenaRadius; dx++) {
            for (int dz = -arenaRadius; dz <= arenaRadius; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > arenaRadius) continue;
                BlockPos floor = new BlockPos(acx + dx, oy - 1, oz + dz);
                // The gate strip, dx -24 to -19 and |dz| up to 3, keeps the moat from cutting off
                // the west approach.
                boolean gate = dx <= -arenaRadius + 5 && Math.abs(dz) <= 3;
                // The moat is the band from 21.7 to 22.9 blocks out. Example: (22, 0) is moat;
                // (-22, 0) falls in the gate strip and stays floor; (23, 0) is curb.
                boolean lavaMoat = !gate && dist >= arenaRadius - 2.3 && dist <= arenaRadius - 1.1;
                boolean curb = dist > arenaRadius - 1.1;
                // Gilded blackstone marks a ring near radius 12 and the two diagonals out to
                // radius 19.
                boolean ember = !lavaMoat && !curb && (Math.abs(dist - 12) < 0.7 || (Math.abs(dx) == Math.abs(dz) && dist < 19));
                if (lavaMoat) {
                    level.setBlockAndUpdate(floor, Blocks.AIR.defaultBlockState());
                    level.setBlockAndUpdate(floor.below(), Blocks.LAVA.defaultBlockState());
                    level.setBlockAndUpdate(floor.below(2), Blocks.OBSIDIAN.defaultBlockState());
                } else {
                    BlockState stone = curb ? Blocks.OBSIDIAN.defaultBlockState() : (ember ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : volcanicCitadelFloor(floor, false));
                    level.setBlockAndUpdate(floor, stone);
                    level.setBlockAndUpdate(floor.below(), Blocks.OBSIDIAN.defaultBlockState());
                }
            }
        }
        // Eight ribs, each rising from the rim to a point inward.
        for (int i = 0; i < 8; i++) {
            // Example: i 0 is 22.5 degrees; cos 0.924 x 23 gives 21 and sin 0.383 x 23 gives 9 for
            // the base, and 15 and 6 at radius 16.5 for the apex, at y + 9.
            double angle = Math.PI / 8.0 + Math.PI * 2.0 * i / 8.0;
            BlockPos base = new BlockPos(acx + Mth.floor(Math.round(Math.cos(angle) * 23.0)), oy, oz + Mth.floor(Math.round(Math.sin(angle) * 23.0)));
            BlockPos apex = new BlockPos(acx + Mth.floor(Math.round(Math.cos(angle) * 16.5)), oy + 9 + (i % 2 * 2), oz + Mth.floor(Math.round(Math.sin(angle) * 16.5)));
            ArchitecturalKit.buildPointedArch(canvas, base, apex, 2, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
            level.setBlockAndUpdate(base.above(), Blocks.NETHERRACK.defaultBlockState());
            level.setBlockAndUpdate(base.above(2), Blocks.FIRE.defaultBlockState());
            // Even ribs get an 11-high deepslate column that covers the netherrack and fire placed
            // just before; odd ribs get two banners.
            if (i % 2 == 0) {
                for (int dy = 0; dy <= 10; dy++) {
                    level.setBlockAndUpdate(base.offset(0, dy, 0), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                }
                level.setBlockAndUpdate(base.above(11), Blocks.CAMPFIRE.defaultBlockState());
            } else {
                level.setBlockAndUpdate(base.above(4), Blocks.BLACK_BANNER.defaultBlockState());
                level.setBlockAndUpdate(base.above(3), Blocks.RED_BANNER.defaultBlockState());
            }
        }
        // The pedestal sits four east of the arena centre.
        placeBossSealPedestal(level, new BlockPos(acx + 4, oy, oz), "cinder_reach");

        // Clear arrival pad at the origin.
        for (int dx = -2; dx <= 2; dx++) {
            // Cleared last, so nothing built earlier can block the origin.
            for (int dz = -2; dz <= 2; dz++) {
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 1, oz + dz), Blocks.POLISHED_BASALT.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 2, oz + dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                for (int dy = 0; dy <= 2; dy++) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static BlockState volcanicCitadelFloor(BlockPos pos, boolean crater) {
        // Picks one block per hash bucket; the thresholds rise in steps and anything at 95 or more
        // (96 for the non-crater set) falls through to the last choice.
        int h = StructureDetailHelper.hash(pos);
        if (crater) {
            if (h < 38) return Blocks.BLACKSTONE.defaultBlockState();
            if (h < 64) return Blocks.BASALT.defaultBlockState();
            if (h < 86) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            if (h < 95) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        }
        if (h < 42) return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        if (h < 70) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (h < 86) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (h < 96) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    /**
     * A small spire; its top layer is gilded.
     */
    private static void buildObsidianCrag(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            // Radius 1 for layers 0 to 2, then 0. Example: height 5 gives a five-block plus shape
            // for three layers and single blocks at layers 3 and 4.
            int radius = Math.max(0, 1 - y / 3);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) > radius) continue;
                    level.setBlockAndUpdate(base.offset(dx, y, dz),
                            y == height - 1 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
                }
            }
        }
    }

    private static void buildDrownedMercy(ServerLevel level, BlockPos start) {
        int x = start.getX();
        int y = start.getY();
        int z = start.getZ();
        var canvas = com.welrato.trusting.world.structure.ArchitecturalKit.of(level);
        // The horizon is centred 20 south of the start, like the clear centre in forceRebuild.
        com.welrato.trusting.world.structure.ArchitecturalKit.buildEndlessSeaHorizon(canvas, start.offset(0, 0, 20), 0, 76, 401);

        // A disc of radius 25 at the ground layer, with stone two below.
        int r = 25;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > r) {
                    continue;
                }
                // água entre os raios 5 e 17,5, só nas faixas laterais (|dx| >= 6, |dz| <= 9)
                boolean water = dist > 5.0 && dist < 17.5 && Math.abs(dx) >= 6 && Math.abs(dz) <= 9;
                BlockPos floorPos = new BlockPos(x + dx, y - 1, z + dz);
                // Example: (10, 0) is 10 out with |dx| 10, so it is channel water with a sea
                // lantern under it.
                level.setBlockAndUpdate(floorPos, water ? Blocks.WATER.defaultBlockState()
                        : com.welrato.trusting.world.structure.StructureDetailHelper.prismarineBlend(floorPos));
                level.setBlockAndUpdate(floorPos.below(), water ? Blocks.SEA_LANTERN.defaultBlockState() : 
                        Blocks.DARK_PRISMARINE.defaultBlockState());
                level.setBlockAndUpdate(floorPos.below(2), Blocks.STONE.defaultBlockState());
            }
        }

        // arcos sobre o canal, com uma cortina de água no meio de cada um
        for (int zSpan : new int[]{-11, 7}) {
            // Each end of the channel gets a west and an east arch, at z -11 and z 7.
            com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 16, y, z + zSpan), new BlockPos(x - 6, y, z + zSpan), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
            com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x + 6, y, z + zSpan), new BlockPos(x + 16, y, z + zSpan), 5, Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
            for (int dy = 1; dy <= 5; dy++) {
                // A five-high water column at x ±11, the middle of each arch.
                level.setBlockAndUpdate(new BlockPos(x - 11, y + dy, z + zSpan), Blocks.WATER.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x + 11, y + dy, z + zSpan), Blocks.WATER.defaultBlockState());
            }
        }
        // One erosion box covers all four channel arches.
        com.welrato.trusting.world.structure.ArchitecturalKit.applyRuinErosion(canvas, x - 16, y + 3, z - 12, x + 16, y + 7, z + 8, 417);
        // marco de chegada e corais
        level.setBlockAndUpdate(new BlockPos(x, y, z - 5), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        Block[] corals = {Blocks.BRAIN_CORAL_BLOCK, Blocks.TUBE_CORAL_BLOCK, Blocks.HORN_CORAL_BLOCK};
        int[][] coral = {{-9, -2}, {9, -3}, {-11, 4}, {11, 5}};
        for (int i = 0; i < coral.length; i++) {
            BlockPos cp = new BlockPos(x + coral[i][0], y - 1, z + coral[i][1]);
            // The block is chosen by |x| mod 3: |x| 9 gives index 0 and |x| 11 gives index 2.
            level.setBlockAndUpdate(cp, corals[Math.abs(coral[i][0]) % corals.length].defaultBlockState());
            level.setBlockAndUpdate(cp.above(), Blocks.SEA_PICKLE.defaultBlockState());
        }

        // plataforma do santuário, cercada por arcos em ruína
        for (int dx = -19; dx <= -11; dx++) {
            // A 9 by 9 shrine platform north-west of the start, at the ground layer.
            for (int dz = -18; dz <= -10; dz++) {
                BlockPos fp = new BlockPos(x + dx, y - 1, z + dz);
                level.setBlockAndUpdate(fp, com.welrato.trusting.world.structure.StructureDetailHelper.prismarineBlend(fp));
            }
        }
        // Arch frames on the north, south and west sides of the platform, leaving the east side
        // open.
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 18, y, z - 17), new BlockPos(x - 12, y, z - 17), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 18, y, z - 11), new BlockPos(x - 12, y, z - 11), 5, Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 18, y, z - 17), new BlockPos(x - 18, y, z - 11), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        com.welrato.trusting.world.structure.ArchitecturalKit.applyRuinErosion(canvas, x - 19, y + 2, z - 18, x - 11, y + 7, z - 10, 431);
        // Placed after the platform's erosion so the shrine is not worn away.
        placeMemoryShrine(level, new BlockPos(x - 15, y, z - 14), "shrine_water");
        int[][] tideClusters = {{-17, 0, -17}, {-13, 0, -17}, {-18, 1, -12}, {-6, 0, 5}, {6, 0, 5}, {6, 1, 5}, {-5, 0, 18}};
        for (int[] cl : tideClusters) {
            level.setBlockAndUpdate(new BlockPos(x + cl[0], y + cl[1], z + cl[2]), ModBlocks.TIDEPEARL_CLUSTER.get().defaultBlockState());
        }
        populateSupplyChest(level, new BlockPos(x - 13, y, z - 12), new ItemStack(Items.IRON_PICKAXE, 1), new ItemStack(ModItems.TIDEPEARL.get(), 3), new ItemStack(Items.COOKED_COD, 8), new ItemStack(Items.PRISMARINE_SHARD, 6));
        // interruptor da comporta, antes da parede em z+13
        BlockPos gateSwitchBase = new BlockPos(x, y, z + 9);
        // The switch stands on a brick base four blocks before the wall at z + 13.
        level.setBlockAndUpdate(gateSwitchBase, Blocks.PRISMARINE_BRICKS.defaultBlockState());
        level.setBlockAndUpdate(gateSwitchBase.above(), com.welrato.trusting.registry.ModBlocks.WATER_GATE_SWITCH.get().defaultBlockState());
        // A 9-wide, 5-high wall at z + 13, with sea lanterns along its top.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, y + dy, z + 13), dy == 4 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.DARK_PRISMARINE.defaultBlockState());
            }
        }
        // The path runs south from just behind the wall toward the arena.
        com.welrato.trusting.world.structure.ArchitecturalKit.buildWindingPath(canvas, new BlockPos(x, y - 1, z + 14), new BlockPos(x, y - 1, z + 25), 2.8, 0.7, 1.0, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        // The arena centre is 40 south of the start, so the path reaching z + 25 meets its north
        // edge at z + 23.
        int az = z + 40;
        // ARENA: disco com aro de lanternas do mar e degraus na borda
        int arenaR = 17;
        // A disc of radius 17 at the ground layer, over dark prismarine.
        for (int dx = -arenaR; dx <= arenaR; dx++) {
            for (int dz = -arenaR; dz <= arenaR; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > arenaR) {
                    continue;
                }
                BlockPos floor = new BlockPos(x + dx, y - 1, az + dz);
                // Sea lanterns form the outermost 1.5 blocks.
                boolean ring = dist > arenaR - 1.5;
                level.setBlockAndUpdate(floor, ring ? Blocks.SEA_LANTERN.defaultBlockState() : com.welrato.trusting.world.structure.StructureDetailHelper.prismarineBlend(floor));
                level.setBlockAndUpdate(floor.below(), Blocks.DARK_PRISMARINE.defaultBlockState());
                // A raised rim from 13.5 blocks out, two high on the outer 1.5, but none where dz
                // is -12 or less, leaving the north side open for the path. Example: (0, -17) has
                // no rim.
                if (dist >= arenaR - 3.5 && dz > -arenaR + 5) {
                    int h = dist >= arenaR - 1.5 ? 2 : 1;
                    for (int dy = 0; dy < h; dy++) {
                        level.setBlockAndUpdate(floor.above(dy + 1), dy == 1 ? Blocks.OXIDIZED_COPPER.defaultBlockState() : Blocks.DARK_PRISMARINE.defaultBlockState());
                    }
                }
            }
        }
        // arcos laterais da arena
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 10, y, az - 8), new BlockPos(x - 10, y, az + 8), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
        // Arches on the west and east of the arena, each spanning 16 blocks north to south.
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x + 10, y, az - 8), new BlockPos(x + 10, y, az + 8), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
        // pedestal do selo do boss, abrigo e recursos
        placeBossSealPedestal(level, new BlockPos(x, y, az + 4), "drowned_mercy");
        // Safehouse, tree, resource pocket and barrel are placed after the arena.
        buildSafehouseKit(level, new BlockPos(x - 5, y, z - 6), Blocks.CYAN_BED);
        buildSimpleOakTree(level, new BlockPos(x + 15, y, z + 12));
        buildNaturalResourcePocket(level, new BlockPos(x + 16, y, z - 10), Blocks.STONE);
        populateBarrel(level, new BlockPos(x - 16, y, z + 12), new ItemStack(Items.OAK_LOG, 10), new ItemStack(Items.COAL, 12), new ItemStack(Items.RAW_IRON, 6), new ItemStack(Items.LAPIS_LAZULI, 6));
        // sentinelas: duas no percurso, duas na arena
        spawnAshboundGuard(level, x - 4.0, y, z + 4.0);
        // Two guards stand on the way to the arena and two inside it, all at yaw 0.
        spawnAshboundGuard(level, x + 4.0, y, z + 16.0);
        spawnAshboundGuard(level, x - 5.0, y, az + 2.0);
        spawnAshboundGuard(level, x + 5.0, y, az + 2.0);
    }

    // Hollowstone: cânion de deepslate com plataforma em degraus, guindastes, obeliscos,
    // mina subterrânea com o santuário e arena cercada por lanças.
    private static void buildHollowstone(ServerLevel level, BlockPos start) {
        int x = start.getX();
        int y = start.getY();
        int z = start.getZ();
        var canvas = com.welrato.trusting.world.structure.ArchitecturalKit.of(level);
        // The floor disc and the canyon walls are centred 20 south of the start.
        BlockPos arenaCenter = start.offset(0, 0, 20);

        // chão do cânion (raio 55) com cinco camadas de deepslate por baixo
        for (int dx = -56; dx <= 56; dx++) {
            // A disc of radius 55 with five deepslate layers under it.
            for (int dz = -56; dz <= 56; dz++) {
                if (Math.hypot(dx, dz) > 55.0) continue;
                BlockPos floor = arenaCenter.offset(dx, -1, dz);
                level.setBlockAndUpdate(floor, com.welrato.trusting.world.structure.StructureDetailHelper.deepslateBlend(floor));
                for (int d = 1; d <= 5; d++) {
                    level.setBlockAndUpdate(floor.below(d), Blocks.DEEPSLATE.defaultBlockState());
                }
            }
        }
        // paredes do cânion
        com.welrato.trusting.world.structure.ArchitecturalKit.buildSheerCanyonWalls(canvas, arenaCenter, 52, 76, 501);
        // Short names for the start coordinates, used from here to the end.
        int ox = x;
        int oy = y;
        int oz = z;
        // plataforma em degraus a leste, com relevos
        for (int dx = 8; dx <= 22; dx++) {
            // Only cells inside an ellipse around (8, 0), 15 out in x and stretched in z, are
            // stacked.
            for (int dz = -13; dz <= 13; dz++) {
                if (Math.hypot(dx - 8, dz * 0.8) > 15) continue;
                // Four tiers east of the start. Example: dx 18, dz 0 is 10 from the ellipse centre
                // and four blocks tall.
                int tier = dx >= 18 ? 4 : dx >= 14 ? 3 : dx >= 11 ? 2 : 1;
                for (int dy = 0; dy < tier; dy++) {
                    BlockPos tp = new BlockPos(ox + dx, oy + dy, oz + dz);
                    // The top layer of each tier is gilded where |dz| is a multiple of 4, giving a
                    // relief pattern.
                    boolean relief = dy == tier - 1 && Math.abs(dz) % 4 == 0;
                    level.setBlockAndUpdate(tp, relief ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                            : (dz % 5 == 0 ? Blocks.CHISELED_TUFF_BRICKS.defaultBlockState()
                            : com.welrato.trusting.world.structure.StructureDetailHelper.deepslateBlend(tp)));
                }
            }
        }
        // One 3-wide stair at the front edge of each tier: dx 7 at y 0 and dx 11, 14 and 18 at y
        // 1, 2 and 3, each replacing the tier's top block there.
        for (int sx = 7; sx <= 18; sx++) { // escadaria íngreme até a plataforma
            int sy = sx >= 18 ? 3 : sx >= 14 ? 2 : sx >= 11 ? 1 : 0;
            for (int sz = -1; sz <= 1; sz++) {
                if (sx == 7 || sx == 11 || sx == 14 || sx == 18) {
                    level.setBlockAndUpdate(new BlockPos(ox + sx, oy + sy, oz + sz), Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState().setValue(net.minecraft.world.level.block.StairBlock.FACING, net.minecraft.core.Direction.EAST));
                }
            }
        }

        // geodos de ametista (alguns com cinderite) e guindastes
        int[][] geodes = {{14, 2, -5}, {15, 2, -4}, {14, 3, -5}, {-12, 0, 9}, {-13, 1, 9}, {-11, 0, 10}, {20, 4, 8}, {21, 5, 8}};
        // Every third geode, i 0, 3 and 6, is cinderite ore; the rest are amethyst with a cluster
        // on top.
        for (int i = 0; i < geodes.length; i++) {
            int[] g = geodes[i];
            BlockPos ap = new BlockPos(ox + g[0], oy + g[1], oz + g[2]);
            level.setBlockAndUpdate(ap, (i % 3 == 0) ? ModBlocks.CINDERITE_ORE.get().defaultBlockState() : Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(ap.above(), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        }
        // cada guindaste: {dx, dy, dz, sentido do braço em x}
        for (int[] crane : new int[][]{{10, 0, 7, -1}, {-11, 0, 4, 1}}) {
            // The mast is nine tall; the arm runs six blocks from the top in the x direction given
            // by the last entry.
            BlockPos base = new BlockPos(ox + crane[0], oy, oz + crane[2]);
            for (int dy = 0; dy <= 8; dy++) {
                level.setBlockAndUpdate(base.above(dy), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
            }
            for (int bx = 0; bx <= 5; bx++) {
                level.setBlockAndUpdate(base.offset(bx * crane[3], 8, 0), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
            // Chain hangs from y 4 to 7 at the arm tip; the load sits at y 3 and 4, and its gilded
            // block replaces the chain's bottom link.
            for (int dy = 4; dy <= 7; dy++) {
                level.setBlockAndUpdate(base.offset(5 * crane[3], dy, 0), Blocks.CHAIN.defaultBlockState());
            }
            level.setBlockAndUpdate(base.offset(5 * crane[3], 3, 0), Blocks.CHISELED_DEEPSLATE.defaultBlockState());
            level.setBlockAndUpdate(base.offset(5 * crane[3], 4, 0), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        }

        // trilho com uma abertura no meio, barril e fogueira
        for (int rx = -10; rx <= 9; rx++) {
            // Rails at z -8 from x -10 to 9, with the middle five left empty.
            if (Math.abs(rx) > 2) {
                level.setBlockAndUpdate(new BlockPos(ox + rx, oy, oz - 8), Blocks.RAIL.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(new BlockPos(ox + 5, oy, oz - 7), Blocks.BARREL.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 7, oy, oz - 7), Blocks.CAMPFIRE.defaultBlockState());
        // obeliscos com fogueira no topo, em pares ao longo do caminho
        for (int ozStep : new int[]{6, 15, 23}) {
            // Pairs of obelisks at x ±5 along the way to the arena, gilded at the foot and top and
            // capped with campfires.
            for (int side : new int[]{-5, 5}) {
                BlockPos ob = new BlockPos(ox + side, oy, oz + ozStep);
                for (int dy = 0; dy <= 7; dy++) {
                    level.setBlockAndUpdate(ob.above(dy), dy != 0 && dy != 7
                            ? (dy % 2 == 0 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.TUFF_BRICKS.defaultBlockState())
                            : Blocks.GILDED_BLACKSTONE.defaultBlockState());
                }
                level.setBlockAndUpdate(ob.above(8), Blocks.CAMPFIRE.defaultBlockState());
            }
        }
        for (int dz = -14; dz <= -10; dz++) {
            level.setBlockAndUpdate(new BlockPos(ox - 10, oy + 2, oz + dz), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
        }
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 5), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());

        // escada para baixo até a mina
        for (int step = 0; step <= 4; step++) {
            // Five 3-wide steps going west and down one block each, with three blocks of headroom.
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos stair = new BlockPos(ox - 10 - step, oy - step - 1, oz - 12 + dz);
                level.setBlockAndUpdate(stair, Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                for (int c = 1; c <= 3; c++) {
                    level.setBlockAndUpdate(stair.above(c), Blocks.AIR.defaultBlockState());
                }
            }
            // Two-high fence posts on both sides of every second step.
            if (step % 2 == 0) {
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step, oz - 14), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step + 1, oz - 14), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step, oz - 10), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step + 1, oz - 10), Blocks.OAK_FENCE.defaultBlockState());
            }
        }
        // mina no fundo da escada, com o santuário e minério
        for (int dx = -20; dx <= -14; dx++) {
            // The mine room floor is at y - 5, level with the last step at x -14, and cleared four
            // high.
            for (int dz = -16; dz <= -8; dz++) {
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 5, oz + dz), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                for (int c = 1; c <= 4; c++) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 5 + c, oz + dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
        level.setBlockAndUpdate(new BlockPos(ox - 19, oy - 4, oz - 15), Blocks.LANTERN.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 19, oy - 4, oz - 9), Blocks.LANTERN.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 15, oy - 4, oz - 12), Blocks.RAIL.defaultBlockState());
        // The earth shrine stands on the mine floor, between the two lanterns.
        placeMemoryShrine(level, new BlockPos(ox - 17, oy - 4, oz - 12), "shrine_earth");
        int[][] hollowOres = {{-20, -4, -14}, {-20, -3, -14}, {-20, -4, -10}, {-15, -4, -16}, {-14, -4, -16}, {8, 1, -6}, {8, 2, -6}, {-8, 0, 6}};
        // Offsets from the start; the first five sit along the mine room's edges.
        for (int[] ore : hollowOres) {
            level.setBlockAndUpdate(new BlockPos(ox + ore[0], oy + ore[1], oz + ore[2]), ModBlocks.HOLLOWSTONE_ORE.get().defaultBlockState());
        }
        populateSupplyChest(level, new BlockPos(ox - 15, oy - 4, oz - 9), new ItemStack(Items.IRON_PICKAXE, 1), new ItemStack(Items.COAL, 12), new ItemStack(ModItems.RAW_HOLLOWSTONE.get(), 3), new ItemStack(Items.BREAD, 6));

        com.welrato.trusting.world.structure.ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox, oy - 1, oz + 16), new BlockPos(ox, oy - 1, oz + 25), 2.8, -0.6, 1.0, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), Blocks.TUFF_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());

        // ARENA: disco de deepslate com um anel de tufo cinzelado no raio 9
        int az = oz + 40;
        // The arena is 40 south of the start with radius 17.
        int arenaR = 17;
        for (int dx = -arenaR; dx <= arenaR; dx++) {
            for (int dz = -arenaR; dz <= arenaR; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > arenaR) continue;
                BlockPos floor = new BlockPos(ox + dx, oy - 1, az + dz);
                // A ring of chiseled tuff 8.2 to 9.8 blocks from the arena centre.
                boolean meridian = Math.abs((d - 9.0)) < 0.8;
                level.setBlockAndUpdate(floor, meridian ? Blocks.CHISELED_TUFF_BRICKS.defaultBlockState() : com.welrato.trusting.world.structure.StructureDetailHelper.deepslateBlend(floor));
            }
        }
        // 8 lanças inclinadas para dentro, com lanterna no topo
        for (int i = 0; i < 8; i++) {
            // Example: i 0 puts the foot at round(15.5) = 16 east of centre and the top at 12
            // east, 7 up; i 2 puts the foot 16 south.
            double ang = Math.PI * 2 * i / 8.0;
            BlockPos foot = new BlockPos(ox + net.minecraft.util.Mth.floor(Math.round(Math.cos(ang) * 15.5)), oy, az + net.minecraft.util.Mth.floor(Math.round(Math.sin(ang) * 15.5)));
            BlockPos leanTop = new BlockPos(ox + net.minecraft.util.Mth.floor(Math.round(Math.cos(ang) * 12.0)), oy + 7, az + net.minecraft.util.Mth.floor(Math.round(Math.sin(ang) * 12.0)));
            com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, foot, leanTop, 1, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
            level.setBlockAndUpdate(leanTop.above(), Blocks.LANTERN.defaultBlockState());
        }
        // Pedestal, safehouse, resource pocket and barrel, then guards, follow.
        placeBossSealPedestal(level, new BlockPos(ox, oy, az + 4), "hollowstone");
        buildSafehouseKit(level, new BlockPos(ox - 5, oy, oz - 6), Blocks.BROWN_BED);
        buildNaturalResourcePocket(level, new BlockPos(ox + 10, oy, oz - 12), Blocks.DEEPSLATE);
        populateBarrel(level, new BlockPos(ox + 10, oy, oz + 12), new ItemStack(Items.OAK_LOG, 10), new ItemStack(Items.COAL, 14), new ItemStack(Items.RAW_IRON, 8), new ItemStack(Items.OBSIDIAN, 2));
        // sentinelas: duas no percurso, duas na arena
        spawnAshboundGuard(level, ox + 5.0, oy, oz - 4.0);
        spawnAshboundGuard(level, ox - 6.0, oy, oz + 14.0);
        spawnAshboundGuard(level, ox - 5.0, oy, az + 2.0);
        spawnAshboundGuard(level, ox + 5.0, oy, az + 2.0);
    }

    private static void buildWindlessHeights(ServerLevel level, BlockPos origin) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        int radius = 26;

        // The disc reaches radius 26; cells from 26 to 27.5 become loose cloud blocks.
        for (int dx = -28; dx <= 28; dx++) {
            for (int dz = -28; dz <= 28; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > radius + 1.5) {
                    continue;
                }
                BlockPos topPos = new BlockPos(ox + dx, oy - 1, oz + dz);
                // Clears 11 blocks above each disc cell before laying the floor.
                if (dist <= radius) {
                    for (int cy = 0; cy <= 10; cy++) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + cy, oz + dz), Blocks.AIR.defaultBlockState());
                    }
                    double angle = Math.atan2(dz, dx);
                    // The angle term makes four cycles around the circle and dist times 0.16
                    // twists them outward; the double remainder keeps negative values in 0 to 2.
                    double spiralPhase = Math.abs(((angle * 4.0 / Math.PI) + dist * 0.16) % 2.0 + 2.0) % 2.0;
                    // Arms are cells whose phase is within 0.28 of a whole cycle. Example: on the
                    // east axis dx 10 gives 1.6 and is not arm, while dx 11 and 12 give 1.76 and
                    // 1.92 and are.
                    boolean onSpiralArm = dist >= 4.0 && dist <= 24.0 && (spiralPhase < 0.28 || spiralPhase > 1.72);
                    // Two thin rings of copper, at radius 4 and 15.
                    boolean innerRing = Math.abs(dist - 4.0) <= 0.6 || Math.abs(dist - 15.0) <= 0.55;
                    boolean outerRim = dist >= radius - 1.25;
                    BlockState floor;
                    if (dist <= 2.2) {
                        floor = Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
                    } else if (outerRim) {
                        floor = ((dx + dz) % 2 == 0 ? Blocks.TUFF_BRICKS : Blocks.CHISELED_TUFF_BRICKS).defaultBlockState();
                    } else if (onSpiralArm || innerRing) {
                        floor = Blocks.OXIDIZED_COPPER.defaultBlockState();
                    } else {
                        floor = StructureDetailHelper.quartzSanctuaryBlend(topPos);
                    }
                    level.setBlockAndUpdate(topPos, floor);
                    // The layer under the top is tuff in the outer 4 blocks and deepslate inside.
                    level.setBlockAndUpdate(topPos.below(), dist > radius - 4 ? Blocks.TUFF.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState());
                    // Depth falls off with the square of distance. Example: the centre gives 16 +
                    // 2 plus a hash jag of up to 3; distance 20 gives 0.245 squared x 16 = 0.96,
                    // rounded to 1, plus 2, so 3.
                    double norm = Math.max(0.0, 1.0 - dist / (radius + 0.5));
                    int jag = StructureDetailHelper.hash(topPos) % 4;
                    int depth = Math.max(2, (int) Math.round(norm * norm * 16.0) + 2 + (dist < radius - 10 ? jag : 0));
                    for (int dy = 2; dy <= depth; dy++) {
                        BlockState rock = dy <= 5 ? Blocks.ANDESITE.defaultBlockState()
                                : (dy <= 10 ? Blocks.TUFF.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState());
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy - dy, oz + dz), rock);
                    }
                } else {
                    // Cloud blocks sit three to five below the origin, depending on the hash.
                    int cloudY = oy - 3 - (StructureDetailHelper.hash(topPos) % 3);
                    level.setBlockAndUpdate(new BlockPos(ox + dx, cloudY, oz + dz),
                            ((dx + dz) % 2 == 0) ? Blocks.WHITE_STAINED_GLASS.defaultBlockState() : Blocks.CALCITE.defaultBlockState());
                }
            }
        }

        // Walls go only on cells 24.9 to 26 from the centre.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist < radius - 1.1 || dist > radius) {
                    continue;
                }
                // Cells where |dx| or |dz| is 3 or less are skipped, leaving gaps at the four
                // compass points for the balcony paths; of the rest only every third gets a wall.
                if (Math.abs(dx) > 3 && Math.abs(dz) > 3 && (dx + dz) % 3 == 0) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy, oz + dz), Blocks.DIORITE_WALL.defaultBlockState());
                }
            }
        }

        // Eight pillars at radius 21.5, starting at 22.5 degrees and spaced 45 degrees apart.
        for (int i = 0; i < 8; i++) {
            double ang = (Math.PI / 8.0) + (2.0 * Math.PI * i / 8.0);
            int px = ox + (int) Math.round(Math.cos(ang) * 21.5);
            int pz = oz + (int) Math.round(Math.sin(ang) * 21.5);
            // Heights 6, 7 and 8 repeat around the ring; even pillars also get an end rod above
            // the copper cap.
            int height = 6 + (i % 3);
            level.setBlockAndUpdate(new BlockPos(px, oy, pz), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
            for (int dy = 1; dy <= height; dy++) {
                level.setBlockAndUpdate(new BlockPos(px, oy + dy, pz), Blocks.QUARTZ_PILLAR.defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(px, oy + height + 1, pz), Blocks.OXIDIZED_COPPER.defaultBlockState());
            if (i % 2 == 0) {
                level.setBlockAndUpdate(new BlockPos(px, oy + height + 2, pz), Blocks.END_ROD.defaultBlockState());
            }
            // The inward step is the rounded unit vector toward the centre. Example: i 0 at 22.5
            // degrees gives -0.92 and -0.38, rounded to -1 and 0, so WEST.
            int inX = (int) Math.round(-Math.cos(ang));
            int inZ = (int) Math.round(-Math.sin(ang));
            Direction inwardDir = Math.abs(inX) >= Math.abs(inZ)
                    ? (inX > 0 ? Direction.EAST : Direction.WEST)
                    : (inZ > 0 ? Direction.SOUTH : Direction.NORTH);
            BlockPos arm1 = new BlockPos(px, oy + height, pz).relative(inwardDir);
            // An upside-down quartz stair juts one block inward at the pillar's top height.
            level.setBlockAndUpdate(arm1, Blocks.QUARTZ_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, inwardDir.getOpposite())
                    .setValue(StairBlock.HALF, Half.TOP));
            // Even pillars get a slab one further in and one up, and two wool blocks hanging under
            // the arm.
            if (i % 2 == 0) {
                BlockPos arm2 = arm1.relative(inwardDir).above();
                level.setBlockAndUpdate(arm2, Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState());
                level.setBlockAndUpdate(arm1.below(), (i % 4 == 0 ? Blocks.CYAN_WOOL : Blocks.WHITE_WOOL).defaultBlockState());
                level.setBlockAndUpdate(arm1.below(2), (i % 4 == 0 ? Blocks.WHITE_WOOL : Blocks.CYAN_WOOL).defaultBlockState());
            }
        }
        ArchitecturalKit.BlockCanvas windCanvas = ArchitecturalKit.of(level);
        // Pillars are joined in pairs, 0 with 1, 2 with 3 and so on, by arches between their tops.
        for (int i = 0; i < 8; i += 2) {
            double angA = (Math.PI / 8.0) + (2.0 * Math.PI * i / 8.0);
            double angB = (Math.PI / 8.0) + (2.0 * Math.PI * ((i + 1) % 8) / 8.0);
            // Example: i 0 runs from (20, y + 6, 8) to pillar 1 at (8, y + 7, 20), with a rise of
            // 3.
            BlockPos pA = new BlockPos(ox + (int) Math.round(Math.cos(angA) * 21.5),
                    oy + 6 + (i % 3), oz + (int) Math.round(Math.sin(angA) * 21.5));
            BlockPos pB = new BlockPos(ox + (int) Math.round(Math.cos(angB) * 21.5),
                    oy + 6 + ((i + 1) % 3), oz + (int) Math.round(Math.sin(angB) * 21.5));
            ArchitecturalKit.buildPointedArch(windCanvas, pA, pB, 3,
                    Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        }

        // A tapering keel hangs under the rock from 16 to 24 blocks down.
        for (int dy = 16; dy <= 24; dy++) {
            // Example: depth 16 gives radius 2 and depth 19 gives 1; from 22 on it is a single
            // chiseled quartz column.
            int rad = Math.max(0, (24 - dy) / 3);
            for (int dx = -rad; dx <= rad; dx++) {
                for (int dz = -rad; dz <= rad; dz++) {
                    if (dx * dx + dz * dz <= rad * rad) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy - dy, oz + dz),
                                dy >= 22 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState());
                    }
                }
            }
        }

        // One path and balcony for each compass direction, out through the parapet gaps.
        Direction[] cardinals = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        for (Direction dir : cardinals) {
            buildCardinalWindBalcony(level, origin, dir);
        }
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 6), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox - 2, oy - 1, oz - 6), Blocks.SPRUCE_TRAPDOOR);
        StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox + 2, oy - 1, oz - 6), Blocks.SPRUCE_TRAPDOOR);
        // A 5 by 5 altar 16 south of the origin: slab border, chiseled quartz inside, copper in
        // the centre.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos altarBase = new BlockPos(ox + dx, oy, oz + 16 + dz);
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    level.setBlockAndUpdate(altarBase, Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(altarBase, dx == 0 && dz == 0 ? Blocks.OXIDIZED_COPPER.defaultBlockState() : Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
                }
            }
        }
        // The pedestal stands one above the origin, on the altar's centre.
        placeBossSealPedestal(level, new BlockPos(ox, oy + 1, oz + 16), "windless_heights");

        SeraNpc sera = ModEntities.SERA_NPC.get().create(level);
        if (sera != null) {
            sera.moveTo(ox + 0.5, oy, oz - 11.0, 0.0F, 0.0F);
            level.addFreshEntity(sera);
        }

        // Six crystals near the rim, and two at 36 north and south, on the outer edges of those
        // balconies.
        int[][] zephyrPos = {{4, 0, -24}, {-4, 0, -24}, {4, 0, 24}, {-4, 0, 24}, {-24, 0, 4}, {24, 0, -4},
                {0, 2, radius + 10}, {0, 2, -(radius + 10)}};
        for (int[] zp : zephyrPos) {
            level.setBlockAndUpdate(new BlockPos(ox + zp[0], oy + zp[1], oz + zp[2]), ModBlocks.ZEPHYR_CRYSTAL_BLOCK.get().defaultBlockState());
        }

        populateSupplyChest(level, new BlockPos(ox + 2, oy, oz - 11),
                new ItemStack(Items.IRON_PICKAXE, 1),
                new ItemStack(ModItems.ZEPHYR_CRYSTAL.get(), 4),
                new ItemStack(Items.BLAZE_POWDER, 4),
                new ItemStack(Items.ENDER_PEARL, 4),
                new ItemStack(Items.GOLDEN_CARROT, 8));

        buildSafehouseKit(level, new BlockPos(ox - 16, oy, oz - 10), Blocks.LIGHT_BLUE_BED);
        buildSimpleOakTree(level, new BlockPos(ox - 15, oy, oz + 9));
        buildNaturalResourcePocket(level, new BlockPos(ox + 13, oy, oz - 11), Blocks.TUFF);
        populateBarrel(level, new BlockPos(ox + 14, oy, oz + 10),
                new ItemStack(Items.OAK_LOG, 10), new ItemStack(Items.COAL, 12), new ItemStack(Items.IRON_INGOT, 8),
                new ItemStack(Items.BLAZE_POWDER, 4), new ItemStack(Items.ENDER_PEARL, 3));
        spawnAshboundGuard(level, ox + 16.0, oy, oz + 12.0);
        spawnAshboundGuard(level, ox - 16.0, oy, oz + 12.0);
        spawnAshboundGuard(level, ox + 14.0, oy, oz - 14.0);
        spawnAshboundGuard(level, ox - 14.0, oy, oz + 20.0);

        // Small floating satellite platforms around the main island
        double[] satAngles = {0.42, 1.48, 2.35, 3.65, 4.72, 5.65};
        // Six small platforms around the island, at radius 40 or 44 and three height levels.
        for (int s = 0; s < satAngles.length; s++) {
            double ang = satAngles[s];
            // Example: s 0 at 0.42 radians and radius 40 gives cos 0.913 x 40 = 36.5, rounded to
            // 37, and sin 0.408 x 40 = 16.3, rounded to 16.
            int sx = ox + Mth.floor(Math.round(Math.cos(ang) * (radius + 14.0 + (s % 2) * 4.0)));
            int sz = oz + Mth.floor(Math.round(Math.sin(ang) * (radius + 14.0 + (s % 2) * 4.0)));
            // Heights 2, 5 and 8 above the origin repeat every three platforms.
            int sy = oy + 2 + (s % 3) * 3;
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    double d = Math.hypot(dx, dz);
                    if (d > 3.2) {
                        continue;
                    }
                    // A cone under each platform, deepest at the centre. Example: the centre gives
                    // 3.4 x 2.2 = 7.48, rounded to 7; distance 1 gives 5; the rim falls to the
                    // minimum of 1.
                    int drop = Math.max(1, Mth.floor(Math.round((3.4 - d) * 2.2)));
                    level.setBlockAndUpdate(new BlockPos(sx + dx, sy, sz + dz),
                            d > 2.2 ? Blocks.TUFF_BRICKS.defaultBlockState() : Blocks.SMOOTH_QUARTZ.defaultBlockState());
                    for (int dy = 1; dy <= drop; dy++) {
                        level.setBlockAndUpdate(new BlockPos(sx + dx, sy - dy, sz + dz),
                                dy >= drop ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState());
                    }
                }
            }
            level.setBlockAndUpdate(new BlockPos(sx, sy + 1, sz), Blocks.QUARTZ_PILLAR.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(sx, sy + 2, sz),
                    s % 2 == 0 ? ModBlocks.ZEPHYR_CRYSTAL_BLOCK.get().defaultBlockState() : Blocks.OXIDIZED_COPPER.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(sx + 1, sy + 2, sz),
                    s % 2 == 0 ? Blocks.CYAN_BANNER.defaultBlockState() : Blocks.WHITE_BANNER.defaultBlockState());
        }
    }

    /**
     * perp is clockwise of the outward direction, so w runs across the path.
     */
    private static void buildCardinalWindBalcony(ServerLevel level, BlockPos origin, Direction dir) {
        Direction perp = dir.getClockWise();
        for (int step = 25; step <= 29; step++) {
            // Steps 25 and 26 stay level, 27 and 28 rise one, and 29 rises two.
            int yOffset = step <= 26 ? 0 : (step <= 28 ? 1 : 2);
            for (int w = -2; w <= 2; w++) {
                // Each path cell is one below its height offset, so step 25 lies on the ground
                // layer and step 29 at y + 1.
                BlockPos p = origin.relative(dir, step).relative(perp, w).offset(0, yOffset - 1, 0);
                for (int cy = 1; cy <= 6; cy++) {
                    level.setBlockAndUpdate(p.above(cy), Blocks.AIR.defaultBlockState());
                }
                // The outer cells at w ±2 are tuff-brick kerbs with copper grates on top.
                if (Math.abs(w) == 2) {
                    level.setBlockAndUpdate(p, Blocks.TUFF_BRICKS.defaultBlockState());
                    level.setBlockAndUpdate(p.above(), Blocks.OXIDIZED_COPPER_GRATE.defaultBlockState());
                } else {
                    // Stairs at steps 27 and 29, facing outward, take the path up each rise.
                    level.setBlockAndUpdate(p, step == 27 || step == 29
                            ? Blocks.QUARTZ_STAIRS.defaultBlockState().setValue(StairBlock.FACING, dir)
                            : Blocks.SMOOTH_QUARTZ.defaultBlockState());
                    level.setBlockAndUpdate(p.below(), Blocks.DEEPSLATE.defaultBlockState());
                }
            }
        }
        // The balcony is centred 33 out and two up, so its top layer is at y + 1, level with step
        // 29.
        BlockPos balconyCenter = origin.relative(dir, 33).above(2);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // The four corners of the 7 by 7 are skipped, leaving 45 cells.
                if (Math.abs(dx) == 3 && Math.abs(dz) == 3) {
                    continue;
                }
                BlockPos top = balconyCenter.offset(dx, -1, dz);
                for (int cy = 1; cy <= 6; cy++) {
                    level.setBlockAndUpdate(top.above(cy), Blocks.AIR.defaultBlockState());
                }
                // A 3 by 3 copper grate over sea lanterns in the middle of the balcony.
                boolean isVent = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                if (isVent) {
                    level.setBlockAndUpdate(top.below(), Blocks.SEA_LANTERN.defaultBlockState());
                    level.setBlockAndUpdate(top, Blocks.WAXED_COPPER_GRATE.defaultBlockState());
                } else {
                    boolean edge = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                    level.setBlockAndUpdate(top, edge ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : StructureDetailHelper.quartzSanctuaryBlend(top));
                    level.setBlockAndUpdate(top.below(), Blocks.TUFF.defaultBlockState());
                    level.setBlockAndUpdate(top.below(2), Blocks.DEEPSLATE.defaultBlockState());
                }
            }
        }
        // Four-high posts at the inner corners, capped with oxidized copper.
        int[][] corners = {{-2, -2}, {2, -2}, {-2, 2}, {2, 2}};
        for (int[] c : corners) {
            BlockPos base = balconyCenter.offset(c[0], 0, c[1]);
            for (int dy = 0; dy <= 3; dy++) {
                level.setBlockAndUpdate(base.above(dy), dy == 3 ? Blocks.OXIDIZED_COPPER.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(balconyCenter.offset(-2, 4, -2), Blocks.CYAN_WOOL.defaultBlockState());
        level.setBlockAndUpdate(balconyCenter.offset(2, 4, 2), Blocks.WHITE_WOOL.defaultBlockState());
    }

    /** The crown-of-sky gothic cathedral: forecourt, gated sky-plaza with curtain walls and bell spires,
     *  transept with rose window and altar, the masked Cinder boss (if none is alive yet), a safehouse
     *  and the prison. */
    private static void buildCrownOfSky(ServerLevel level, BlockPos origin) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        // 7 either side of the centre, 15 wide in all.
        final int halfW = 7;   // forecourt half-width -> 15 wide
        // The base for trim heights; the walls and transept add offsets to it.
        final int wallTopY = 12; // base height for the wall trims

        ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level);
        // The underside is built first; the floors laid after it overwrite its top rows.
        buildDoomstadtFloatingUnderside(level, ox, oy, oz);

        // The forecourt runs from z -9 to 1, bordered in gold on the sides and north edge.
        for (int dx = -halfW; dx <= halfW; dx++) {
            for (int dz = -9; dz <= 1; dz++) {
                boolean border = Math.abs(dx) == halfW || dz == -9;
                // A U of gilded blackstone at |dx| 4 from z -7 to -1, closed by a row at z -1.
                boolean innerTrim = (Math.abs(dx) == halfW - 3 && Math.abs(dz + 4) <= 3) || (dz == -1 && Math.abs(dx) <= halfW - 3);
                BlockPos fp = new BlockPos(ox + dx, oy - 1, oz + dz);
                level.setBlockAndUpdate(fp, border ? Blocks.GOLD_BLOCK.defaultBlockState() : innerTrim ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : (dx + dz) % 2 == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                level.setBlockAndUpdate(fp.below(), Blocks.OBSIDIAN.defaultBlockState());
            }
        }

        // The aisle from z 2 to 13 is 11 wide, with obsidian kerbs, gold lines at |dx| 3, and a
        // gold dot in the centre every third row.
        for (int dx = -(halfW - 2); dx <= halfW - 2; dx++) {
            for (int dz = 2; dz <= 13; dz++) {
                boolean sideCurb = Math.abs(dx) == halfW - 2;
                boolean goldRun = Math.abs(dx) == 3 || (dx == 0 && dz % 3 == 0);
                BlockPos fp = new BlockPos(ox + dx, oy - 1, oz + dz);
                level.setBlockAndUpdate(fp, sideCurb ? Blocks.OBSIDIAN.defaultBlockState() : goldRun ? Blocks.GOLD_BLOCK.defaultBlockState() : (dx + dz) % 2 == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                level.setBlockAndUpdate(fp.below(), Blocks.OBSIDIAN.defaultBlockState());
            }
        }

        // Monoliths at z 1, 6 and 10 on both kerbs, each burning soul fire, with two iron bars on
        // its outer side and banners on the last two pairs.
        for (int zMonolith : new int[]{1, 6, 10}) {
            for (int sx : new int[]{-5, 5}) {
                int bx = ox + sx, bz = oz + zMonolith;
                level.setBlockAndUpdate(new BlockPos(bx, oy, bz), Blocks.CRYING_OBSIDIAN.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx, oy + 1, bz), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx, oy + 2, bz), Blocks.SOUL_SAND.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx, oy + 3, bz), Blocks.SOUL_FIRE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx + (sx < 0 ? -1 : 1), oy, bz), Blocks.IRON_BARS.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx + (sx < 0 ? -1 : 1), oy + 1, bz), Blocks.IRON_BARS.defaultBlockState());
                if (zMonolith != 1) {
                    level.setBlockAndUpdate(new BlockPos(bx, oy + 2, bz + 1), (zMonolith == 6 ? Blocks.BLACK_BANNER : Blocks.YELLOW_BANNER).defaultBlockState());
                }
            }
        }

        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 6), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());

        // The plaza runs 33 wide, from z 14 to 49.
        final int ps = 16; // plaza half-size
        final int pz = 32; // plaza centre z
        for (int dx = -(ps); dx <= ps; dx++) {
            for (int dz = pz - ps - 2; dz <= pz + ps + 1; dz++) {
                BlockPos fp = new BlockPos(ox + dx, oy - 1, oz + dz);
                int rdz = dz - pz;
                // Test order sets the pattern: gold for the border, cross, diamond and radius-7
                // ring; crying obsidian for diagonals; then gilded blackstone on a 4-grid.
                // Example: dx 4, dz 36 (rdz 4) is a diagonal cell, so it is crying obsidian even
                // though it is also on the grid.
                boolean crossAxis = (dx == 0 || rdz == 0) && Math.abs(dx) <= ps - 4 && Math.abs(rdz) <= ps - 4;
                boolean diagSigil = Math.abs(Math.abs(dx) - Math.abs(rdz)) <= 0 && Math.abs(dx) >= 3 && Math.abs(dx) <= ps - 5;
                boolean diamondSigil = Math.abs(dx) + Math.abs(rdz) == ps - 4 || Math.abs(Math.hypot(dx, rdz) - 7.0) < 0.65;
                boolean outerBorder = Math.abs(dx) == ps - 1 || dz == pz - ps || dz == pz + ps - 1;
                BlockState tile;
                if (outerBorder || crossAxis || diamondSigil) {
                    tile = Blocks.GOLD_BLOCK.defaultBlockState();
                } else if (diagSigil) {
                    tile = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                } else if (Math.abs(dx) % 4 == 0 && Math.abs(rdz) % 4 == 0) {
                    tile = Blocks.GILDED_BLACKSTONE.defaultBlockState();
                } else {
                    tile = (dx + dz) % 2 == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState();
                }
                level.setBlockAndUpdate(fp, tile);
                level.setBlockAndUpdate(fp.below(), Blocks.OBSIDIAN.defaultBlockState());
            }
        }

        // The front wall spans dx -12 to 12 and z 13 to 16, four thick and 17 high.
        final int plazaFrontZ = pz - ps; // 16
        for (int dx = -(ps - 4); dx <= ps - 4; dx++) {
            for (int dz = plazaFrontZ - 3; dz <= plazaFrontZ; dz++) {
                // The gate opening is 9 wide.
                boolean gateOpening = Math.abs(dx) <= 4;
                for (int dy = 0; dy <= wallTopY + 4; dy++) {
                    if (gateOpening && dy <= 10) {
                        // The portcullis fills heights 6 to 9 at z 14, plus every other block at
                        // 10, leaving 0 to 5 free to walk through.
                        if (dz == plazaFrontZ - 2 && dy >= 6 && (dy < 10 || dx % 2 == 0)) {
                            level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.IRON_BARS.defaultBlockState());
                        } else {
                            level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.AIR.defaultBlockState());
                        }
                        continue;
                    }
                    // The gate top is pointed: 3 wide at height 11 and 1 wide at 12.
                    if (gateOpening && dy <= 12 && Math.abs(dx) <= 12 - dy) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // Gold bands at heights 12 and 16, and gold pilasters at |dx| 5 up to 14.
                    boolean goldTrim = dy == 12 || dy == wallTopY + 4 || (Math.abs(dx) == 5 && dy <= 14);
                    boolean crying = dy % 5 == 3 && (Math.abs(dx) == 8 || Math.abs(dx) == 10);
                    BlockState wall = goldTrim ? Blocks.GOLD_BLOCK.defaultBlockState() : crying ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    // Even x on the top row are left as air to make crenellations.
                    if (dy == wallTopY + 4 && dx % 2 == 0) wall = Blocks.AIR.defaultBlockState();
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), wall);
                }
            }
        }
        // Arch over the gate on the plaza side, at z 13, from height 8.
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox - 5, oy + 8, oz + plazaFrontZ - 3), new BlockPos(ox + 5, oy + 8, oz + plazaFrontZ - 3), 5, Blocks.OBSIDIAN.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());
        for (int cx : new int[]{-3, 3}) {
            level.setBlockAndUpdate(new BlockPos(ox + cx, oy + 9, oz + plazaFrontZ - 3), Blocks.CHAIN.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(ox + cx, oy + 8, oz + plazaFrontZ - 3), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        // Curtain walls on both sides run from z 17 to 47.
        int outerZ0 = plazaFrontZ + 1;
        int outerZ1 = pz + ps - 1;
        buildGothicCurtainWallZ(level, canvas, ox - (ps + 2), oy, oz + outerZ0, oz + outerZ1, Direction.EAST);
        buildGothicCurtainWallZ(level, canvas, ox + (ps + 2), oy, oz + outerZ0, oz + outerZ1, Direction.WEST);
        // The back wall at z 48 to 50 covers only |dx| 10 to 16, leaving the middle open to the
        // transept.
        for (int dx = -(ps); dx <= ps; dx++) {
            if (Math.abs(dx) > ps - 7) {
                for (int dz = pz + ps; dz <= pz + ps + 2; dz++) {
                    for (int dy = 0; dy <= 14; dy++) {
                        // Skipped cells are not written at all, so whatever was there stays.
                        if (dy == 14 && dx % 2 == 0) continue;
                        boolean trim = dy == 0 || dy == 13;
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), trim ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                    }
                }
            }
        }
        // Front corners at z 15 are 30 high; back corners at z 49 are 34.
        int spireH = 30;
        buildGothicCornerBellSpire(level, new BlockPos(ox - (ps + 2), oy, oz + plazaFrontZ - 1), spireH);
        buildGothicCornerBellSpire(level, new BlockPos(ox + (ps + 2), oy, oz + plazaFrontZ - 1), spireH);
        buildGothicCornerBellSpire(level, new BlockPos(ox - (ps + 2), oy, oz + pz + ps + 1), spireH + 4);
        buildGothicCornerBellSpire(level, new BlockPos(ox + (ps + 2), oy, oz + pz + ps + 1), spireH + 4);

        {
            // Span 11 either side, z 49 to 60, ridge trim at 20.
            final int trw = 11;   // transept half-span
            final int trLen = 11; // transept depth past the plaza
            final int trZ0 = pz + ps + 1; // 49
            final int trZ1 = trZ0 + trLen; // 60
            final int ridgeY = 20;
            for (int dx = -trw; dx <= trw; dx++) {
                for (int dz = trZ0; dz <= trZ1; dz++) {
                    // Exterior cells are the side walls two thick, and the front and back rows.
                    boolean exterior = Math.abs(dx) >= trw - 1 || dz == trZ1 || dz == trZ0;
                    // The middle 13 columns rise to 26; the rest to 20.
                    int keepTop = Math.abs(dx) <= 6 ? ridgeY + 6 : ridgeY;
                    for (int dy = 0; dy <= keepTop; dy++) {
                        // A 9-wide, 11-high doorway through the front row into the plaza.
                        if (dz == trZ0 && Math.abs(dx) <= 4 && dy <= 10) {
                            level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.AIR.defaultBlockState());
                            continue;
                        }
                        // Interior cells keep only the floor and the two top layers, so the hall
                        // is hollow under a two-layer ceiling.
                        if (!exterior && dy >= 1 && dy < keepTop - 1) continue;
                        BlockPos wp = new BlockPos(ox + dx, oy + dy, oz + dz);
                        boolean trim = dy == 0 || dy == wallTopY - 1 || dy == keepTop || (Math.abs(dx) == 5 && dy <= wallTopY + 6);
                        boolean crying = dy % 6 == 3 && (Math.abs(dx) == 8 || Math.abs(dx) == 10);
                        BlockState wall = trim ? Blocks.GOLD_BLOCK.defaultBlockState() : crying ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : dy % 4 == 0 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                        level.setBlockAndUpdate(wp, wall);
                    }
                }
            }
            // The roof sits one above the ridge trim, ridge running north to south.
            ArchitecturalKit.buildSteepGabledRoof(canvas, ox - (trw - 1), ox + (trw - 1), oy + (ridgeY + 1), oz + trZ0, oz + trZ1, true, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Blocks.DEEPSLATE_TILE_STAIRS, Blocks.POLISHED_BLACKSTONE_SLAB, Blocks.OBSIDIAN, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.GOLD_BLOCK);
            // A 16-high spire on the ridge at z 54.
            buildGothicCornerBellSpire(level, new BlockPos(ox, oy + ridgeY, oz + pz + 22), 16);
        }

        // Four chains at z 48 from heights 11 to 17, each with a soul lantern hanging at 10.
        for (int cx : new int[]{-7, -3, 3, 7}) {
            for (int dy = wallTopY - 1; dy <= wallTopY + 5; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + cx, oy + dy, oz + pz + ps), Blocks.CHAIN.defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(ox + cx, oy + wallTopY - 2, oz + pz + ps), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        // A rose window of radius 6 on the transept front at z 49, centred at height 17, right
        // above the doorway.
        final int roseR = 6;
        final int roseZ = pz + ps + 1;
        for (int dx = -roseR; dx <= roseR; dx++) {
            for (int dy = wallTopY - 1; dy <= wallTopY + 5 + roseR; dy++) {
                double d = Math.hypot(dx, dy - (wallTopY + 5));
                if (d > roseR + 0.2) continue;
                BlockPos rosePos = new BlockPos(ox + dx, oy + dy, oz + roseZ);
                BlockState pane;
                // Gold for the rim from 5.2 out and the two centre lines, yellow glass within 2.1,
                // then purple and black glass in a checker.
                if (d >= roseR - 0.8 || dx == 0 || dy == wallTopY + 5) {
                    pane = Blocks.GOLD_BLOCK.defaultBlockState();
                } else if (d <= 2.1) {
                    pane = Blocks.YELLOW_STAINED_GLASS.defaultBlockState();
                } else if ((Math.abs(dx) + Math.abs(dy - (wallTopY + 5))) % 2 == 0) {
                    pane = Blocks.PURPLE_STAINED_GLASS.defaultBlockState();
                } else {
                    pane = Blocks.BLACK_STAINED_GLASS.defaultBlockState();
                }
                level.setBlockAndUpdate(rosePos, pane);
            }
        }

        // The altar disc is centred at z 44, one above the floor, gold on the outer edge and
        // obsidian inside.
        final int altarZ0 = pz + ps - 4;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = altarZ0 - 3; dz <= altarZ0 + 3; dz++) {
                double d = Math.hypot(dx, dz - altarZ0);
                if (d > 5.4) continue;
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy, oz + dz), d >= 4.2 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
                // The raised top covers z 42 to 47, five wide.
                if (dz >= altarZ0 - 2 && Math.abs(dx) <= 2) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 1, oz + dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        // A three-wide screen at z 45, heights 2 to 5, gold at the top centre.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 2; dy <= 5; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + altarZ0 + 1), dy == 5 && dx == 0 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
            }
        }
        // Two statues at x ±6, gold at heights 0, 4 and 8 and crying obsidian on odd heights, with
        // soul fire on top.
        for (int sx : new int[]{-6, 6}) {
            for (int dy = 0; dy <= 8; dy++) {
                BlockState statue = (dy == 0 || dy == 4 || dy == 8) ? Blocks.GOLD_BLOCK.defaultBlockState() : (dy % 2 == 1) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                level.setBlockAndUpdate(new BlockPos(ox + sx, oy + dy, oz + altarZ0), statue);
            }
            level.setBlockAndUpdate(new BlockPos(ox + sx, oy + 9, oz + altarZ0), Blocks.SOUL_SAND.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(ox + sx, oy + 10, oz + altarZ0), Blocks.SOUL_FIRE.defaultBlockState());
        }
        level.setBlockAndUpdate(new BlockPos(ox - 2, oy + 2, oz + altarZ0 + 1), ModBlocks.BURNT_LANTERN.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 2, oy + 2, oz + altarZ0 + 1), ModBlocks.BURNT_LANTERN.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 3, oy + 1, oz + altarZ0 - 3), ModBlocks.BURNT_LANTERN.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 3, oy + 1, oz + altarZ0 - 3), ModBlocks.BURNT_LANTERN.get().defaultBlockState());

        // A 5 by 5 dais at z 2 to 6: slab border, gilded blackstone inside, a gold centre.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = 2; dz <= 6; dz++) {
                BlockPos stepBase = new BlockPos(ox + dx, oy, oz + dz);
                if (Math.abs(dx) == 2 || dz == 2 || dz == 6) level.setBlockAndUpdate(stepBase, Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState());
                else level.setBlockAndUpdate(stepBase, dx == 0 && dz == 4 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.GILDED_BLACKSTONE.defaultBlockState());
            }
        }

        // The shrine stands on the dais's gold centre.
        placeMemoryShrine(level, new BlockPos(ox, oy + 1, oz + 4), "shrine_sky");

        // Scans every entity in the level, not only this area, so one living Cinder boss anywhere
        // stops a second spawn.
        boolean cinderAlreadyAlive = false;
        for (Entity e : level.getAllEntities()) {
            if (e instanceof CinderBossEntity && e.isAlive()) {
                cinderAlreadyAlive = true;
                break;
            }
        }
        // The boss is created only when none is alive.
        CinderBossEntity cinder = cinderAlreadyAlive ? null : ModEntities.CINDER_BOSS.get().create(level);
        if (cinder != null) {
            cinder.setStoryBoss(true);
            cinder.setMasked(true);
            cinder.getPersistentData().putBoolean("AshesScriptedCutscene", true);
            // The arena anchor is at z 36 in the plaza; the boss is placed at z 43, facing north.
            cinder.setArenaAnchorPos(new BlockPos(ox, oy + 2, oz + 36));
            cinder.moveTo(ox + 0.5, oy + 2.0, oz + 43, 180.0F, 0.0F);
            level.addFreshEntity(cinder);
        }

        buildSafehouseKit(level, new BlockPos(ox - 6, oy, oz - 5), Blocks.BLACK_BED);

        // The prison is built last; ensureIslandBuilt also calls it and finds it done.
        buildCrownOfSkyPrison(level, origin);
    }

    /**
     * The abyss prison: a sunken hall with two barred cells, reached by a staircase from the surface.
     */
    private static void buildCrownOfSkyPrison(ServerLevel level, BlockPos centerSurface) {
        int baseX = centerSurface.getX();
        int baseY = centerSurface.getY();
        int baseZ = centerSurface.getZ();

        // Skip rebuilding once the prison's memory shrine is already in place.
        BlockPos structuralSentinel = new BlockPos(baseX - 6, baseY - 28, baseZ + 61);
        // The marker is the prison's own shrine; if it is there with the right id, nothing is
        // rebuilt.
        if (level.getBlockEntity(structuralSentinel) instanceof MemoryShrineBlockEntity marker
                && "prison_ren_cell".equals(marker.getShrineId())) {
            return;
        }

        // Straight staircase from the platform down to the prison roof.
        for (int i = 0; i <= 29; i++) {
            // Thirty steps, one down and one south each, along x + 8. Steps 0 to 21 stay; steps 22
            // to 29 fall inside the hall box built next and are overwritten.
            int x = baseX + 8;
            int y = baseY - i;
            int z = baseZ + 43 + i;
            BlockPos step = new BlockPos(x, y, z);
            level.setBlockAndUpdate(step, Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.SOUTH));
            for (int clear = 1; clear <= 3; clear++) level.setBlockAndUpdate(step.above(clear), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(step.east(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(step.west(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }

        // The hall centre is 61 south of the surface, with its floor at 29 below.
        int px = baseX;
        int pz = baseZ + 61;
        int roofY = baseY - 29;

        for (int x = -9; x <= 9; x++) {
            for (int z = -12; z <= 12; z++) {
                for (int y = 0; y <= 7; y++) {
                    // A 19 by 25 by 8 box: crying obsidian shell, cracked bricks on a pattern, and
                    // air inside.
                    boolean shell = Math.abs(x) == 9 || Math.abs(z) == 12 || y == 0 || y == 7;
                    BlockPos pos = new BlockPos(px + x, roofY + y, pz + z);
                    level.setBlockAndUpdate(pos, shell
                            ? ((x + z + y) % 4 == 0
                            ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                            : Blocks.CRYING_OBSIDIAN.defaultBlockState())
                            : Blocks.AIR.defaultBlockState());
                }
                // The floor row is written after the shell loop, so every floor cell ends up
                // polished blackstone, edges included.
                level.setBlockAndUpdate(new BlockPos(px + x, roofY, pz + z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }

        // Twin barred cells, each with an opening on its north side.
        for (int cageX : new int[]{-6, 6}) {
            // Two cells centred at x ±6, each 5 by 9, walled with iron bars four high.
            for (int x = cageX - 2; x <= cageX + 2; x++) {
                for (int z = pz - 4; z <= pz + 4; z++) {
                    if (x == cageX - 2 || x == cageX + 2 || z == pz - 4 || z == pz + 4) {
                        // One column on each cell's north side is left out as its opening.
                        if (x == cageX && z == pz - 4) continue;
                        for (int y = roofY + 1; y <= roofY + 4; y++) level.setBlockAndUpdate(new BlockPos(px + x, y, z), Blocks.IRON_BARS.defaultBlockState());
                    }
                }
            }
            level.setBlockAndUpdate(new BlockPos(px + cageX, roofY + 1, pz - 2), Blocks.CHAIN.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(px + cageX, roofY + 1, pz + 2), Blocks.CHAIN.defaultBlockState());
        }

        // Row of crying obsidian and copper bulbs across the hall, with chains at both ends.
        int chandelierY = roofY + 1;
        // Crying obsidian at x -2, 0 and 2, copper bulbs at odd x, with a chain above each end.
        for (int x = -3; x <= 3; x++) {
            level.setBlockAndUpdate(new BlockPos(px + x, chandelierY, pz), x % 2 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.COPPER_BULB.defaultBlockState());
            if (Math.abs(x) == 3) level.setBlockAndUpdate(new BlockPos(px + x, chandelierY + 1, pz), Blocks.CHAIN.defaultBlockState());
        }

        // Bedrock plinth topped with obsidian
        level.setBlockAndUpdate(new BlockPos(px, roofY + 1, pz + 2), Blocks.BEDROCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px, roofY + 2, pz + 2), Blocks.OBSIDIAN.defaultBlockState());

        // Soul fire flanking the path
        level.setBlockAndUpdate(new BlockPos(px - 2, roofY + 1, pz + 1), Blocks.SOUL_SAND.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px - 2, roofY + 2, pz + 1), Blocks.SOUL_FIRE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px + 2, roofY + 1, pz - 1), Blocks.SOUL_SAND.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px + 2, roofY + 2, pz - 1), Blocks.SOUL_FIRE.defaultBlockState());

        // Chains on the floor toward the north end
        level.setBlockAndUpdate(new BlockPos(px, roofY + 1, pz - 7), Blocks.CHAIN.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px, roofY + 1, pz - 6), Blocks.CHAIN.defaultBlockState());

        // Cauldron in the west cell
        level.setBlockAndUpdate(new BlockPos(px - 6, roofY + 1, pz + 2), Blocks.CAULDRON.defaultBlockState());

        // The marker is written last, so the early-return check only passes once the whole prison
        // has been placed.
        level.setBlockAndUpdate(structuralSentinel, ModBlocks.MEMORY_SHRINE.get().defaultBlockState());
        if (level.getBlockEntity(structuralSentinel) instanceof MemoryShrineBlockEntity shrine) {
            shrine.setShrineId("prison_ren_cell");
        }
        level.setBlockAndUpdate(new BlockPos(px + 4, roofY + 1, pz + 4), Blocks.SOUL_CAMPFIRE.defaultBlockState());
    }


    /**
     * Prologue warship: deck and hull, two masts with sails, and chains hanging below the sides.
     */
    public static void buildPrologueWarship(ServerLevel level) {
        // Fixed world position, not tied to any isle origin.
        int originX = 0;
        int deckY = 112;
        int originZ = -54;
        for (int x = -5; x <= 5; x++) {
            // Half-width shrinks toward the ends. Example: x 0 and ±1 give 5, ±2 and ±3 give 4, ±4
            // and ±5 give 3.
            int halfWidth = Math.max(1, 5 - Math.abs(x) / 2);
            for (int z = -10; z <= 10; z++) {
                if (Math.abs(z) > halfWidth) continue;
                level.setBlockAndUpdate(new BlockPos(originX + x, deckY, originZ + z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
                if (Math.abs(z) == halfWidth) level.setBlockAndUpdate(new BlockPos(originX + x, deckY + 1, originZ + z), Blocks.DARK_OAK_LOG.defaultBlockState());
            }
        }
        // A blackstone hull one below the deck, a diamond shape reaching 9 from the centre.
        for (int x = -4; x <= 4; x++) {
            for (int z = -8; z <= 8; z++) {
                if (Math.abs(x) + Math.abs(z) <= 9) level.setBlockAndUpdate(new BlockPos(originX + x, deckY - 1, originZ + z), Blocks.BLACKSTONE.defaultBlockState());
            }
        }
        // Three iron blocks in a row north of the deck.
        for (int dz = -12; dz <= -10; dz++) level.setBlockAndUpdate(new BlockPos(originX, deckY, originZ + dz), Blocks.IRON_BLOCK.defaultBlockState());
        // Two masts at x ±2, ten fences tall.
        for (int mastX : new int[]{-2, 2}) {
            for (int y = 1; y <= 10; y++) level.setBlockAndUpdate(new BlockPos(originX + mastX, deckY + y, originZ), Blocks.DARK_OAK_FENCE.defaultBlockState());
            for (int x = -2; x <= 2; x++) {
                // Each sail is two rows. Example: the top row is at y + 7 for x 0 and ±1 and at y
                // + 8 for ±2, red at the ends and middle and black between; the row below is all
                // black.
                int sailY = deckY + 7 + Math.abs(x) / 2;
                level.setBlockAndUpdate(new BlockPos(originX + mastX + x, sailY, originZ), Math.abs(x) == 2 || x == 0 ? Blocks.RED_WOOL.defaultBlockState() : Blocks.BLACK_WOOL.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(originX + mastX + x, sailY - 1, originZ), Blocks.BLACK_WOOL.defaultBlockState());
            }
            // A lantern two above the deck, three north of one mast and three south of the other.
            level.setBlockAndUpdate(new BlockPos(originX + mastX, deckY + 2, originZ + (mastX < 0 ? -3 : 3)), Blocks.LANTERN.defaultBlockState());
        }
        // Chains hang ten blocks below both sides of the hull.
        for (int mastX : new int[]{-5, 5}) {
            for (int y = deckY - 1; y >= deckY - 10; y--) {
                level.setBlockAndUpdate(new BlockPos(originX + mastX, y, originZ), Blocks.CHAIN.defaultBlockState());
            }
        }
        for (int x : new int[]{-5, 5}) {
            level.setBlockAndUpdate(new BlockPos(originX + x, deckY + 2, originZ - 5), Blocks.IRON_BARS.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(originX + x, deckY + 3, originZ - 5), Blocks.IRON_BARS.defaultBlockState());
        }
    }

    private static void buildDoomstadtFloatingUnderside(ServerLevel level, int cx, int topY, int cz) {
        for (int dx = -22; dx <= 22; dx++) {
            for (int dz = -11; dz <= 62; dz++) {
                // Half-width by band: 9 under the forecourt, 6.5 under the aisle, 20.5 under the
                // plaza and 13.5 under the transept.
                double contour = dz <= 2 ? 9.0 : dz <= 13 ? 6.5 : dz <= 50 ? 20.5 : 13.5;
                double side = 1.0 - Math.abs(dx) / Math.max(1.0, contour);
                if (side <= 0.0) continue;
                // Depth tapers at both ends. Example: dz -11 gives 1/14, raised to 0.15; dz 62
                // gives 1/15, also 0.15; dz 2 and dz 48 give 1.0.
                double zTaper = dz < 14 ? Mth.clamp((dz + 12) / 14.0, 0.15, 1.0) : Mth.clamp((63 - dz) / 15.0, 0.15, 1.0);
                double rock = ArchitecturalKit.smoothNoise3D((cx + dx) * 0.22, 0.0, (cz + dz) * 0.22, 777);
                // Crags add depth where noise passes 0.62. Example: noise 0.9 gives (0.9 - 0.58) x
                // 32 = 10.24, cut to 10.
                int crag = rock > 0.62 ? (int) ((rock - 0.58) * 32.0) : 0;
                int maxDepth = dz >= 14 ? 22 : 12;
                // Example: dx 0, dz 30 gives side 1 and taper 1, so depth 22 plus any crag.
                int depth = Math.max(2, (int) Math.round(side * zTaper * maxDepth) + crag);
                for (int dy = 2; dy <= depth; dy++) {
                    BlockPos pos = new BlockPos(cx + dx, topY - dy, cz + dz);
                    BlockState state;
                    // The bottom three layers are obsidian; otherwise crying obsidian on every
                    // fifth layer by hash, brick bricks near the top and deepslate below.
                    if (dy >= depth - 2) state = Blocks.OBSIDIAN.defaultBlockState();
                    else if (dy % 5 == 0 && ArchitecturalKit.hash01(cx + dx, topY - dy, cz + dz, 71) < 0.28) state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    else if (dy <= 5) state = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    else state = Blocks.DEEPSLATE.defaultBlockState();
                    level.setBlockAndUpdate(pos, state);
                }
            }
        }
    }

    private static void buildGothicCurtainWallZ(ServerLevel level, ArchitecturalKit.BlockCanvas canvas, int x, int baseY, int minZ, int maxZ, Direction inward) {
        // dirX points outward. Example: the west wall has inward EAST, whose opposite WEST steps
        // -1, so its outer layer is x - 1.
        int dirX = inward.getOpposite().getStepX();
        for (int z = minZ; z <= maxZ; z++) {
            // Piers every 6 blocks from minZ; windows three blocks after each.
            boolean pier = (z - minZ) % 6 == 0;
            boolean window = (z - minZ) % 6 == 3;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = 0; dy <= 14; dy++) {
                    BlockPos pos = new BlockPos(x + dx, baseY + dy, z);
                    // Windows are bars in the middle layer from height 4 to 9, with soul fire on
                    // soul sand in the outer layer.
                    if (window && dx == 0 && dy >= 4 && dy <= 9) level.setBlockAndUpdate(pos, Blocks.IRON_BARS.defaultBlockState());
                    else if (window && dx == dirX && dy >= 4 && dy <= 9) {
                        if (dy == 4) level.setBlockAndUpdate(pos, Blocks.SOUL_SAND.defaultBlockState());
                        else if (dy == 5) level.setBlockAndUpdate(pos, Blocks.SOUL_FIRE.defaultBlockState());
                        else level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    } else if (dy == 14 && (z % 2 == 0 || dx == 0)) {
                        // The top row keeps gold on the middle layer and air on the sides where z
                        // is even.
                        level.setBlockAndUpdate(pos, dx == 0 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState());
                    } else {
                        level.setBlockAndUpdate(pos, dy == 0 || dy == 13 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : (dy % 4 == 2 && pier ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : (dy <= 3 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState())));
                    }
                }
            }
            // Each pier gets a flying buttress two blocks outside, leaning inward, 12 high.
            if (pier) ArchitecturalKit.buildFlyingButtress(canvas, new BlockPos(x + dirX * 2, baseY, z), inward, 12, Blocks.OBSIDIAN.defaultBlockState(), Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS);
        }
    }

    private static void buildGothicCornerBellSpire(ServerLevel level, BlockPos core, int height) {
        // Example: height 30 puts the bell chamber at 17 to 21 and the pinnacle from 22; height 16
        // puts the chamber from 12, and the pinnacle start of 17 is past the top.
        int bellStart = Math.max(12, height - 13);
        int pinnacleStart = bellStart + 5;
        for (int y = 0; y < height; y++) {
            // Radius 2 up to three layers above the pinnacle start, then 1 for three more, then 0.
            int radius = y <= 4 ? 2 : y < pinnacleStart ? 2 : y - pinnacleStart < 3 ? 2 : y - pinnacleStart < 6 ? 1 : 0;
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                // Above the first three layers, the four corners of the 5 by 5 are cut.
                if (radius == 2 && Math.abs(dx) == 2 && Math.abs(dz) == 2 && y > 2) continue;
                BlockPos pos = core.offset(dx, y, dz);
                // In the bell chamber, the off-axis cells are supports and the axis cells are
                // open; the centre column holds a soul lantern, a gold block above it, and a chain
                // at the top.
                if (y >= bellStart && y < pinnacleStart) {
                    boolean support = Math.abs(dx) >= 1 && Math.abs(dz) >= 1 && Math.abs(dx) + Math.abs(dz) >= 2;
                    if (support) level.setBlockAndUpdate(pos, y % 2 == 0 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.GILDED_BLACKSTONE.defaultBlockState());
                    else if (dx == 0 && dz == 0) {
                        if (y == pinnacleStart - 1) level.setBlockAndUpdate(pos, Blocks.CHAIN.defaultBlockState());
                        else if (y == bellStart + 1) level.setBlockAndUpdate(pos, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
                        else if (y == bellStart + 2) level.setBlockAndUpdate(pos, Blocks.GOLD_BLOCK.defaultBlockState());
                        else level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    } else level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                } else {
                    // Below the pinnacle the shaft is hollow above the first layer; from the
                    // pinnacle up it is solid.
                    boolean wall = Math.abs(dx) == radius || Math.abs(dz) == radius;
                    if (!wall && y > 0 && y < pinnacleStart) { level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()); continue; }
                    BlockState state;
                    // Gold bands just under the bell chamber, at the pinnacle start and two below
                    // the top.
                    if (y == bellStart - 1 || y == pinnacleStart || y == height - 2) state = Blocks.GOLD_BLOCK.defaultBlockState();
                    else if (y >= pinnacleStart) state = Blocks.OBSIDIAN.defaultBlockState();
                    else if (y % 5 == 2 && (dx == 0 || dz == 0)) state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    else state = y <= 4 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    level.setBlockAndUpdate(pos, state);
                }
            }
        }
        // Gold cap and lightning rod above the last layer.
        level.setBlockAndUpdate(core.above(height), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(core.above(height + 1), Blocks.LIGHTNING_ROD.defaultBlockState());
    }

    private static void buildSafehouseKit(ServerLevel level, BlockPos base, Block bed) {
        for (int x = 0; x <= 4; x++) for (int z = 0; z <= 2; z++) {
            BlockPos floor = base.offset(x, -1, z);
            // The floor is filled only where it is air, so existing ground is kept.
            if (level.getBlockState(floor).isAir()) level.setBlockAndUpdate(floor, Blocks.POLISHED_ANDESITE.defaultBlockState());
            // Clears three blocks high over the 5 by 3 footprint before anything goes in.
            for (int y = 0; y <= 2; y++) level.setBlockAndUpdate(base.offset(x, y, z), Blocks.AIR.defaultBlockState());
        }
        level.setBlockAndUpdate(base, Blocks.CRAFTING_TABLE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(1, 0, 0), Blocks.FURNACE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(2, 0, 0), Blocks.BLAST_FURNACE.defaultBlockState());
        populateSupplyChest(level, base.offset(3, 0, 0), new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.OAK_PLANKS, 16), new ItemStack(Items.COBBLESTONE, 16), new ItemStack(Items.COAL, 12), new ItemStack(Items.IRON_INGOT, 6), new ItemStack(Items.BREAD, 6));
        // The bed's foot is at x 4, z 0 and its head one south, inside the footprint.
        placeBed(level, base.offset(4, 0, 0), Direction.SOUTH, bed);
        level.setBlockAndUpdate(base.offset(0, 1, 0), Blocks.LANTERN.defaultBlockState());
    }

    private static void placeBed(ServerLevel level, BlockPos foot, Direction facing, Block bed) {
        BlockPos head = foot.relative(facing);
        // Only the head gets a support block; the foot keeps whatever is under it.
        if (level.getBlockState(head.below()).isAir()) level.setBlockAndUpdate(head.below(), Blocks.OAK_PLANKS.defaultBlockState());
        level.setBlockAndUpdate(foot, bed.defaultBlockState().setValue(BedBlock.FACING, facing).setValue(BedBlock.PART, BedPart.FOOT));
        level.setBlockAndUpdate(head, bed.defaultBlockState().setValue(BedBlock.FACING, facing).setValue(BedBlock.PART, BedPart.HEAD));
    }

    private static void buildNaturalResourcePocket(ServerLevel level, BlockPos base, Block stone) {
        // A 3 by 2 stone floor is filled only where it is air; then stone, coal and iron ore go on
        // and beside it.
        for (int x = 0; x <= 2; x++) for (int z = 0; z <= 1; z++) if (level.getBlockState(base.offset(x, -1, z)).isAir()) level.setBlockAndUpdate(base.offset(x, -1, z), stone.defaultBlockState());
        level.setBlockAndUpdate(base, stone.defaultBlockState());
        level.setBlockAndUpdate(base.offset(1, 0, 0), Blocks.COAL_ORE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(2, 0, 0), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(0, 0, 1), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(1, 1, 0), Blocks.COAL_ORE.defaultBlockState());
    }

    private static void populateBarrel(ServerLevel level, BlockPos pos, ItemStack... stacks) {
        // A cobblestone block under the barrel is added only where there is air.
        if (level.getBlockState(pos.below()).isAir()) level.setBlockAndUpdate(pos.below(), Blocks.COBBLESTONE.defaultBlockState());
        level.setBlockAndUpdate(pos, Blocks.BARREL.defaultBlockState());
        // Stacks go into slots from 0, capped at the barrel's size; extra stacks are dropped
        // silently.
        if (level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) for (int i = 0; i < Math.min(stacks.length, barrel.getContainerSize()); i++) barrel.setItem(i, stacks[i]);
    }

    private static void placeBossSealPedestal(ServerLevel level, BlockPos pos, String islandId) {
        // Gold under the pedestal, then the pedestal, then the isle id if the block entity exists.
        level.setBlockAndUpdate(pos.below(), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(pos, ModBlocks.BOSS_SEAL_PEDESTAL.get().defaultBlockState());
        if (level.getBlockEntity(pos) instanceof BossSealPedestalBlockEntity pedestal) pedestal.setIslandId(islandId);
    }

    private static void populateSupplyChest(ServerLevel level, BlockPos pos, ItemStack... stacks) {
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        // Same slot rule as the barrel; unlike populateBarrel, nothing is placed under the chest.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) for (int i = 0; i < Math.min(stacks.length, chest.getContainerSize()); i++) chest.setItem(i, stacks[i]);
    }


    private static void spawnAshboundGuard(ServerLevel level, double x, double y, double z) {
        AshboundSoldierEntity guard = ModEntities.ASHBOUND_SOLDIER.get().create(level);
        // Spawned at yaw 0, facing south.
        if (guard != null) { guard.moveTo(x, y, z, 0.0F, 0.0F); level.addFreshEntity(guard); }
    }

    // Places a hearth villager with the given role at the centre of the block column.
    private static void spawnHearthVillager(ServerLevel level, int x, int y, int z, String role) {
        HearthVillagerNpc e = ModEntities.HEARTH_VILLAGER.get().create(level);
        if (e != null) {
            // The role is set before the villager is added, so it joins the level already holding
            // it.
            e.setNpcRole(role);
            e.moveTo(x + 0.5, y, z + 0.5, 0, 0);
            level.addFreshEntity(e);
        }
    }

    // Places a training dummy at the exact position, turned to face north.
    private static void spawnDummy(ServerLevel level, double x, double y, double z) {
        TrainingDummyEntity d = ModEntities.TRAINING_DUMMY.get().create(level);
        if (d != null) { d.moveTo(x, y, z, 180, 0); level.addFreshEntity(d); }
    }
}
