package com.welrato.trusting.world;

import com.welrato.trusting.world.structure.ArchitecturalKit;
import com.welrato.trusting.world.structure.StructureDetailHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelWriter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

public final class IslandBuilder {

    private static void buildHearthLShapedCottage(ArchitecturalKit.BlockCanvas canvas, BlockPos corner,
                                                  Direction frontFace, Direction wingOffset,
                                                  Block roofFill, Block roofTrim, Block ridgeSlab,
                                                  Block upperWall, Block accentFill) {
        int w1 = 6, d1 = 6;
        // The wing is 4 by 4 (blocks 0 to 4) and the main volume 6 by 6 (blocks 0 to 6). EAST puts
        // the wing at x 7 to 11, flush with the main wall at x 6, and WEST puts it at x -5 to -1.
        // The cross offset of 1 spans 1 to 5, which centres the wing on the main volume's middle
        // at 3.
        int wOffX = wingOffset == Direction.EAST ? 7 : wingOffset == Direction.WEST ? -5 : 1;
        int wOffZ = wingOffset == Direction.SOUTH ? 7 : wingOffset == Direction.NORTH ? -5 : 1;
        BlockPos wingOrigin = corner.offset(wOffX, 0, wOffZ);
        // The wing is written first, so where the two one-block overhangs overlap (x 6 and 7 for
        // an EAST wing) the main volume's outer walls replace the wing's.
        buildCottageVolume(canvas, wingOrigin, 4, 4, upperWall, accentFill, roofFill, roofTrim, ridgeSlab,
                frontFace, wingOffset == Direction.NORTH || wingOffset == Direction.SOUTH);
        buildCottageVolume(canvas, corner, w1, d1, upperWall, accentFill, roofFill, roofTrim, ridgeSlab,
                frontFace, frontFace == Direction.NORTH || frontFace == Direction.SOUTH);
        // Open a passage between the main volume and the wing
        int joinX = wingOffset == Direction.EAST ? 6 : wingOffset == Direction.WEST ? 0 : 3;
        int joinZ = wingOffset == Direction.SOUTH ? 6 : wingOffset == Direction.NORTH ? 0 : 3;
        // For an EAST wing this clears x 5 to 7 at z 3, cutting the main wall at 6 and the wing
        // wall at 7. Level 4 is cleared too, because the wing's upper wall at x 6 and the main's
        // at x 7 stand in that strip.
        for (int step = -1; step <= 1; step++) {
            int cx = joinX + (wingOffset == Direction.EAST ? step : wingOffset == Direction.WEST ? -step : 0);
            int cz = joinZ + (wingOffset == Direction.SOUTH ? step : wingOffset == Direction.NORTH ? -step : 0);
            canvas.set(corner.offset(cx, 0, cz), Blocks.AIR.defaultBlockState());
            canvas.set(corner.offset(cx, 1, cz), Blocks.AIR.defaultBlockState());
            canvas.set(corner.offset(cx, 4, cz), Blocks.AIR.defaultBlockState());
        }
        // NORTH gives (3,0,0), SOUTH (3,0,6), WEST (0,0,3) and EAST (6,0,3). Clearing level 1 also
        // removes the ground window the volume put at each wall's middle.
        BlockPos doorBase = corner.offset(w1 / 2, 0, frontFace == Direction.NORTH ? 0 : frontFace == Direction.SOUTH ? d1 : w1 / 2);
        if (frontFace == Direction.WEST) doorBase = corner.offset(0, 0, d1 / 2);
        else if (frontFace == Direction.EAST) doorBase = corner.offset(w1, 0, d1 / 2);
        canvas.set(doorBase, Blocks.AIR.defaultBlockState());
        canvas.set(doorBase.above(), Blocks.AIR.defaultBlockState());
        BlockPos porchStep = doorBase.relative(frontFace);
        canvas.set(porchStep, Blocks.OAK_PLANKS.defaultBlockState());
        // At level 2 the lantern hangs from the overhanging upper storey, whose lowest row is
        // level 3.
        canvas.set(porchStep.above(2), Blocks.LANTERN.defaultBlockState().setValue(net.minecraft.world.level.block.LanternBlock.HANGING, true));
        // Chimney in the back corner
        for (int dy = 0; dy <= 9; dy++) {
            canvas.set(corner.offset(w1 - 1, dy, d1 - 1), dy <= 2 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.BRICKS.defaultBlockState());
        }
        canvas.set(corner.offset(w1 - 1, 10, d1 - 1), Blocks.CAMPFIRE.defaultBlockState());
        // Furniture goes in after the volumes because they fill the ground-storey interior with
        // air.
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
        canvas.set(corner.offset(3, -1, 3), Blocks.SHROOMLIGHT.defaultBlockState());
        canvas.set(corner.offset(3, 0, 3), Blocks.RED_CARPET.defaultBlockState());
    }

