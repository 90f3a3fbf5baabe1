package com.welrato.trusting.world;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Builder das ilhas importantes.
 *
 * <p>Cada ilha constrói, dentro da própria área, a entrada, o memorial, a travessia, a arena de boss
 * e os suprimentos.</p>
 */
public final class IslandBuilder {

    /**
     * Everything is built around start: the entrance disc at start, the canal arches, the shrine
     * to the north-west, the gate wall at z+13 and the path to the arena at z+40. Floors sit at
     * y-1, so y is walking height.
     */
    private static void buildDrownedMercy(ServerLevel level, BlockPos start) {
        int x = start.getX();
        int y = start.getY();
        int z = start.getZ();
        var canvas = com.welrato.trusting.world.structure.ArchitecturalKit.of(level);
        com.welrato.trusting.world.structure.ArchitecturalKit.buildEndlessSeaHorizon(canvas, start.offset(0, 0, 20), 0, 76, 401);

        int r = 25;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > r) {
                    continue;
                }
                // água entre os raios 5 e 17,5, só nas faixas laterais (|dx| >= 6, |dz| <= 9)
                boolean water = dist > 5.0 && dist < 17.5 && Math.abs(dx) >= 6 && Math.abs(dz) <= 9;
                // Each cell gets three layers: the floor at y-1, then a sea lantern under water
                // cells (dark prismarine elsewhere), then stone at y-3.
                BlockPos floorPos = new BlockPos(x + dx, y - 1, z + dz);
                level.setBlockAndUpdate(floorPos, water ? Blocks.WATER.defaultBlockState()
                        : com.welrato.trusting.world.structure.StructureDetailHelper.prismarineBlend(floorPos));
                level.setBlockAndUpdate(floorPos.below(), water ? Blocks.SEA_LANTERN.defaultBlockState() : 
                        Blocks.DARK_PRISMARINE.defaultBlockState());
                level.setBlockAndUpdate(floorPos.below(2), Blocks.STONE.defaultBlockState());
            }
        }

        // arcos sobre o canal, com uma cortina de água no meio de cada um
        for (int zSpan : new int[]{-11, 7}) {
            com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 16, y, z + zSpan), new BlockPos(x - 6, y, z + zSpan), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
            com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x + 6, y, z + zSpan), new BlockPos(x + 16, y, z + zSpan), 5, Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
            // Written after the arches, so the column at each arch midpoint (x±11) becomes water
            // up to y+5 regardless of what the arch put there.
            for (int dy = 1; dy <= 5; dy++) {
                level.setBlockAndUpdate(new BlockPos(x - 11, y + dy, z + zSpan), Blocks.WATER.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x + 11, y + dy, z + zSpan), Blocks.WATER.defaultBlockState());
            }
        }
        // Runs after the arches and curtains. The box x-16..x+16, z-12..z+8 covers both arch rows
        // at z-11 and z+7.
        com.welrato.trusting.world.structure.ArchitecturalKit.applyRuinErosion(canvas, x - 16, y + 3, z - 12, x + 16, y + 7, z + 8, 417);
        // marco de chegada e corais
        level.setBlockAndUpdate(new BlockPos(x, y, z - 5), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
        Block[] corals = {Blocks.BRAIN_CORAL_BLOCK, Blocks.TUBE_CORAL_BLOCK, Blocks.HORN_CORAL_BLOCK};
        int[][] coral = {{-9, -2}, {9, -3}, {-11, 4}, {11, 5}};
        for (int i = 0; i < coral.length; i++) {
            // All four spots fall in the water band, so the coral replaces the water floor tile
            // and the pickle sits at walking height.
            BlockPos cp = new BlockPos(x + coral[i][0], y - 1, z + coral[i][1]);
            // The type comes from |dx| % 3: |dx| 9 gives brain (index 0) and 11 gives horn (index
            // 2).
            level.setBlockAndUpdate(cp, corals[Math.abs(coral[i][0]) % corals.length].defaultBlockState());
            level.setBlockAndUpdate(cp.above(), Blocks.SEA_PICKLE.defaultBlockState());
        }

        // plataforma do santuário, cercada por arcos em ruína
        for (int dx = -19; dx <= -11; dx++) {
            for (int dz = -18; dz <= -10; dz++) {
                BlockPos fp = new BlockPos(x + dx, y - 1, z + dz);
                level.setBlockAndUpdate(fp, com.welrato.trusting.world.structure.StructureDetailHelper.prismarineBlend(fp));
            }
        }
        // Three arches frame the platform on the z-17, z-11 and x-18 sides, leaving the x-12 side
        // open. The erosion call that follows acts on them.
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 18, y, z - 17), new BlockPos(x - 12, y, z - 17), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 18, y, z - 11), new BlockPos(x - 12, y, z - 11), 5, Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x - 18, y, z - 17), new BlockPos(x - 18, y, z - 11), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        com.welrato.trusting.world.structure.ArchitecturalKit.applyRuinErosion(canvas, x - 19, y + 2, z - 18, x - 11, y + 7, z - 10, 431);
        // Center of the platform x-19..x-11, z-18..z-10.
        placeMemoryShrine(level, new BlockPos(x - 15, y, z - 14), "shrine_water");
        int[][] tideClusters = {{-17, 0, -17}, {-13, 0, -17}, {-18, 1, -12}, {-6, 0, 5}, {6, 0, 5}, {6, 1, 5}, {-5, 0, 18}};
        for (int[] cl : tideClusters) {
            level.setBlockAndUpdate(new BlockPos(x + cl[0], y + cl[1], z + cl[2]), ModBlocks.TIDEPEARL_CLUSTER.get().defaultBlockState());
        }
        populateSupplyChest(level, new BlockPos(x - 13, y, z - 12), new ItemStack(Items.IRON_PICKAXE, 1), new ItemStack(ModItems.TIDEPEARL.get(), 3), new ItemStack(Items.COOKED_COD, 8), new ItemStack(Items.PRISMARINE_SHARD, 6));
        // interruptor da comporta, antes da parede em z+13
        BlockPos wateBlock = new BlockPos(x, y, z + 9);
        level.setBlockAndUpdate(wateBlock, Blocks.PRISMARINE_BRICKS.defaultBlockState());
        level.setBlockAndUpdate(wateBlock.above(), com.welrato.trusting.registry.ModBlocks.WATER_GATE_SWITCH.get().defaultBlockState());
        // The wall is 9 wide (x-4..x+4) and spans y..y+4, with a top row of sea lanterns. It
        // stands between the switch and the path that starts at z+14.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, y + dy, z + 13), dy == 4 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.DARK_PRISMARINE.defaultBlockState());
            }
        }
        com.welrato.trusting.world.structure.ArchitecturalKit.buildWindingPath(canvas, new BlockPos(x, y - 1, z + 14), new BlockPos(x, y - 1, z + 25), 2.8, 0.7, 1.0, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.OXIDIZED_COPPER.defaultBlockState());
        // Arena radius 17 around z+40 spans z+23..z+57, so the path ending at z+25 reaches inside
        // its rim. The arena is built after the island disc, so its blocks win where both cover
        // z+23..z+25.
        int az = z + 40;
        // ARENA: disco com aro de lanternas do mar e degraus na borda
        int arenaR = 17;
        for (int dx = -arenaR; dx <= arenaR; dx++) {
            for (int dz = -arenaR; dz <= arenaR; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > arenaR) {
                    continue;
                }
                BlockPos floor = new BlockPos(x + dx, y - 1, az + dz);
                // The outer band beyond radius 15.5 is lit with sea lanterns.
                boolean ring = dist > arenaR - 1.5;
                level.setBlockAndUpdate(floor, ring ? Blocks.SEA_LANTERN.defaultBlockState() : com.welrato.trusting.world.structure.StructureDetailHelper.prismarineBlend(floor));
                level.setBlockAndUpdate(floor.below(), Blocks.DARK_PRISMARINE.defaultBlockState());
                // Rim steps start from radius 13.5 outward and are skipped where dz <= -12,
                // keeping the side facing the path open. The outer band gets two blocks (dark
                // prismarine with copper on top); the inner band gets one.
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
        com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, new BlockPos(x + 10, y, az - 8), new BlockPos(x + 10, y, az + 8), 5, Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
        // pedestal do selo do boss, abrigo e recursos
        placeBossSealPedestal(level, new BlockPos(x, y, az + 4), "drowned_mercy");
        buildSafehouseKit(level, new BlockPos(x - 5, y, z - 6), Blocks.CYAN_BED);
        buildSimpleOakTree(level, new BlockPos(x + 15, y, z + 12));
        buildNaturalResourcePocket(level, new BlockPos(x + 16, y, z - 10), Blocks.STONE);
        populateBarrel(level, new BlockPos(x - 16, y, z + 12), new ItemStack(Items.OAK_LOG, 10), new ItemStack(Items.COAL, 12), new ItemStack(Items.RAW_IRON, 6), new ItemStack(Items.LAPIS_LAZULI, 6));
        // sentinelas: duas no percurso, duas na arena
        spawnAshboundGuard(level, x - 4.0, y, z + 4.0);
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
        // Center of the canyon floor and walls, 20 blocks past start. The boss arena is centered
        // further on, at z+40.
        BlockPos arenaCenter = start.offset(0, 0, 20);

        // chão do cânion (raio 55) com cinco camadas de deepslate por baixo
        for (int dx = -56; dx <= 56; dx++) {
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
        int ox = x;
        int oy = y;
        int oz = z;
        // plataforma em degraus a leste, com relevos
        for (int dx = 8; dx <= 22; dx++) {
            for (int dz = -13; dz <= 13; dz++) {
                // Ellipse centered at dx=8 with dz scaled by 0.8. Within the loop bounds it only
                // trims corners, e.g. dx=22, dz=13 gives hypot(14, 10.4) ≈ 17.4 > 15.
                if (Math.hypot(dx - 8, dz * 0.8) > 15) continue;
                // dx 8–10 gives 1 block, 11–13 gives 2, 14–17 gives 3 and 18–22 gives 4, all
                // stacked from y.
                int tier = dx >= 18 ? 4 : dx >= 14 ? 3 : dx >= 11 ? 2 : 1;
                for (int dy = 0; dy < tier; dy++) {
                    BlockPos tp = new BlockPos(ox + dx, oy + dy, oz + dz);
                    // The relief takes precedence over the tuff stripe: at dz=0 the top block is
                    // gilded blackstone and the lower ones are chiseled tuff bricks. Java's %
                    // keeps the sign, but zero stays zero, so negative dz match too.
                    boolean relief = dy == tier - 1 && Math.abs(dz) % 4 == 0;
                    level.setBlockAndUpdate(tp, relief ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                            : (dz % 5 == 0 ? Blocks.CHISELED_TUFF_BRICKS.defaultBlockState()
                            : com.welrato.trusting.world.structure.StructureDetailHelper.deepslateBlend(tp)));
                }
            }
        }
        // Only sx 7, 11, 14 and 18 get a stair. Each is the first column of a tier, at that tier's
        // top height (sy = tier - 1), so it replaces the leading top block and rises toward +x.
        // This must run after the platform loop to overwrite it.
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
        for (int i = 0; i < geodes.length; i++) {
            int[] g = geodes[i];
            BlockPos ap = new BlockPos(ox + g[0], oy + g[1], oz + g[2]);
            // i = 0, 3 and 6 get cinderite ore; the rest get amethyst.
            level.setBlockAndUpdate(ap, (i % 3 == 0) ? ModBlocks.CINDERITE_ORE.get().defaultBlockState() : Blocks.AMETHYST_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(ap.above(), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        }
        // cada guindaste: {dx, dy, dz, sentido do braço em x}
        for (int[] crane : new int[][]{{10, 0, 7, -1}, {-11, 0, 4, 1}}) {
            BlockPos base = new BlockPos(ox + crane[0], oy, oz + crane[2]);
            for (int dy = 0; dy <= 8; dy++) {
                level.setBlockAndUpdate(base.above(dy), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
            }
            for (int bx = 0; bx <= 5; bx++) {
                level.setBlockAndUpdate(base.offset(bx * crane[3], 8, 0), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
            for (int dy = 4; dy <= 7; dy++) {
                level.setBlockAndUpdate(base.offset(5 * crane[3], dy, 0), Blocks.CHAIN.defaultBlockState());
            }
            level.setBlockAndUpdate(base.offset(5 * crane[3], 3, 0), Blocks.CHISELED_DEEPSLATE.defaultBlockState());
            // This is placed after the chain, so it replaces the lowest link at y+4. The deepslate
            // weight hangs below it at y+3.
            level.setBlockAndUpdate(base.offset(5 * crane[3], 4, 0), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        }

        // trilho com uma abertura no meio, barril e fogueira
        for (int rx = -10; rx <= 9; rx++) {
            // This leaves rx -2..2 empty, so the rails run at -10..-3 and 3..9.
            if (Math.abs(rx) > 2) {
                level.setBlockAndUpdate(new BlockPos(ox + rx, oy, oz - 8), Blocks.RAIL.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(new BlockPos(ox + 5, oy, oz - 7), Blocks.BARREL.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 7, oy, oz - 7), Blocks.CAMPFIRE.defaultBlockState());
        // obeliscos com fogueira no topo, em pares ao longo do caminho
        for (int ozStep : new int[]{6, 15, 23}) {
            for (int side : new int[]{-5, 5}) {
                BlockPos ob = new BlockPos(ox + side, oy, oz + ozStep);
                for (int dy = 0; dy <= 7; dy++) {
                    // The base (dy 0) and cap (dy 7) are gilded blackstone. Between them, even
                    // heights are chiseled deepslate and odd ones are tuff bricks.
                    level.setBlockAndUpdate(ob.above(dy), dy != 0 && dy != 7
                            ? (dy % 2 == 0 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.TUFF_BRICKS.defaultBlockState())
                            : Blocks.GILDED_BLACKSTONE.defaultBlockState());
                }
                level.setBlockAndUpdate(ob.above(8), Blocks.CAMPFIRE.defaultBlockState());
            }
        }
        // Logs at y+2 along x-10. The stair loop below runs afterwards and clears z-13..z-11 at
        // this height, so only the logs at z-14 and z-10 remain, on top of the step-0 fence posts.
        for (int dz = -14; dz <= -10; dz++) {
            level.setBlockAndUpdate(new BlockPos(ox - 10, oy + 2, oz + dz), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
        }
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 5), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());

        // escada para baixo até a mina
        for (int step = 0; step <= 4; step++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Step n sits at x-10-n, one block lower each time, with three blocks of air above
                // it. The five steps go from y-1 down to y-5.
                BlockPos stair = new BlockPos(ox - 10 - step, oy - step - 1, oz - 12 + dz);
                level.setBlockAndUpdate(stair, Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                for (int c = 1; c <= 3; c++) {
                    level.setBlockAndUpdate(stair.above(c), Blocks.AIR.defaultBlockState());
                }
            }
            if (step % 2 == 0) {
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step, oz - 14), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step + 1, oz - 14), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step, oz - 10), Blocks.OAK_FENCE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(ox - 10 - step, oy - step + 1, oz - 10), Blocks.OAK_FENCE.defaultBlockState());
            }
        }
        // mina no fundo da escada, com o santuário e minério
        for (int dx = -20; dx <= -14; dx++) {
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
        placeMemoryShrine(level, new BlockPos(ox - 17, oy - 4, oz - 12), "shrine_earth");
        int[][] hollowOres = {{-20, -4, -14}, {-20, -3, -14}, {-20, -4, -10}, {-15, -4, -16}, {-14, -4, -16}, {8, 1, -6}, {8, 2, -6}, {-8, 0, 6}};
        for (int[] ore : hollowOres) {
            level.setBlockAndUpdate(new BlockPos(ox + ore[0], oy + ore[1], oz + ore[2]), ModBlocks.HOLLOWSTONE_ORE.get().defaultBlockState());
        }
        populateSupplyChest(level, new BlockPos(ox - 15, oy - 4, oz - 9), new ItemStack(Items.IRON_PICKAXE, 1), new ItemStack(Items.COAL, 12), new ItemStack(ModItems.RAW_HOLLOWSTONE.get(), 3), new ItemStack(Items.BREAD, 6));

        com.welrato.trusting.world.structure.ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox, oy - 1, oz + 16), new BlockPos(ox, oy - 1, oz + 25), 2.8, -0.6, 1.0, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), Blocks.TUFF_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());

        // ARENA: disco de deepslate com um anel de tufo cinzelado no raio 9
        int az = oz + 40;
        int arenaR = 17;
        for (int dx = -arenaR; dx <= arenaR; dx++) {
            for (int dz = -arenaR; dz <= arenaR; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > arenaR) continue;
                BlockPos floor = new BlockPos(ox + dx, oy - 1, az + dz);
                // Cells within 0.8 of radius 9 form a ring about two blocks wide.
                boolean meridian = Math.abs((d - 9.0)) < 0.8;
                level.setBlockAndUpdate(floor, meridian ? Blocks.CHISELED_TUFF_BRICKS.defaultBlockState() : com.welrato.trusting.world.structure.StructureDetailHelper.deepslateBlend(floor));
            }
        }
        // 8 lanças inclinadas para dentro, com lanterna no topo
        for (int i = 0; i < 8; i++) {
            double ang = Math.PI * 2 * i / 8.0;
            // Math.round rounds halves up, so radius 15.5 does not land evenly. i=0 gives x+16 but
            // i=4 gives x-15. At i=1 (45°), 15.5·0.707 ≈ 10.96 rounds to 11, so the foot is at
            // (x+11, az+11) and the top at (x+8, y+7, az+8).
            BlockPos foot = new BlockPos(ox + net.minecraft.util.Mth.floor(Math.round(Math.cos(ang) * 15.5)), oy, az + net.minecraft.util.Mth.floor(Math.round(Math.sin(ang) * 15.5)));
            BlockPos leanTop = new BlockPos(ox + net.minecraft.util.Mth.floor(Math.round(Math.cos(ang) * 12.0)), oy + 7, az + net.minecraft.util.Mth.floor(Math.round(Math.sin(ang) * 12.0)));
            com.welrato.trusting.world.structure.ArchitecturalKit.buildPointedArch(canvas, foot, leanTop, 1, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState());
            level.setBlockAndUpdate(leanTop.above(), Blocks.LANTERN.defaultBlockState());
        }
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
}
