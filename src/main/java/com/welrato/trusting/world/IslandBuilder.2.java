package com.welrato.trusting.world;

import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.world.structure.ArchitecturalKit;
import com.welrato.trusting.world.structure.StructureDetailHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class IslandBuilder {

    // --- Hearth village ---

    private static void buildHearthVillage(ServerLevel level, BlockPos origin) {
        // Later writes overwrite earlier ones, so the order of the steps below decides which block
        // wins where features overlap.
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
                // The fill stops at oy-2, leaving the surface layer oy-1 for the ring, paths and
                // farm plot to set.
                for (int y = oy - 13; y <= oy - 2; y++) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, y, oz + dz), Blocks.STONE.defaultBlockState());
                }
            }
        }

        // River spine east of center, with mossy/coarse banks and a clay/gravel bed
        for (int dz = -38; dz <= 38; dz++) {
            // Center column of the river. The sine offset stays under 2.5 for integer dz, so it
            // rounds to -2..2 and the center drifts between ox+22 and ox+26. At dz = -1..1,
            // sin(±0.14) * 2.5 ≈ ±0.35 rounds to 0, so the river is straight at ox+24 where the
            // bridge crosses.
            int cx = ox + 24 + Mth.floor(Math.round(Math.sin(dz * 0.14) * 2.5));
            for (int bx = -2; bx <= 2; bx++) {
                BlockPos bp = new BlockPos(cx + bx, oy - 1, oz + dz);
                // The outer columns (bx = ±2) become banks and the inner three become water. The
                // remainder can be negative when dz + bx is negative, but the == 0 test still
                // picks every third cell.
                if (Math.abs(bx) == 2) {
                    level.setBlockAndUpdate(
                            bp,
                            ((dz + bx) % 3 == 0) ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(bp, Blocks.WATER.defaultBlockState());
                    level.setBlockAndUpdate(
                            bp.below(),
                            (Math.abs(dz) % 4 == 0) ? Blocks.CLAY.defaultBlockState() : Blocks.GRAVEL.defaultBlockState());
                    // Clears the block above each water cell so the channel is open, including any
                    // grass or decoration the basin left at oy.
                    level.setBlockAndUpdate(bp.above(), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Bridge over the river
        for (int dx = 20; dx <= 29; dx++) {
            // Only the span over open water (dx 23..26) is raised to oy. The approach planks at
            // oy-1 replace the bank and surface blocks level with the ground.
            int lift = dx >= 23 && dx <= 26 ? 1 : 0;
            for (int wz = -1; wz <= 1; wz++) {
                BlockPos deck = new BlockPos(ox + dx, oy - 1 + lift, oz + wz);
                level.setBlockAndUpdate(
                        deck,
                        dx == 20 || dx == 29 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.OAK_PLANKS.defaultBlockState());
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
                // Keeps cells within radius 6.4. For example, (5,4) at 6.40 is dropped, while
                // (6,2) at 6.32 is kept. Cells at 5.2 or more, such as (4,4) at 5.66, form the
                // chiseled rim. The ring runs after the paths, so paving replaces their first few
                // blocks near the hub.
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
                // The west half (dx -22..-18) sits one block higher, so the plot has two tiers.
                // The divider at dx -18 belongs to the raised tier.
                int tierRaise = dx <= -18 ? 1 : 0;
                BlockPos plotPos = new BlockPos(ox + dx, oy - 1 + tierRaise, oz + dz);
                if (border || dx == -18) {
                    level.setBlockAndUpdate(plotPos, StructureDetailHelper.stoneBrickBlend(plotPos));
                    // The divider column gets no fences. Cells at dz = 0 on the east and west
                    // borders are left open as entrances.
                    if (dx == -18 || Math.abs(dz) == 0) {
                        continue;
                    }
                    level.setBlockAndUpdate(plotPos.above(), Blocks.OAK_FENCE.defaultBlockState());
                } else if (dx == -15 || dx == -20) {
                    level.setBlockAndUpdate(plotPos, Blocks.WATER.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(plotPos, Blocks.FARMLAND.defaultBlockState());
                    // Age 7 is the final wheat growth stage, so the crop is placed fully grown.
                    level.setBlockAndUpdate(plotPos.above(), Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
                }
            }
        }
        // Runs after the plot loop so the fence replaces the wheat at dx -16, dz 4 and the figure
        // stands on farmland.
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
        for (int i = 0; i < 22; i++) {
            // The angle reaches 21 * 0.38 ≈ 7.98 rad, a little over one full turn. The x and z
            // radii cycle independently, so the scatter is uneven. For example, i = 0 puts a poppy
            // at (ox+7, oz), since floor(7.5) = 7.
            double ang = i * 0.38;
            int fx = ox + Mth.floor(Math.cos(ang) * (7.5 + (i % 6)));
            int fz = oz + Mth.floor(Math.sin(ang) * (7.5 + (i % 5)));
            if (fx >= 2 && fx <= 6 && fz >= -16 && fz <= -4) {
                continue; // keep this strip free of flowers
            }
            // Flowers are placed only on grass with free space above, so paths, paving and water
            // are skipped. This step must stay after those features.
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
        // A one-element array keeps the post placement in loop form.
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
            // The last point is the fence post placed just above. It is neither air nor grass, so
            // the post survives this trail.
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

        spawnHearthVillager(level, ox - 4, oy, oz - 3, "CRATE_RECEIVER");
        spawnHearthVillager(level, ox - 4, oy, oz + 4, "BREAD_RECEIVER");
        spawnHearthVillager(level, ox + 3, oy, oz - 2, "VILLAGE_ELDER");

        carveHearthCaveAndStairs(level);
        scheduleDelayedHearthCarve();
    }

    /** Streetlamp: cobblestone-wall base, three-fence post and an arm with a hanging lantern. */
    private static void buildHearthStreetlamp(ServerLevel level, BlockPos base, Direction armDir) {
        level.setBlockAndUpdate(base, Blocks.COBBLESTONE_WALL.defaultBlockState());
        level.setBlockAndUpdate(base.above(1), Blocks.SPRUCE_FENCE.defaultBlockState());
        level.setBlockAndUpdate(base.above(2), Blocks.SPRUCE_FENCE.defaultBlockState());
        level.setBlockAndUpdate(base.above(3), Blocks.SPRUCE_FENCE.defaultBlockState());
        // The arm sits one block out from the top of the post, and the lantern hangs directly
        // beneath it at the third block above the base.
        BlockPos armTip = base.above(3).relative(armDir);
        level.setBlockAndUpdate(armTip, Blocks.SPRUCE_FENCE.defaultBlockState());
        level.setBlockAndUpdate(armTip.below(), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    private static void buildSimpleOakTree(ServerLevel level, BlockPos base) {
        ArchitecturalKit.buildCustomTree(
                ArchitecturalKit.of(level), base, Blocks.OAK_LOG, Blocks.OAK_LEAVES, (int) (base.asLong() ^ 0x5a5aL));
    }

    private static void buildHearthWell(ServerLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The eight outer cells form the rim and the center cell holds the water.
                boolean rim = Math.abs(dx) == 1 || Math.abs(dz) == 1;
                BlockPos base = center.offset(dx, 0, dz);
                level.setBlockAndUpdate(base, rim ? StructureDetailHelper.stoneBrickBlend(base) : Blocks.WATER.defaultBlockState());
            }
        }
        // Four two-high corner posts, a chain over the water and a gabled roof on top.
        for (int cx : new int[]{-1, 1}) {
            for (int cz : new int[]{-1, 1}) {
                // Posts sit on the four rim corners at heights 1 and 2, and the roof starts at
                // height 3 directly above them.
                level.setBlockAndUpdate(center.offset(cx, 1, cz), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(center.offset(cx, 2, cz), Blocks.OAK_FENCE.defaultBlockState());
            }
        }
        // The chain hangs over the water cell at the center.
        level.setBlockAndUpdate(center.offset(0, 1, 0), Blocks.CHAIN.defaultBlockState());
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
        var awningA = crimsonTheme ? Blocks.RED_WOOL : Blocks.CYAN_WOOL;
        var awningB = crimsonTheme ? Blocks.YELLOW_WOOL : Blocks.WHITE_WOOL;
        for (int dx = 0; dx <= 3; dx++) {
            level.setBlockAndUpdate(pos.offset(dx, 2, 0), awningA.defaultBlockState());
            // The front row alternates colors on even dx, while the back row is a single color.
            level.setBlockAndUpdate(pos.offset(dx, 2, 1), (dx % 2 == 0 ? awningB : awningA).defaultBlockState());
            // The slab row at z - 1 and height 3 overhangs the side opposite the counter.
            level.setBlockAndUpdate(pos.offset(dx, 3, -1), Blocks.SPRUCE_SLAB.defaultBlockState());
        }
        // Two-high posts at x 0 and x 3 hold up the awning row at height 2.
        level.setBlockAndUpdate(pos.offset(0, 0, 0), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(0, 1, 0), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(3, 0, 0), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(3, 1, 0), Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(1, 0, 1), Blocks.BARREL.defaultBlockState());
        level.setBlockAndUpdate(pos.offset(2, 0, 1), Blocks.OAK_SLAB.defaultBlockState());
        // Sits on top of the barrel, so it is not set to hanging.
        level.setBlockAndUpdate(pos.offset(1, 1, 1), Blocks.LANTERN.defaultBlockState());
    }

}
