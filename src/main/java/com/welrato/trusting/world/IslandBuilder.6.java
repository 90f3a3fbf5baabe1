package com.welrato.trusting.world;
import com.welrato.trusting.world.structure.ArchitecturalKit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;

public final class IslandBuilder {
    /*
     * Places the blocks for a citadel's lookout bridge, which arches out to a round
     * pavilion with corner pillars, a pointed-arch roof, a hanging lantern, and a lectern.
     */
    private static void buildCitadelLookoutBridgeAndPavilion(ArchitecturalKit.BlockCanvas canvas, BlockPos start) {
        for (int dx = 0; dx <= 11; dx++) {
            // The deck swings sideways up to 2 blocks and returns to start's z at the far end,
            // e.g. dx 5 gives 2.18, rounded to 2.
            double curveZ = Math.sin((double) dx / 11.0D * Math.PI) * 2.2D;
            // Columns dx 0 to 2 sit one block lower; from dx 3 to the end the deck stays one block
            // up, so this is a single step rather than a rise and fall.
            int archLift = dx <= 5 ? dx >= 3 ? 1 : 0 : 1;
            int bz = Mth.floor(Math.round(curveZ));
            for (int w = -1; w <= 1; w++) {
                BlockPos deck = start.offset(dx, archLift - 1, bz + w);

                canvas.set(deck, Math.abs(w) == 1 ? Blocks.QUARTZ_BRICKS.defaultBlockState()
                        : Blocks.SMOOTH_QUARTZ.defaultBlockState());

                canvas.set(deck.below(), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
            }

            // Posts at dx 2, 6 and 10, two blocks off centre, just outside the 3-wide deck.
            if (dx % 4 == 2) {
                canvas.set(start.offset(dx, archLift, bz - 2), Blocks.DIORITE_WALL.defaultBlockState());

                canvas.set(start.offset(dx, archLift, bz + 2), Blocks.DIORITE_WALL.defaultBlockState());
            }
        }

        // The disc reaches x = start + 10, overlapping the last two deck columns at the same
        // height.
        BlockPos pav = start.offset(14, 1, 0);

        int r = 4;

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.hypot(dx, dz);

                if (d > (double) r + 0.4D) {
                    continue;
                }

                BlockPos floor = pav.offset(dx, -1, dz);

                canvas.set(floor,
                        d >= (double) r - 0.8D ? Blocks.GOLD_BLOCK.defaultBlockState()
                                : Blocks.SMOOTH_QUARTZ.defaultBlockState());

                canvas.set(floor.below(), Blocks.QUARTZ_BRICKS.defaultBlockState());
                canvas.set(floor.below(2), Blocks.DEEPSLATE_BRICKS.defaultBlockState());

                // Railing skips |dx| <= 1, leaving gaps on both z sides, and skips |dz| <= 1 on
                // the negative-x side, where the bridge arrives.
                if (d >= (double) r - 0.6D && Math.abs(dx) > 1 && (dx >= 0 || Math.abs(dz) > 1)) {
                    canvas.set(pav.offset(dx, 0, dz), Blocks.DIORITE_WALL.defaultBlockState());
                }
            }
        }

        int[][] corners = {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};

        for (int i = 0; i < corners.length; i++) {
            BlockPos col = pav.offset(corners[i][0], 0, corners[i][1]);

            for (int dy = 0; dy <= 4; dy++) {
                canvas.set(col.above(dy),
                        dy == 4 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
            }

            // Red-over-yellow on the x = -3 pillars and yellow-over-red on the x = 3 pillars.
            canvas.set(col.above(3).relative(Direction.WEST),
                    (i % 2 == 0 ? Blocks.RED_WOOL : Blocks.YELLOW_WOOL).defaultBlockState());

            canvas.set(col.above(2).relative(Direction.WEST),
                    (i % 2 == 0 ? Blocks.YELLOW_WOOL : Blocks.RED_WOOL).defaultBlockState());
        }

        ArchitecturalKit.buildPointedArch(canvas, pav.offset(-3, 4, -3), pav.offset(3, 4, 3), 2,
                Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());

        ArchitecturalKit.buildPointedArch(canvas, pav.offset(3, 4, -3), pav.offset(-3, 4, 3), 2,
                Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());

        canvas.set(pav.offset(0, 5, 0), Blocks.CHAIN.defaultBlockState());

        canvas.set(pav.offset(0, 4, 0), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        canvas.set(pav.offset(2, 0, 0), Blocks.LECTERN.defaultBlockState());
    }

}
