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

public final class IslandBuilder {

	private IslandBuilder() {}

	// Ticks left before the deferred Hearth cave carve runs; 0 means none is pending.
	private static int delayedHearthCarveTicks = 0;

	public static void scheduleDelayedHearthCarve() {
		delayedHearthCarveTicks = 10; // schedule delay to carve
	}

	public static void tickDelayedCarves(MinecraftServer server) {
		// With no server the counter is not decremented, so a pending carve waits instead of being
		// dropped.
		if (delayedHearthCarveTicks <= 0 || server == null) return;
		delayedHearthCarveTicks--;
		if (delayedHearthCarveTicks != 0) return;
		ServerLevel isles = server.getLevel(FloatingIslesDimension.DIMENSION_KEY);
		if (isles != null) carveHearthCaveAndStairs(isles);
	}

	/** Ensure island structure exists (tracked by SavedData). */
	public static void ensureIslandBuilt(ServerLevel level, FloatingIslesDimension.IsleId isle) {
		if (level == null || isle == null || level.getServer() == null) return;
		CampaignSavedData data = CampaignSavedData.get(level.getServer());
		// Already built isles return early, except Crown of Sky, whose prison is placed on every
		// call.
		if (data.isIslandBuilt(isle.getId())) {
			if (isle == FloatingIslesDimension.IsleId.CROWN_OF_SKY) buildCrownOfSkyPrison(level, isle.getSpawnPos());
			return;
		}

		boolean templatePlaced = IslandStructureLoader.tryPlaceIslandTemplate(level, isle.getId(), isle.getSpawnPos());
		if (!templatePlaced) {
			// Fallback when no template could be placed.
			switch (isle) {
				case HEARTH_VILLAGE -> buildHearthVillage(level, isle.getSpawnPos());
				case REBEL_CITADEL -> buildRebelCitadel(level, isle.getSpawnPos());
				case CINDER_REACH -> buildCinderReach(level, isle.getSpawnPos());
				case DROWNED_MERCY -> buildDrownedMercy(level, isle.getSpawnPos());
				case HOLLOWSTONE -> buildHollowstone(level, isle.getSpawnPos());
				case WINDLESS_HEIGHTS -> buildWindlessHeights(level, isle.getSpawnPos());
				case CROWN_OF_SKY -> buildCrownOfSky(level, isle.getSpawnPos());
				default -> {
				}
			}
		}

		if (isle == FloatingIslesDimension.IsleId.CROWN_OF_SKY) {
			buildCrownOfSkyPrison(level, isle.getSpawnPos());
		}
		if (isle == FloatingIslesDimension.IsleId.HEARTH_VILLAGE) {
			// The cave is carved now and carved again ten ticks later through tickDelayedCarves.
			carveHearthCaveAndStairs(level);
			scheduleDelayedHearthCarve();
		}
		// The isle is marked built last. If a step throws, it stays unmarked and the next call
		// builds it again.
		data.markIslandBuilt(isle.getId());
	}

	private static void placeMemoryShrine(ServerLevel level, BlockPos pos, String shrineId) {
		if (!IslandStructureLoader.tryPlaceIslandTemplate(level, shrineId, pos)) {
			level.setBlockAndUpdate(pos, ModBlocks.MEMORY_SHRINE.get().defaultBlockState());
		}
		// The shrine id is set only if a shrine block entity ended up exactly at pos.
		if (level.getBlockEntity(pos) instanceof MemoryShrineBlockEntity be) {
			be.setShrineId(shrineId);
		}
	}

	/** Clears the isle's area and the mobs in it, then builds the isle again. */
	public static void forceRebuild(ServerLevel level, FloatingIslesDimension.IsleId isle) {
		if (level == null || isle == null || level.getServer() == null) return;

		BlockPos clearCenter = switch (isle) {
			case CINDER_REACH -> isle.getSpawnPos().offset(32, 0, 0);
			case DROWNED_MERCY, HOLLOWSTONE -> isle.getSpawnPos().offset(0, 0, 20);
			case CROWN_OF_SKY -> isle.getSpawnPos().offset(0, 0, 22);
			default -> isle.getSpawnPos();
		};

		// No default branch, so adding an IsleId is a compile error until it gets a radius here.
		int clearRadius = switch (isle) {
			case HEARTH_VILLAGE, REBEL_CITADEL -> 76;
			case CINDER_REACH -> 88;
			case DROWNED_MERCY, HOLLOWSTONE -> 78;
			case WINDLESS_HEIGHTS -> 56;
			case CROWN_OF_SKY -> 66;
		};

		// The box spans 32 below to 48 above the centre, kept 2 blocks inside the build limits. A
		// centre at y 100 gives 68..148.
		int minY = Math.max(level.getMinBuildHeight() + 2, clearCenter.getY() - 32);
		int maxY = Math.min(level.getMaxBuildHeight() - 2, clearCenter.getY() + 48);

		AABB clearBox = new AABB(
				clearCenter.getX() - clearRadius, minY, clearCenter.getZ() - clearRadius,
				clearCenter.getX() + clearRadius, maxY, clearCenter.getZ() + clearRadius
		);
		// Mobs are discarded before the blocks are cleared. Players are not Mobs and are left in
		// place.
		for (Mob m : level.getEntitiesOfClass(Mob.class, clearBox)) {
			m.discard();
		}
		ArchitecturalKit.clearVolume(level, clearCenter, clearRadius, minY, maxY);

		// Forcing a rebuild resets the world geometry; start timeline fresh so burnt events can re-apply.
		if (isle == FloatingIslesDimension.IsleId.HEARTH_VILLAGE) {
			CampaignSavedData.get(level.getServer()).setHearthTimelineMode("bright");
		}

		CampaignSavedData data = CampaignSavedData.get(level.getServer());
		// The flag is cleared so ensureIslandBuilt takes the full build path instead of the
		// already-built return.
		data.clearIslandBuilt(isle.getId());
		ensureIslandBuilt(level, isle);
	}

