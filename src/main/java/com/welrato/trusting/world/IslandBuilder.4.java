package com.welrato.trusting.world;

import com.welrato.trusting.block.MemoryShrineBlockEntity;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;

public final class IslandBuilder {

    private static void carveHearthStairwayAndCave(ServerLevel level, BlockPos entry) {
        int stairX = entry.getX();
        int surfaceY = detectSurfaceY(level, stairX - 3, entry.getY(), entry.getZ() - 2);
        int startZ = entry.getZ() + 1;
        int caveY = surfaceY - 10;

        // Room-scale hearth chamber below the stairway.
        BlockPos chamberCenter = new BlockPos(stairX, caveY, startZ + 15);
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                for (int dy = -2; dy <= 7; dy++) {
                    BlockPos p = chamberCenter.offset(dx, dy, dz);
                    // innerWall excludes the shell, so edges and corners keep shell material.
                    // Everything inside both layers becomes air: 11 x 11 blocks across, from dy 0
                    // to 5.
                    boolean outerShell = Math.abs(dx) == 7 || Math.abs(dz) == 7 || dy == -2 || dy == 7;
                    boolean innerWall = !outerShell && (Math.abs(dx) == 6 || Math.abs(dz) == 6 || dy == -1 || dy == 6);

                    if (outerShell) {
                        // Java's % keeps the sign, so negative sums give -1 or -2, never 0. The
                        // test still picks exactly the multiples of 3.
                        level.setBlockAndUpdate(p, (dx + dy + dz) % 3 == 0
                                ? Blocks.DEEPSLATE.defaultBlockState()
                                : Blocks.STONE.defaultBlockState());
                    } else if (innerWall) {
                        // Runes sit at dy 2 and 4 and accents at dy 3, so the two never compete
                        // for a block.
                        boolean rune = (dy == 2 || dy == 4) && (Math.abs(dx) == 6 || Math.abs(dz) == 6)
                                && Math.abs(dx + dz) % 3 == 0;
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
                        level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        // This overwrites a 5 x 5 ring of the dy -1 floor layer. The centre 3 x 3 keeps the
        // chamber floor.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    level.setBlockAndUpdate(chamberCenter.offset(dx, -1, dz), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        for (int dy = 0; dy <= 5; dy++) {
            level.setBlockAndUpdate(chamberCenter.offset(-4, dy, 4), Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(chamberCenter.offset(4, dy, 4), Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(chamberCenter.offset(-4, dy, -4), Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(chamberCenter.offset(4, dy, -4), Blocks.AMETHYST_BLOCK.defaultBlockState());
        }
        // A cluster facing north rests on the block south of it, which is the amethyst column at
        // dz 4.
        level.setBlockAndUpdate(chamberCenter.offset(-4, 2, 3),
                Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.NORTH));
        level.setBlockAndUpdate(chamberCenter.offset(4, 2, 3),
                Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.NORTH));

        BlockPos shrinePos = chamberCenter.offset(0, 0, 3);
        level.setBlockAndUpdate(shrinePos, ((Block) ModBlocks.MEMORY_SHRINE.get()).defaultBlockState());
        // If placing the block does not yield a MemoryShrineBlockEntity, the shrine id stays
        // unset.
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

        // The stairway is carved after the chamber on purpose. Steps 8 and 9 fall on z = chamber z
        // - 7 and - 6, which are the chamber's shell and inner wall. If this loop ran first, the
        // chamber would rebuild those walls and close the passage.
        for (int step = 0; step <= 10; step++) {
            int y = surfaceY - 1 - step;
            int z = startZ + step;
            // Step 10 would otherwise floor at surfaceY - 11 = caveY - 1, one block below the
            // chamber floor. Instead it uses caveY and the chamber's floor layers, at z = chamber
            // z - 5, inside the open room.
            boolean isChamberThreshold = step == 10;
            int stepFloorY = isChamberThreshold ? caveY : y;
            if (!isChamberThreshold) {
                // Walls never rise above surfaceY + 3, the height cleared over the path.
                int wallTop = Math.min(surfaceY + 3, y + 4);
                for (int dx : new int[] { -2, 2 }) {
                    for (int wy = y - 1; wy <= wallTop; wy++) {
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
                        // The cap at surfaceY - 1 keeps the columns below ground.
                        for (int wy = y - 1; wy <= Math.min(surfaceY - 1, y + 5); wy++) {
                            level.setBlockAndUpdate(new BlockPos(stairX + dx, wy, z), Blocks.STONE.defaultBlockState());
                        }
                    }
                }
                // With y = surfaceY - 1 - step, the height test only holds from step 5 on. That
                // keeps the ceiling under ground level.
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
                        // This runs after the walls, so each lantern replaces the wall block at y
                        // + 2 and stands on the wall block below it. The stone at x ± 3 fills in
                        // behind.
                        level.setBlockAndUpdate(new BlockPos(stairX + dx, y + 2, z), Blocks.LANTERN.defaultBlockState());
                    }
                }
            }

            int airStartY = isChamberThreshold ? caveY : stepFloorY + 1;
            // The top three steps clear at least up to surfaceY + 3. The approach path clears to
            // the same height, so the opening keeps full headroom where the stair starts.
            int airTop = step <= 2
                    ? Math.max(stepFloorY + 4, surfaceY + 3)
                    : stepFloorY + 4;
            for (int dx = -1; dx <= 1; dx++) {
                int x = stairX + dx;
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

        for (int dy = 0; dy <= 3; dy++) {
            BlockState pillar = dy == 3
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : dy % 2 == 1 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState();
            level.setBlockAndUpdate(entry.offset(-2, dy, 0), pillar);
            level.setBlockAndUpdate(entry.offset(2, dy, 0), pillar);
        }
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
        for (int dx : new int[] { -2, 2 }) {
            level.setBlockAndUpdate(entry.offset(dx, 3, -1), Blocks.STONE_BRICKS.defaultBlockState());
            // A hanging lantern needs a block above it, which the stone bricks at dy 3 provide.
            // The two cells below are cleared.
            level.setBlockAndUpdate(entry.offset(dx, 2, -1),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            level.setBlockAndUpdate(entry.offset(dx, 1, -1), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(entry.offset(dx, 0, -1), Blocks.AIR.defaultBlockState());
        }

        // These are fixed world coordinates that do not depend on entry.
        AABB hearthNpcBox = new AABB(-35.0, 70.0, -35.0, 42.0, 130.0, 35.0);
        AABB chamberBox = new AABB(chamberCenter).inflate(9.0, 5.0, 9.0);
        keepNearestEntity(level, OrrinNpc.class, hearthNpcBox, new BlockPos(0, surfaceY, -16));
        keepNearestEntity(level, DaxNpc.class, chamberBox, chamberCenter);
        // Duplicates are pruned before this empty check, so a new Orrin is created only when none
        // remains in the box.
        if (level.getEntitiesOfClass(OrrinNpc.class, hearthNpcBox).isEmpty()) {
            // create can return null, which is checked below.
            OrrinNpc orrin = (OrrinNpc) ((EntityType) ModEntities.ORRIN_NPC.get()).create(level);
            if (orrin != null) {
                orrin.setYoungPrologue(true);
                orrin.moveTo(entry.getX() - 1.5, surfaceY, entry.getZ() - 2.0, 180f, 0f);
                level.addFreshEntity(orrin);
            }
        }
        if (level.getEntitiesOfClass(DaxNpc.class, chamberBox).isEmpty()) {
            DaxNpc dax = (DaxNpc) ((EntityType) ModEntities.DAX_NPC.get()).create(level);
            if (dax != null) {
                dax.setYoungPrologue(true);
                dax.moveTo(chamberCenter.getX() + 1.2, chamberCenter.getY(), chamberCenter.getZ() + 0.5, 180f, 0f);
                level.addFreshEntity(dax);
            }
        }
    }

    /**
     * These boxes and preferred positions repeat the ones in carveHearthStairwayAndCave. They must
     * change together to prune the same NPCs. Chamber x is fixed at 4 here.
     */
    private static void deduplicateHearthCaveNpcs(ServerLevel level, int surfaceY, int caveY, int chamberZ) {
        AABB hearthNpcBox = new AABB(-35.0, 70.0, -35.0, 42.0, 130.0, 35.0);
        BlockPos chamberCenter = new BlockPos(4, caveY, chamberZ);
        // Inflating a one-block box spans x and z from centre - 9 to centre + 10, and y from caveY
        // - 5 to caveY + 6. That covers the room's ±7 footprint with margin.
        AABB chamberBox = new AABB(chamberCenter).inflate(9.0, 5.0, 9.0);
        keepNearestEntity(level, OrrinNpc.class, hearthNpcBox, new BlockPos(0, surfaceY, -16));
        keepNearestEntity(level, DaxNpc.class, chamberBox, chamberCenter);
    }

    // Keeps only the entity of the given type closest to the preferred position and discards the rest.
    private static <T extends Entity> void keepNearestEntity(ServerLevel level, Class<T> entityType, AABB area, BlockPos preferredPosition) {
        List<T> matches = level.getEntitiesOfClass(entityType, area);
        // Zero or one match needs no pruning.
        if (matches.size() < 2) {
            return;
        }
        // Distance is measured to the centre of the block's bottom face. List.sort is stable, so
        // on equal distances the entity listed first by the query survives.
        matches.sort(Comparator.comparingDouble(entity ->
                entity.distanceToSqr(preferredPosition.getX() + 0.5, preferredPosition.getY(), preferredPosition.getZ() + 0.5)));
        for (int i = 1; i < matches.size(); i++) {
            matches.get(i).discard();
        }
    }

}