    private static void buildCottageVolume(ArchitecturalKit.BlockCanvas canvas, BlockPos origin, int w, int d,
                                           Block upperWall, Block accentFill, Block roofFill, Block roofTrim,
                                           Block ridgeSlab, Direction frontFace, boolean ridgeAlongZ) {
        // Bounds are inclusive, so w and d are the offsets of the far walls and the footprint is
        // (w+1) by (d+1). w / 2 is the exact middle only for even w.
        for (int dx = 0; dx <= w; dx++) {
            for (int dz = 0; dz <= d; dz++) {
                canvas.set(origin.offset(dx, -1, dz), (dx + dz) % 3 == 0 ? Blocks.SPRUCE_PLANKS.defaultBlockState() : Blocks.OAK_PLANKS.defaultBlockState());
                boolean corner = (dx == 0 || dx == w) && (dz == 0 || dz == d);
                boolean wall = dx == 0 || dx == w || dz == 0 || dz == d;
                for (int dy = 0; dy <= 2; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (corner) {
                        canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                    } else if (wall) {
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
                if ((dx == -1 || dx == w + 1) && (dz == 0 || dz == d)) {
                    canvas.set(origin.offset(dx, 2, dz), Blocks.SPRUCE_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, dx < 0 ? Direction.EAST : Direction.WEST)
                            .setValue(StairBlock.HALF, Half.TOP));
                }
                boolean uCorner = (dx == -1 || dx == w + 1) && (dz == -1 || dz == d + 1);
                boolean uWall = dx == -1 || dx == w + 1 || dz == -1 || dz == d + 1;
                boolean midStud = (dx == w / 2 && (dz == -1 || dz == d + 1)) || (dz == d / 2 && (dx == -1 || dx == w + 1));
                // Brace bays are the cells beside each upper corner. Only level 4 reaches this
                // choice, since levels 3 and 5 are taken earlier.
                boolean braceBay = (dx == 0 || dx == w) && (dz == -1 || dz == d + 1)
                        || (dz == 0 || dz == d) && (dx == -1 || dx == w + 1);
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
                            // The top beam runs along its wall: axis X on the north and south
                            // sides, Z on the east and west.
                            canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                                    .setValue(RotatedPillarBlock.AXIS, dz == -1 || dz == d + 1 ? Direction.Axis.X : Direction.Axis.Z));
                        } else if (braceBay) {
                            // The choice depends only on position and the constant 17, so the same
                            // origin always gives the same pattern.
                            canvas.set(p, ArchitecturalKit.hash01(p.getX(), p.getY(), p.getZ(), 17) < 0.55
                                    ? Blocks.OAK_FENCE.defaultBlockState()
                                    : upperWall.defaultBlockState());
                        } else {
                            canvas.set(p, upperWall.defaultBlockState());
                        }
                    } else {
                        canvas.setIfAir(p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // Shutters, sills and flower pots on the upper windows
        Block[] pots = {Blocks.POTTED_POPPY, Blocks.POTTED_CORNFLOWER, Blocks.POTTED_AZURE_BLUET};
        int[][] upperWindows = {{w / 2, -1, 0}, {w / 2, d + 1, 1}, {-1, d / 2, 2}, {w + 1, d / 2, 3}};
        Direction[] winOutDirs = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        for (int i = 0; i < upperWindows.length; i++) {
            BlockPos winPos = origin.offset(upperWindows[i][0], 4, upperWindows[i][1]);
            Direction out = winOutDirs[i];
            Direction side = out.getClockWise();
            BlockPos extPos = winPos.relative(out);
            // Shutters and the pot are placed only when the cell outside the window and both cells
            // beside it are air. The sill below is not checked.
            if (canvas.get(extPos).isAir() && canvas.get(extPos.relative(side)).isAir() && canvas.get(extPos.relative(side.getOpposite())).isAir()) {
                canvas.set(extPos.relative(side), ArchitecturalKit.closedShutter(Blocks.SPRUCE_TRAPDOOR, out));
                canvas.set(extPos.relative(side.getOpposite()), ArchitecturalKit.closedShutter(Blocks.SPRUCE_TRAPDOOR, out));
                BlockPos sillPos = extPos.below();
                canvas.set(sillPos, Blocks.SPRUCE_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, out.getOpposite())
                        .setValue(StairBlock.HALF, Half.TOP));
                if (ArchitecturalKit.hash01(winPos.getX(), winPos.getY(), winPos.getZ(), 67) < 0.65) {
                    // Four windows share three pots, so the east window repeats the poppy.
                    canvas.set(extPos, pots[i % pots.length].defaultBlockState());
                }
            }
        }
        // The roof covers the overhang's footprint from -1 to w+1 and starts at level 6, right
        // above the level-5 beam.
        ArchitecturalKit.buildSteepGabledRoof(canvas, origin.getX() - 1, origin.getX() + w + 1, origin.getY() + 6,
                origin.getZ() - 1, origin.getZ() + d + 1, ridgeAlongZ, roofFill, roofTrim, ridgeSlab,
                Blocks.STRIPPED_DARK_OAK_LOG, upperWall, Blocks.STRIPPED_SPRUCE_LOG);
    }

}
