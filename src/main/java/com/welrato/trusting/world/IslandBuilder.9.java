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
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

public final class IslandBuilder {

    private static void buildWindlessHeights(ServerLevel level, BlockPos origin) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        int radius = 26;

        for (int dx = -28; dx <= 28; dx++) {
            for (int dz = -28; dz <= 28; dz++) {
                double dist = Math.hypot(dx, dz);
                // The loop bound of 28 covers every cell up to 27.5. Cells between 26 and 27.5 get
                // only a cloud fringe and keep their existing blocks above.
                if (dist > radius + 1.5) {
                    continue;
                }
                BlockPos topPos = new BlockPos(ox + dx, oy - 1, oz + dz);
                if (dist <= radius) {
                    for (int cy = 0; cy <= 10; cy++) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + cy, oz + dz), Blocks.AIR.defaultBlockState());
                    }
                    double angle = Math.atan2(dz, dx);
                    // Java's % keeps the sign of the dividend, so adding 2.0 and taking % 2.0
                    // again folds the phase into [0, 2). atan2 spans four units per turn, so there
                    // are four arms. The dist * 0.16 term twists each arm by a full period every
                    // 12.5 blocks.
                    double spiralPhase = Math.abs(((angle * 4.0 / Math.PI) + dist * 0.16) % 2.0 + 2.0) % 2.0;
                    // Testing both ends of the range treats the wrap at 0/2 as one band, so each
                    // arm is 0.56 of the 2.0 period wide.
                    boolean onSpiralArm = dist >= 4.0 && dist <= 24.0 && (spiralPhase < 0.28 || spiralPhase > 1.72);
                    boolean innerRing = Math.abs(dist - 4.0) <= 0.6 || Math.abs(dist - 15.0) <= 0.55;
                    boolean outerRim = dist >= radius - 1.25;
                    BlockState floor;
                    if (dist <= 2.2) {
                        floor = Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
                    } else if (outerRim) {
                        // The parity test only checks for 0, so negative odd sums (-1) still fall
                        // to the other block.
                        floor = ((dx + dz) % 2 == 0 ? Blocks.TUFF_BRICKS : Blocks.CHISELED_TUFF_BRICKS).defaultBlockState();
                    } else if (onSpiralArm || innerRing) {
                        floor = Blocks.OXIDIZED_COPPER.defaultBlockState();
                    } else {
                        floor = StructureDetailHelper.quartzSanctuaryBlend(topPos);
                    }
                    level.setBlockAndUpdate(topPos, floor);
                    level.setBlockAndUpdate(topPos.below(), dist > radius - 4 ? Blocks.TUFF.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState());
                    double norm = Math.max(0.0, 1.0 - dist / (radius + 0.5));
                    int jag = StructureDetailHelper.hash(topPos) % 4;
                    // Depth shrinks quadratically toward the rim. At dist 0 it is 18 plus jag, and
                    // at dist 13 it is about 6 plus jag. Near dist 26 the norm term rounds to 0,
                    // so the floor of 2 applies. jag only roughens the underside where dist < 16.
                    int depth = Math.max(2, (int) Math.round(norm * norm * 16.0) + 2 + (dist < radius - 10 ? jag : 0));
                    // The loop starts at dy 2, which is the block written just below the floor
                    // above.
                    for (int dy = 2; dy <= depth; dy++) {
                        BlockState rock = dy <= 5 ? Blocks.ANDESITE.defaultBlockState()
                                : (dy <= 10 ? Blocks.TUFF.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState());
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy - dy, oz + dz), rock);
                    }
                } else {
                    int cloudY = oy - 3 - (StructureDetailHelper.hash(topPos) % 3);
                    level.setBlockAndUpdate(new BlockPos(ox + dx, cloudY, oz + dz),
                            ((dx + dz) % 2 == 0) ? Blocks.WHITE_STAINED_GLASS.defaultBlockState() : Blocks.CALCITE.defaultBlockState());
                }
            }
        }

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.hypot(dx, dz);
                // This is a one-block band with dist in [24.9, 26] along the inner edge of the
                // rim.
                if (dist < radius - 1.1 || dist > radius) {
                    continue;
                }
                // Posts are kept 4 or more blocks off both axes, which leaves gaps where the
                // balconies (half-width 2) join. The multiple-of-3 test also holds for negative
                // sums, since -3 % 3 == 0.
                if (Math.abs(dx) > 3 && Math.abs(dz) > 3 && (dx + dz) % 3 == 0) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy, oz + dz), Blocks.DIORITE_WALL.defaultBlockState());
                }
            }
        }

        for (int i = 0; i < 8; i++) {
            // The π/8 offset keeps every pillar off the cardinal axes used by the balconies.
            double ang = (Math.PI / 8.0) + (2.0 * Math.PI * i / 8.0);
            int px = ox + (int) Math.round(Math.cos(ang) * 21.5);
            int pz = oz + (int) Math.round(Math.sin(ang) * 21.5);
            int height = 6 + (i % 3);
            level.setBlockAndUpdate(new BlockPos(px, oy, pz), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
            for (int dy = 1; dy <= height; dy++) {
                level.setBlockAndUpdate(new BlockPos(px, oy + dy, pz), Blocks.QUARTZ_PILLAR.defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(px, oy + height + 1, pz), Blocks.OXIDIZED_COPPER.defaultBlockState());
            if (i % 2 == 0) {
                level.setBlockAndUpdate(new BlockPos(px, oy + height + 2, pz), Blocks.END_ROD.defaultBlockState());
            }
            // At every pillar angle, one of |cos| and |sin| exceeds 0.5 and the other is under it.
            // The rounded inward vector is therefore always a single axis step, for example 22.5°
            // rounds to (-1, 0), which is WEST.
            int inX = (int) Math.round(-Math.cos(ang));
            int inZ = (int) Math.round(-Math.sin(ang));
            Direction inwardDir = Math.abs(inX) >= Math.abs(inZ)
                    ? (inX > 0 ? Direction.EAST : Direction.WEST)
                    : (inZ > 0 ? Direction.SOUTH : Direction.NORTH);
            BlockPos arm1 = new BlockPos(px, oy + height, pz).relative(inwardDir);
            // Upside-down and facing outward, the stair forms a bracket under the pillar top.
            level.setBlockAndUpdate(arm1, Blocks.QUARTZ_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, inwardDir.getOpposite())
                    .setValue(StairBlock.HALF, Half.TOP));
            if (i % 2 == 0) {
                BlockPos arm2 = arm1.relative(inwardDir).above();
                level.setBlockAndUpdate(arm2, Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState());
                level.setBlockAndUpdate(arm1.below(), (i % 4 == 0 ? Blocks.CYAN_WOOL : Blocks.WHITE_WOOL).defaultBlockState());
                level.setBlockAndUpdate(arm1.below(2), (i % 4 == 0 ? Blocks.WHITE_WOOL : Blocks.CYAN_WOOL).defaultBlockState());
            }
        }
        ArchitecturalKit.BlockCanvas windCanvas = ArchitecturalKit.of(level);
        for (int i = 0; i < 8; i += 2) {
            double angA = (Math.PI / 8.0) + (2.0 * Math.PI * i / 8.0);
            double angB = (Math.PI / 8.0) + (2.0 * Math.PI * ((i + 1) % 8) / 8.0);
            // Each arch springs from the top pillar block of a pillar pair. oy + 6 + (i % 3)
            // matches that pillar's height from the pillar loop.
            BlockPos pA = new BlockPos(ox + (int) Math.round(Math.cos(angA) * 21.5),
                    oy + 6 + (i % 3), oz + (int) Math.round(Math.sin(angA) * 21.5));
            BlockPos pB = new BlockPos(ox + (int) Math.round(Math.cos(angB) * 21.5),
                    oy + 6 + ((i + 1) % 3), oz + (int) Math.round(Math.sin(angB) * 21.5));
            ArchitecturalKit.buildPointedArch(windCanvas, pA, pB, 3,
                    Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        }

        for (int dy = 16; dy <= 24; dy++) {
            // Integer division makes a stepped tip. Radius 2 covers dy 16..18, radius 1 covers
            // 19..21, and a single column covers 22..24, which is where the quartz goes.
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

        Direction[] cardinals = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        for (Direction dir : cardinals) {
            // The balconies are built before the crystals. The crystals at ±(radius + 10) sit on
            // the outer edge of the north and south platforms, and the balconies' air clearing
            // would remove them if the order were reversed.
            buildCardinalWindBalcony(level, origin, dir);
        }
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 6), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox - 2, oy - 1, oz - 6), Blocks.SPRUCE_TRAPDOOR);
        StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox + 2, oy - 1, oz - 6), Blocks.SPRUCE_TRAPDOOR);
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
        placeBossSealPedestal(level, new BlockPos(ox, oy + 1, oz + 16), "windless_heights");

        SeraNpc sera = ModEntities.SERA_NPC.get().create(level);
        // EntityType.create may return null. In that case Sera is not placed, but the rest of the
        // island is still built.
        if (sera != null) {
            sera.moveTo(ox + 0.5, oy, oz - 11.0, 0.0F, 0.0F);
            level.addFreshEntity(sera);
        }

        // The first six entries sit near the rim at dist of about 24.3. The last two are 36 blocks
        // out on the north and south balcony edges, at their walking level.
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
        for (int s = 0; s < satAngles.length; s++) {
            double ang = satAngles[s];
            // The satellites sit 40 or 44 blocks out, alternating, at heights oy+2, +5 and +8.
            // This is well clear of the rim, the cloud fringe and the balcony tips.
            int sx = ox + Mth.floor(Math.round(Math.cos(ang) * (radius + 14.0 + (s % 2) * 4.0)));
            int sz = oz + Mth.floor(Math.round(Math.sin(ang) * (radius + 14.0 + (s % 2) * 4.0)));
            int sy = oy + 2 + (s % 3) * 3;
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    double d = Math.hypot(dx, dz);
                    if (d > 3.2) {
                        continue;
                    }
                    // The drop runs from 7 at the disc centre down to the minimum of 1 at the
                    // edge. The lowest block of each column is chiseled quartz.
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

    private static void buildCardinalWindBalcony(ServerLevel level, BlockPos origin, Direction dir) {
        Direction perp = dir.getClockWise();
        for (int step = 25; step <= 29; step++) {
            int yOffset = step <= 26 ? 0 : (step <= 28 ? 1 : 2);
            for (int w = -2; w <= 2; w++) {
                BlockPos p = origin.relative(dir, step).relative(perp, w).offset(0, yOffset - 1, 0);
                // The air is cleared before the parapet grate is placed, so the grate survives.
                // Reversing the order would erase it.
                for (int cy = 1; cy <= 6; cy++) {
                    level.setBlockAndUpdate(p.above(cy), Blocks.AIR.defaultBlockState());
                }
                if (Math.abs(w) == 2) {
                    level.setBlockAndUpdate(p, Blocks.TUFF_BRICKS.defaultBlockState());
                    level.setBlockAndUpdate(p.above(), Blocks.OXIDIZED_COPPER_GRATE.defaultBlockState());
                } else {
                    // The ramp rises 2 blocks over steps 25..29, with stairs on the steps that
                    // climb. It ends at oy+1, level with the platform floor that starts at step
                    // 30.
                    level.setBlockAndUpdate(p, step == 27 || step == 29
                            ? Blocks.QUARTZ_STAIRS.defaultBlockState().setValue(StairBlock.FACING, dir)
                            : Blocks.SMOOTH_QUARTZ.defaultBlockState());
                    level.setBlockAndUpdate(p.below(), Blocks.DEEPSLATE.defaultBlockState());
                }
            }
        }
        // The platform spans steps 30..36 along dir, with its floor at oy+1.
        BlockPos balconyCenter = origin.relative(dir, 33).above(2);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Skipping the four extreme corners rounds the 7x7 platform to 45 cells.
                if (Math.abs(dx) == 3 && Math.abs(dz) == 3) {
                    continue;
                }
                BlockPos top = balconyCenter.offset(dx, -1, dz);
                for (int cy = 1; cy <= 6; cy++) {
                    level.setBlockAndUpdate(top.above(cy), Blocks.AIR.defaultBlockState());
                }
                boolean isVent = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                // The 3x3 centre is only two blocks thick: a lantern under a grate.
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
        int[][] corners = {{-2, -2}, {2, -2}, {-2, 2}, {2, 2}};
        // The pillars go in after the platform loop has cleared the air above its footprint.
        // Placing them earlier would wipe them.
        for (int[] c : corners) {
            BlockPos base = balconyCenter.offset(c[0], 0, c[1]);
            for (int dy = 0; dy <= 3; dy++) {
                level.setBlockAndUpdate(base.above(dy), dy == 3 ? Blocks.OXIDIZED_COPPER.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
            }
        }
        // These offsets are in world x/z and are not turned with dir, so every balcony gets the
        // same two corners.
        level.setBlockAndUpdate(balconyCenter.offset(-2, 4, -2), Blocks.CYAN_WOOL.defaultBlockState());
        level.setBlockAndUpdate(balconyCenter.offset(2, 4, 2), Blocks.WHITE_WOOL.defaultBlockState());
    }
}
