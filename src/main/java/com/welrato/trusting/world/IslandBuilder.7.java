package com.welrato.trusting.world;

import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.structure.ArchitecturalKit;
import com.welrato.trusting.world.structure.StructureDetailHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class IslandBuilder {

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
        int basinRadius = 48;
        // Scans a square 161 blocks wide (2 * (48 + 32) + 1) around the basin centre and keeps
        // columns within radius 80: up to 48 is crater floor, 48 to 80 is the rising cliff ring.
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
                    double n = ArchitecturalKit.smoothNoise3D(wx * 0.10, 0, wz * 0.10, 301);
                    // Near the basin edge some columns step up by one block.
                    surfY = oy - 1 + (d > basinRadius - 14 && n > 0.65 ? 1 : 0);
                    deck = volcanicCitadelFloor(new BlockPos(wx, surfY, wz), true);
                } else {
                    // band runs 0 at the basin edge to 1 at the outer rim. Example: d = 64 gives
                    // band 0.5, eased about 0.574; with edge 0.5, heightNoise is 20.5, cliffHeight
                    // about 11.8, and the surface lands at oy + 11.
                    double band = Mth.clamp((d - basinRadius) / 32.0, 0, 1);
                    double eased = Math.pow(band, 0.8);
                    double edge = ArchitecturalKit.smoothNoise3D(wx * 0.11, 1, wz * 0.11, 313);
                    double heightNoise = Mth.lerp(edge, 14, 27);
                    double cliffHeight = eased * heightNoise;
                    surfY = oy - 1 + Mth.floor(Math.round(cliffHeight));
                    // Obsidian needs both band > 0.55 (d beyond about 65.6) and a high edge value,
                    // so it only caps the outer cliff.
                    deck = band > 0.55 && edge > 0.55 ? Blocks.OBSIDIAN.defaultBlockState()
                            : (edge > 0.45 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                }
                level.setBlockAndUpdate(new BlockPos(wx, surfY, wz), deck);
                // Every column gets a five-block fill: two blackstone, then three obsidian.
                for (int depth = 1; depth <= 5; depth++) {
                    BlockPos under = new BlockPos(wx, surfY - depth, wz);
                    level.setBlockAndUpdate(under, depth <= 2 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
                }
            }
        }

        // Lava rift with obsidian rims; the terrace block to the north is left untouched.
        for (int dx = 14; dx <= 47; dx++) {
            // The rift widens to 26 for dx 23..38, the stretch beside the terrace.
            int half = dx >= 23 && dx <= 38 ? 26 : 18;
            for (int dz = -half; dz <= half; dz++) {
                // Skipped cells keep the basin crater floor. The terrace below only repaves the
                // part inside this skipped block.
                if (dx >= 23 && dx <= 37 && dz <= -4 && dz >= -21) continue;
                int px = ox + dx;
                int pz = oz + dz;
                level.setBlockAndUpdate(new BlockPos(px, oy - 1, pz), Blocks.AIR.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(px, oy - 2, pz), Blocks.AIR.defaultBlockState());
                boolean rim = Math.abs(dz) == half || dx == 14 || dx == 47;
                level.setBlockAndUpdate(new BlockPos(px, oy - 3, pz), rim ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.LAVA.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(px, oy - 4, pz), Blocks.OBSIDIAN.defaultBlockState());
            }
        }

        // Cliff lava falls. Two on the east face, one each on the north and south faces.
        int[][] fallSpots = {{ox + 88, oz - 16, 1}, {ox + 88, oz + 16, 1}, {ox + 32, oz - 66, 2}, {ox + 32, oz + 66, 2}};
        for (int[] f : fallSpots) {
            // Each fall is placed top-down from oy+18 to oy-2. East-face falls get obsidian on
            // their north, south and east sides, the others on their east and west sides.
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
            for (int dz = -16; dz <= 16; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > 17.5) continue;
                BlockPos p = new BlockPos(ox + dx, oy - 1, oz + dz);
                // dx stops at 15, and the east edge at dx 15 with |dz| <= 4 is forced into the
                // gilded border. The causeway later repaves dz -3..3 of that edge.
                boolean ring = dist >= 15.8 || (dx == 15 && Math.abs(dz) <= 4);
                BlockState deck = ring ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                        : (Math.abs(dx) <= 4 && Math.abs(dz) <= 1 ? Blocks.POLISHED_BASALT.defaultBlockState() : volcanicCitadelFloor(p, false));
                level.setBlockAndUpdate(p, deck);
                level.setBlockAndUpdate(p.below(), Blocks.BLACKSTONE.defaultBlockState());
            }
        }

        // Low obsidian wall to the north with a gap in the middle, plus obsidian crags.
        for (int dx = -10; dx <= 10; dx++) {
            // Wall height varies per column with the position hash.
            int wallH = 4 + (int) (ArchitecturalKit.hash01(ox + dx, oy, oz - 15, 44) * 3);
            for (int dy = 0; dy <= wallH; dy++) {
                // Leaves a 3-wide, 3-high gap in the wall's middle. Example: a hash01 of 0.7 adds
                // 2, giving wallH 6 with the slab at oy+6.
                if (Math.abs(dx) <= 1 && dy <= 2) continue;
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz - 15),
                        dy == wallH ? Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
            }
        }
        buildObsidianCrag(level, new BlockPos(ox - 12, oy, oz + 8), 5);
        buildObsidianCrag(level, new BlockPos(ox - 10, oy, oz - 14), 4);

        // Smith's shelter — dark oak corner posts, blackstone walls, barred windows.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -10; dz <= -3; dz++) {
                BlockPos floor = new BlockPos(ox + dx, oy - 1, oz + dz);
                // Java's % gives -1 for odd negative sums. Only even sums match 0, so the
                // checkerboard stays correct at negative offsets.
                level.setBlockAndUpdate(floor,
                        (dx + dz) % 2 == 0 ? Blocks.DEEPSLATE_BRICKS.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                for (int dy = 0; dy <= 4; dy++) {
                    BlockPos at = new BlockPos(ox + dx, oy + dy, oz + dz);
                    boolean corner = (dx == -6 || dx == 6) && (dz == -10 || dz == -3);
                    boolean edge = dx == -6 || dx == 6 || dz == -10 || dz == -3;
                    if (corner) level.setBlockAndUpdate(at, Blocks.DARK_OAK_LOG.defaultBlockState());
                    else if (edge) {
                        // The 3x3 doorway is in the south wall (dz = -3), so the lantern at dz =
                        // -2 sits outside it.
                        boolean door = dz == -3 && Math.abs(dx) <= 1 && dy <= 2;
                        // Two-wide, two-high barred slits in each side wall.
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
        // The roof starts at oy+5, directly above walls that end at dy 4.
        ArchitecturalKit.buildSteepGabledRoof(canvas, ox - 6, ox + 6, oy + 5, oz - 10, oz - 3, true, Blocks.DARK_OAK_STAIRS, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.DEEPSLATE_BRICKS, Blocks.DARK_OAK_LOG);
        // Placed after the roof, so these columns on the north wall cut up through it. Each ends
        // in a campfire at oy+11.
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
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 13), ((Block) ModBlocks.LANTERN_WAYSTONE.get()).defaultBlockState());
        buildSafehouseKit(level, new BlockPos(ox - 4, oy, oz - 9), Blocks.RED_BED);
        populateBarrel(level, new BlockPos(ox + 7, oy, oz - 8), new ItemStack(Items.DARK_OAK_LOG, 8), new ItemStack(Items.COAL, 10), new ItemStack(Items.RAW_IRON, 4), new ItemStack(Items.BLACKSTONE, 16), new ItemStack(Items.BREAD, 5));
        SeraNpc sera = ((EntityType<SeraNpc>) ModEntities.SERA_NPC.get()).create(level);
        // create can return null, and then no NPC is spawned.
        if (sera != null) {
            sera.moveTo(ox + 1.5, oy, oz - 6, 0.0F, 0.0F);
            level.addFreshEntity(sera);
        }
        spawnDummy(level, ox - 3.5, oy, oz + 7.5);
        spawnDummy(level, ox + 3.5, oy, oz + 7.5);
        // Five wide and three high, across the shelf just west of the causeway start at dx 15.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + 11, oy + dy, oz + dz), ((Block) ModBlocks.ASH_BARRIER.get()).defaultBlockState());
            }
        }

        // Ashen causeway — charred stone deck, fire-topped posts, arches with hanging lanterns.
        for (int dx = 15; dx <= 47; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                boolean rail = Math.abs(dz) == 3;
                BlockPos deck = new BlockPos(ox + dx, oy - 1, oz + dz);
                BlockState stone = rail ? Blocks.OBSIDIAN.defaultBlockState()
                        : (dx % 5 == 0 && Math.abs(dz) <= 1 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                level.setBlockAndUpdate(deck, stone);
                level.setBlockAndUpdate(deck.below(), Blocks.BLACKSTONE.defaultBlockState());
                // Posts stand on the rails where dx % 6 == 0 (dx 18, 24, 30, 36, 42). Netherrack
                // sits under the fire so the fire has a block to burn on.
                if (rail && dx % 6 == 0) {
                    for (int dy = 0; dy <= 3; dy++) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz),
                                dy == 3 ? Blocks.NETHERRACK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
                    }
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 4, oz + dz), Blocks.FIRE.defaultBlockState());
                }
            }
            if (dx == 22 || dx == 31 || dx == 40) {
                ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox + dx, oy, oz - 3), new BlockPos(ox + dx, oy, oz + 3), 6, Blocks.OBSIDIAN.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 5, oz), Blocks.CHAIN.defaultBlockState());
                // HANGING makes the lantern hang below the chain at oy+5.
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 4, oz), (BlockState) Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            }
        }
        // Spans the causeway between its rails at dz ±3.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + 38, oy + dy, oz + dz), ((Block) ModBlocks.ASH_BARRIER.get()).defaultBlockState());
            }
        }

        for (int dx = 24; dx <= 36; dx++) {
            for (int dz = -19; dz <= -4; dz++) {
                // Paves a north platform (dz -19..-10) and a five-wide stem (dx 28..32) that runs
                // south to the causeway at dz -3.
                if (dz < -9 || Math.abs(dx - 30) <= 2) {
                    BlockPos p = new BlockPos(ox + dx, oy - 1, oz + dz);
                    level.setBlockAndUpdate(p, volcanicCitadelFloor(p, false));
                    level.setBlockAndUpdate(p.below(), Blocks.OBSIDIAN.defaultBlockState());
                }
            }
        }
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox + 25, oy, oz - 17), new BlockPos(ox + 35, oy, oz - 17), 6, Blocks.OBSIDIAN.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox + 25, oy, oz - 11), new BlockPos(ox + 35, oy, oz - 11), 5, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        for (int dy = 0; dy <= 7; dy++) {
            level.setBlockAndUpdate(new BlockPos(ox + 34, oy + dy, oz - 15), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
        }
        level.setBlockAndUpdate(new BlockPos(ox + 34, oy + 8, oz - 15), Blocks.CAMPFIRE.defaultBlockState());
        // The erosion box starts at oy+2 and stops at x ox+33, so the lowest two layers and the
        // brazier column at ox+34 fall outside it.
        ArchitecturalKit.applyRuinErosion(canvas, ox + 25, oy + 2, oz - 18, ox + 33, oy + 6, oz - 10, 319);
        placeMemoryShrine(level, new BlockPos(ox + 30, oy, oz - 14), "shrine_fire");

        // Cinderite ore veins.
        int[][] cinderOre = {{14, 0, -6}, {15, 0, -6}, {14, 1, -6}, {28, 0, -18}, {29, 0, -18}, {32, 0, -18}, {42, 0, 6}, {43, 0, 6}, {43, 1, 6}};
        // Entries are dx, dy, dz offsets from the origin.
        for (int[] o : cinderOre) {
            level.setBlockAndUpdate(new BlockPos(ox + o[0], oy + o[1], oz + o[2]), ((Block) ModBlocks.CINDERITE_ORE.get()).defaultBlockState());
        }
        populateSupplyChest(level, new BlockPos(ox + 28, oy, oz - 12), new ItemStack(Items.IRON_PICKAXE, 1), new ItemStack((ItemLike) ModItems.CINDERITE_SHARD.get(), 3), new ItemStack(Items.COOKED_BEEF, 6), new ItemStack(Items.COAL, 8));

        // Circular boss arena to the east, ringed by a lava moat with an entry bridge on the west.
        int arenaRadius = 24;
        // The arena is centred on oz, not on the basin centre. It spans ox+38..ox+86 and
        // overwrites the causeway's east end and the rift there.
        int acx = ox + 62;
        for (int dx = -arenaRadius; dx <= arenaRadius; dx++) {
            for (int dz = -arenaRadius; dz <= arenaRadius; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > arenaRadius) continue;
                BlockPos floor = new BlockPos(acx + dx, oy - 1, oz + dz);
                // The gate strip, the last five columns on the west with |dz| <= 3, is excluded
                // from the moat, so a walkable bridge remains.
                boolean gate = dx <= -arenaRadius + 5 && Math.abs(dz) <= 3;
                // Distances 21.7 to 22.9 form the lava moat: air at floor level and lava one block
                // below. Anything beyond 22.9 is the obsidian curb.
                boolean safeRing = !gate && dist >= arenaRadius - 2.3 && dist <= arenaRadius - 1.1;
                boolean curb = dist > arenaRadius - 1.1;
                // Gilded blackstone marks a ring near radius 12 and the two diagonals out to
                // radius 19.
                boolean ember = !safeRing && !curb && (Math.abs(dist - 12) < 0.7 || (Math.abs(dx) == Math.abs(dz) && dist < 19));
                if (safeRing) {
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
        for (int i = 0; i < 8; i++) {
            // The π/8 offset puts the eight arches at 22.5°, 67.5° and so on. The west gate at
            // 180° falls between i = 3 and i = 4, so no arch points straight at the bridge.
            double angle = Math.PI / 8.0 + Math.PI * 2.0 * i / 8.0;
            BlockPos base = new BlockPos(acx + Mth.floor(Math.round(Math.cos(angle) * 23.0)), oy, oz + Mth.floor(Math.round(Math.sin(angle) * 23.0)));
            BlockPos apex = new BlockPos(acx + Mth.floor(Math.round(Math.cos(angle) * 16.5)), oy + 9 + (i % 2 * 2), oz + Mth.floor(Math.round(Math.sin(angle) * 16.5)));
            ArchitecturalKit.buildPointedArch(canvas, base, apex, 2, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
            level.setBlockAndUpdate(base.above(), Blocks.NETHERRACK.defaultBlockState());
            level.setBlockAndUpdate(base.above(2), Blocks.FIRE.defaultBlockState());
            // On even i the column below overwrites the netherrack and fire just placed at base+1
            // and base+2. Fire only stays on the odd, bannered arches.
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
        placeBossSealPedestal(level, new BlockPos(acx + 4, oy, oz), "cinder_reach");

        // Clear arrival pad at the origin.
        for (int dx = -2; dx <= 2; dx++) {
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
        // The thresholds split hash values into bands. Example: in crater mode a hash of 50 gives
        // basalt. Values at or above the last threshold (95 in crater mode, 96 otherwise) fall
        // through to the final block.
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

    private static void buildObsidianCrag(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            // Integer division: layers y = 0..2 are a five-block plus shape, and from y = 3 up a
            // single block. The max keeps radius at 0 once y/3 exceeds 1, so tall crags still get
            // a column.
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

}