	/**
	 * Brings the Hearth isle to the state that matches the act and ending route.
	 * Does nothing when the saved timeline mode already matches.
	 */
	public static void syncHearthTimeline(ServerLevel level, PlayerCampaignData data) {
		if (data == null) return;
		syncHearthTimeline(level, data.getCurrentAct(), data.isPrologueCompleted(), data.getStoryChoice("ending_route"));
	}

	public static void syncHearthTimeline(ServerLevel level, CampaignAct act, boolean prologueCompleted) {
		syncHearthTimeline(level, act, prologueCompleted, "");
	}

	public static void syncHearthTimeline(ServerLevel level, CampaignAct act, boolean prologueCompleted, String endingRoute) {
		if (level == null || level.getServer() == null) return;
		if (!level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) return;

		String desiredMode;
		// Bright only while the prologue is both the act and unfinished. A completed prologue, or
		// an epilogue with an empty or unknown route, falls through to charred.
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
		// Repeat calls return here, so the charring and rebuilds run only on a mode change.
		if (desiredMode.equals(savedData.getHearthTimelineMode())) return;

		// The bright mode is stored by forceRebuild itself, so this branch needs no
		// setHearthTimelineMode call.
		if ("bright".equals(desiredMode)) {
			forceRebuild(level, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
			return;
		}

		if ("golden".equals(desiredMode) || "relit".equals(desiredMode)) {
			forceRebuild(level, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
			discardHearthPrologueNpcs(level);
			if ("golden".equals(desiredMode)) {
				EndingSequenceManager.buildGoldenStatueInHearth(level);
			}
			savedData.setHearthTimelineMode(desiredMode);
			return;
		}

		// Charred only decays whatever is already built. Nothing here restores geometry, so
		// leaving charred goes through forceRebuild.
		ensureIslandBuilt(level, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);

		// Ruin erosion over the village.
		ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level);
		ArchitecturalKit.applyRuinErosion(canvas, -36, 98, -36, 1, 118, 36, 777);
		ArchitecturalKit.applyRuinErosion(canvas, 7, 98, -36, 36, 118, 36, 779);
		ArchitecturalKit.applyRuinErosion(canvas, 2, 98, -3, 6, 118, 36, 781);

		// Char the island top between y 98 and 130.
		for (int wx = -76; wx <= 76; wx++) {
			for (int wz = -76; wz <= 76; wz++) {
				double d2 = Math.hypot(wx, wz);
				// The skipped strip x 2..6, z -16..-4 covers the entry at z -15, the steps at z
				// -14..-5 and the landing at z -4. Radius 76 matches the Hearth clear radius.
				if (d2 > 76.0) continue;
				// Leave the cave stair mouth untouched.
				if ((wx >= 2 && wx <= 6 && wz >= -16 && wz <= -4)) continue;
				
				for (int wy = 98; wy <= 130; wy++) {
					BlockPos sp = new BlockPos(wx, wy, wz);
					BlockState s = level.getBlockState(sp);
					if (s.isAir()) continue;

					// The |wx + wz| % 7 rule fixes the pattern, so charring the same layout twice
					// gives the same result.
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
				// The campfire branch is tried only where the carpet pattern missed. It replaces
				// the coarse dirt at y 99 and lays carpet on top at y 100.
				if (level.getBlockState(topFace).isAir() && level.getBlockState(below).isSolidRender(level, below)
						&& Math.abs(wx * 7 + wz * 11) % 8 == 0) {
					level.setBlockAndUpdate(topFace, ModBlocks.ASH_CARPET.get().defaultBlockState());
				} else if (level.getBlockState(topFace).isAir() && level.getBlockState(below).is(Blocks.COARSE_DIRT)
						&& Math.abs(wx * 13 + wz * 5) % 37 == 0) {
					level.setBlockAndUpdate(topFace.below(), Blocks.CAMPFIRE.defaultBlockState());
					level.setBlockAndUpdate(topFace, ModBlocks.ASH_CARPET.get().defaultBlockState());
				}
			}
		}
		discardHearthPrologueNpcs(level);
		// The cave is carved after charring, so the stairway is cut through the charred ground.
		carveHearthCaveAndStairs(level);
		// The mode is stored last. An interrupted charring pass is redone on the next sync.
		savedData.setHearthTimelineMode("charred");
	}

	/** Removes the prologue villagers, Orrin and Dax from the Hearth area. */
	private static void discardHearthPrologueNpcs(ServerLevel level) {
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
		// Ten rows are scanned. A fallback of 100 checks 106 down to 97. Leaves and fluids are
		// passed over, and fallbackY is returned when nothing is found.
		for (int scan = fallbackY + 6; scan >= fallbackY - 3; scan--) {
			BlockPos p = new BlockPos(x, scan, z);
			BlockState s = level.getBlockState(p);
			if (!s.isAir() && s.getFluidState().isEmpty() && !s.is(BlockTags.LEAVES)) {
				return scan + 1; // air above the solid block
			}
		}
		return fallbackY;
	}

	// Mouth of the stairway down to the Hearth cave.
	public static final BlockPos HEARTH_CAVE_ENTRY = new BlockPos(4, 100, -15);
	public static final BlockPos HEARTH_CAVE_CHAMBER_CENTER = new BlockPos(4, 90, 1);

	public static void carveHearthCaveAndStairs(ServerLevel level) {
		if (level == null || !level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) return;

		// Load the chunks around the stairway first.
		for (int cx = -2; cx <= 2; cx++) {
			// Chunks -2..2 cover blocks -32..47 on both axes, holding the whole stairway and cave
			// before it is read or written.
			for (int cz = -2; cz <= 2; cz++) level.getChunk(cx, cz);
		}

		int surfaceY = detectSurfaceY(level, HEARTH_CAVE_ENTRY.getX() - 3, HEARTH_CAVE_ENTRY.getY(), HEARTH_CAVE_ENTRY.getZ() - 2);
		// Clear the air space east of the stair mouth.
		for (int cx = 6; cx <= 9; cx++) {
			for (int cz = -12; cz <= -6; cz++) {
				for (int cy = surfaceY; cy <= surfaceY + 4; cy++) {
					level.setBlockAndUpdate(new BlockPos(cx, cy, cz), Blocks.AIR.defaultBlockState());
				}
			}
		}
		carveHearthStairwayAndCave(level, new BlockPos(HEARTH_CAVE_ENTRY.getX(), surfaceY, HEARTH_CAVE_ENTRY.getZ()));
	}

	/** Carves the cave again when the doorway, a step, the landing or the shrine is missing; returns whether it did. */
	public static boolean ensureHearthCaveAccessible(ServerLevel level) {
		if (level == null || !level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) return false;

		int stairX = HEARTH_CAVE_ENTRY.getX();
		// This probe column (x 1, z -17) must stay the same as the one carveHearthCaveAndStairs
		// uses, so the check and the carve agree on surfaceY.
		int surfaceY = detectSurfaceY(level, 1, HEARTH_CAVE_ENTRY.getY(), HEARTH_CAVE_ENTRY.getZ() - 2);
		int startZ = HEARTH_CAVE_ENTRY.getZ() + 1;
		// The steps run from z -14 to z -5, dropping one block each, so step 9 lands on caveY.
		// With surfaceY 100 the cave floor is 90, the y of HEARTH_CAVE_CHAMBER_CENTER.
		int caveY = surfaceY - 10;
		// Runs on every call, before any check and whether or not the cave is re-carved.
		deduplicateHearthCaveNpcs(level, surfaceY, caveY, startZ + 10);

		boolean mouthOpen = level.isEmptyBlock(new BlockPos(stairX, surfaceY + 1, startZ))
				&& level.isEmptyBlock(new BlockPos(stairX, surfaceY, HEARTH_CAVE_ENTRY.getZ()))
				&& level.isEmptyBlock(new BlockPos(stairX, surfaceY + 1, HEARTH_CAVE_ENTRY.getZ()));
		boolean doorwayClear = mouthOpen;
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
		for (int step = 0; step <= 9 && allStepsClear; step++) {
			int stepY = surfaceY - 1 - step;
			int stepZ = startZ + step;
			// The first three steps keep air up to at least surfaceY + 3. Step 0 gets stepY + 4 =
			// surfaceY + 3, and steps 1 and 2 are raised to that same height.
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

		BlockPos shrinePos = new BlockPos(stairX, caveY, HEARTH_CAVE_ENTRY.getZ() + 19);
		boolean shrineIntact = level.getBlockState(shrinePos).is(ModBlocks.MEMORY_SHRINE.get());

		// Any failed check triggers the full carve, not a partial repair. The return value reports
		// whether a carve happened.
		if (doorwayClear && allStepsClear && chamberOpen && shrineIntact) return false;
		carveHearthCaveAndStairs(level);
		return true;
	}

}
