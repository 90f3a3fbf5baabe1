package com.welrato.trusting.world;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.world.structure.ArchitecturalKit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class IslandBuilder {

    /** The crown-of-sky gothic cathedral: forecourt, gated sky-plaza with curtain walls and bell spires,
     *  transept with rose window and altar, the masked Cinder boss (if none is alive yet), a safehouse
     *  and the prison. */
    private static void buildCrownOfSky(ServerLevel level, BlockPos origin) {
        // Floors are laid at oy-1 on an obsidian layer at oy-2, so everything standing on them
        // starts at oy.
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        final int halfW = 7;   // forecourt half-width -> 15 wide
        final int wallTopY = 12; // base height for the wall trims

        ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level);
        buildDoomstadtFloatingUnderside(level, ox, oy, oz);

        for (int dx = -halfW; dx <= halfW; dx++) {
            for (int dz = -9; dz <= 1; dz++) {
                boolean border = Math.abs(dx) == halfW || dz == -9;
                // The gilded trim forms a U: rails at |dx| 4 over dz -7..-1, joined along dz -1.
                boolean innerTrim = (Math.abs(dx) == halfW - 3 && Math.abs(dz + 4) <= 3) || (dz == -1 && Math.abs(dx) <= halfW - 3);
                BlockPos fp = new BlockPos(ox + dx, oy - 1, oz + dz);
                // In Java (dx + dz) % 2 is -1 for odd negative sums, so == 0 still selects exactly
                // the even squares on both sides of the origin.
                level.setBlockAndUpdate(fp, border ? Blocks.GOLD_BLOCK.defaultBlockState() : innerTrim ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : (dx + dz) % 2 == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                level.setBlockAndUpdate(fp.below(), Blocks.OBSIDIAN.defaultBlockState());
            }
        }

        for (int dx = -(halfW - 2); dx <= halfW - 2; dx++) {
            for (int dz = 2; dz <= 13; dz++) {
                boolean sideCurb = Math.abs(dx) == halfW - 2;
                // The gold runs sit at |dx| 3 and at every third z on the centre line (dz 3, 6, 9,
                // 12).
                boolean goldRun = Math.abs(dx) == 3 || (dx == 0 && dz % 3 == 0);
                BlockPos fp = new BlockPos(ox + dx, oy - 1, oz + dz);
                level.setBlockAndUpdate(fp, sideCurb ? Blocks.OBSIDIAN.defaultBlockState() : goldRun ? Blocks.GOLD_BLOCK.defaultBlockState() : (dx + dz) % 2 == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                level.setBlockAndUpdate(fp.below(), Blocks.OBSIDIAN.defaultBlockState());
            }
        }

        for (int zMonolith : new int[]{1, 6, 10}) {
            for (int sx : new int[]{-5, 5}) {
                int bx = ox + sx, bz = oz + zMonolith;
                level.setBlockAndUpdate(new BlockPos(bx, oy, bz), Blocks.CRYING_OBSIDIAN.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx, oy + 1, bz), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                // Soul sand goes in before the fire above it, since soul fire only stays on
                // soul-based blocks.
                level.setBlockAndUpdate(new BlockPos(bx, oy + 2, bz), Blocks.SOUL_SAND.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx, oy + 3, bz), Blocks.SOUL_FIRE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx + (sx < 0 ? -1 : 1), oy, bz), Blocks.IRON_BARS.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(bx + (sx < 0 ? -1 : 1), oy + 1, bz), Blocks.IRON_BARS.defaultBlockState());
                // Only the monoliths at z 6 (black) and z 10 (yellow) get a banner, one block
                // toward +z.
                if (zMonolith != 1) {
                    level.setBlockAndUpdate(new BlockPos(bx, oy + 2, bz + 1), (zMonolith == 6 ? Blocks.BLACK_BANNER : Blocks.YELLOW_BANNER).defaultBlockState());
                }
            }
        }

        level.setBlockAndUpdate(new BlockPos(ox, oy, oz - 6), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());

        final int ps = 16; // plaza half-size
        final int pz = 32; // plaza centre z
        for (int dx = -(ps); dx <= ps; dx++) {
            // The paving covers z 14..49 (rdz -18..17). The gold border at |dx| 15, z 16 and z 47
            // sits one block inside the paved edge.
            for (int dz = pz - ps - 2; dz <= pz + ps + 1; dz++) {
                BlockPos fp = new BlockPos(ox + dx, oy - 1, oz + dz);
                int rdz = dz - pz;
                boolean crossAxis = (dx == 0 || rdz == 0) && Math.abs(dx) <= ps - 4 && Math.abs(rdz) <= ps - 4;
                // This matches |dx| == |rdz|, the two diagonals, for |dx| from 3 to 11.
                boolean diagSigil = Math.abs(Math.abs(dx) - Math.abs(rdz)) <= 0 && Math.abs(dx) >= 3 && Math.abs(dx) <= ps - 5;
                boolean diamondSigil = Math.abs(dx) + Math.abs(rdz) == ps - 4 || Math.abs(Math.hypot(dx, rdz) - 7.0) < 0.65;
                boolean outerBorder = Math.abs(dx) == ps - 1 || dz == pz - ps || dz == pz + ps - 1;
                BlockState tile;
                // The order sets precedence: gold beats the crying-obsidian diagonals, which beat
                // the gilded 4×4 grid.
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

        final int plazaFrontZ = pz - ps; // 16
        for (int dx = -(ps - 4); dx <= ps - 4; dx++) {
            for (int dz = plazaFrontZ - 3; dz <= plazaFrontZ; dz++) {
                boolean gateOpening = Math.abs(dx) <= 4;
                for (int dy = 0; dy <= wallTopY + 4; dy++) {
                    if (gateOpening && dy <= 10) {
                        // The portcullis sits only in the middle row of the four-deep wall, z 14,
                        // from dy 6 up. At dy 10 only even dx get bars, for example -4, -2, 0, 2,
                        // 4.
                        if (dz == plazaFrontZ - 2 && dy >= 6 && (dy < 10 || dx % 2 == 0)) {
                            level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.IRON_BARS.defaultBlockState());
                        } else {
                            level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.AIR.defaultBlockState());
                        }
                        continue;
                    }
                    // This steps the gap's top inward: at dy 11 only |dx| <= 1 stays open, at dy
                    // 12 only dx 0.
                    if (gateOpening && dy <= 12 && Math.abs(dx) <= 12 - dy) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    boolean goldTrim = dy == 12 || dy == wallTopY + 4 || (Math.abs(dx) == 5 && dy <= 14);
                    boolean crying = dy % 5 == 3 && (Math.abs(dx) == 8 || Math.abs(dx) == 10);
                    BlockState wall = goldTrim ? Blocks.GOLD_BLOCK.defaultBlockState() : crying ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    // These are crenellations on the top course (dy 16). dx % 2 is 0 for negative
                    // even dx too, so the gaps stay symmetric.
                    if (dy == wallTopY + 4 && dx % 2 == 0) wall = Blocks.AIR.defaultBlockState();
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), wall);
                }
            }
        }
        // The arch is built after the wall loop on the outer face, z 13, spanning the gate from x
        // -5 to 5.
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox - 5, oy + 8, oz + plazaFrontZ - 3), new BlockPos(ox + 5, oy + 8, oz + plazaFrontZ - 3), 5, Blocks.OBSIDIAN.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());
        for (int cx : new int[]{-3, 3}) {
            level.setBlockAndUpdate(new BlockPos(ox + cx, oy + 9, oz + plazaFrontZ - 3), Blocks.CHAIN.defaultBlockState());
            // HANGING = true makes the lantern hang from the chain placed just above it.
            level.setBlockAndUpdate(new BlockPos(ox + cx, oy + 8, oz + plazaFrontZ - 3), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        int outerZ0 = plazaFrontZ + 1;
        int outerZ1 = pz + ps - 1;
        buildGothicCurtainWallZ(level, canvas, ox - (ps + 2), oy, oz + outerZ0, oz + outerZ1, Direction.EAST);
        buildGothicCurtainWallZ(level, canvas, ox + (ps + 2), oy, oz + outerZ0, oz + outerZ1, Direction.WEST);
        for (int dx = -(ps); dx <= ps; dx++) {
            // The back wall is only built for |dx| 10..16, leaving the middle open into the
            // transept. The transept later overwrites the |dx| 10 and 11 part of rows z 49 and 50.
            if (Math.abs(dx) > ps - 7) {
                for (int dz = pz + ps; dz <= pz + ps + 2; dz++) {
                    for (int dy = 0; dy <= 14; dy++) {
                        if (dy == 14 && dx % 2 == 0) continue;
                        boolean trim = dy == 0 || dy == 13;
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), trim ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                    }
                }
            }
        }
        int spireH = 30;
        buildGothicCornerBellSpire(level, new BlockPos(ox - (ps + 2), oy, oz + plazaFrontZ - 1), spireH);
        buildGothicCornerBellSpire(level, new BlockPos(ox + (ps + 2), oy, oz + plazaFrontZ - 1), spireH);
        // The back pair of spires stands at z 49 and is four blocks taller than the front pair at
        // z 15.
        buildGothicCornerBellSpire(level, new BlockPos(ox - (ps + 2), oy, oz + pz + ps + 1), spireH + 4);
        buildGothicCornerBellSpire(level, new BlockPos(ox + (ps + 2), oy, oz + pz + ps + 1), spireH + 4);

        {
            final int trw = 11;   // transept half-span
            final int trLen = 11; // transept depth past the plaza
            final int trZ0 = pz + ps + 1; // 49
            final int trZ1 = trZ0 + trLen; // 60
            final int ridgeY = 20;
            for (int dx = -trw; dx <= trw; dx++) {
                for (int dz = trZ0; dz <= trZ1; dz++) {
                    boolean exterior = Math.abs(dx) >= trw - 1 || dz == trZ1 || dz == trZ0;
                    int keepTop = Math.abs(dx) <= 6 ? ridgeY + 6 : ridgeY;
                    for (int dy = 0; dy <= keepTop; dy++) {
                        // This cuts a doorway 9 wide and 11 high in the front face at z 49, the
                        // same width as the plaza gate.
                        if (dz == trZ0 && Math.abs(dx) <= 4 && dy <= 10) {
                            level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.AIR.defaultBlockState());
                            continue;
                        }
                        // Interior columns keep only the floor (dy 0) and the top two layers,
                        // which leaves the hall hollow. Only the exterior ring is solid all the
                        // way up.
                        if (!exterior && dy >= 1 && dy < keepTop - 1) continue;
                        BlockPos wp = new BlockPos(ox + dx, oy + dy, oz + dz);
                        boolean trim = dy == 0 || dy == wallTopY - 1 || dy == keepTop || (Math.abs(dx) == 5 && dy <= wallTopY + 6);
                        boolean crying = dy % 6 == 3 && (Math.abs(dx) == 8 || Math.abs(dx) == 10);
                        BlockState wall = trim ? Blocks.GOLD_BLOCK.defaultBlockState() : crying ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : dy % 4 == 0 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                        level.setBlockAndUpdate(wp, wall);
                    }
                }
            }
            ArchitecturalKit.buildSteepGabledRoof(canvas, ox - (trw - 1), ox + (trw - 1), oy + (ridgeY + 1), oz + trZ0, oz + trZ1, true, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Blocks.DEEPSLATE_TILE_STAIRS, Blocks.POLISHED_BLACKSTONE_SLAB, Blocks.OBSIDIAN, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.GOLD_BLOCK);
            // This spire rides the transept ridge at z 54.
            buildGothicCornerBellSpire(level, new BlockPos(ox, oy + ridgeY, oz + pz + 22), 16);
        }

        for (int cx : new int[]{-7, -3, 3, 7}) {
            for (int dy = wallTopY - 1; dy <= wallTopY + 5; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + cx, oy + dy, oz + pz + ps), Blocks.CHAIN.defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(ox + cx, oy + wallTopY - 2, oz + pz + ps), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        final int roseR = 6;
        final int roseZ = pz + ps + 1;
        // This runs after the transept, so the window replaces wall blocks on z 49. Its lowest
        // row, dy 11, is just above the doorway top at dy 10. There only dx -1..1 fall inside
        // radius 6.2 (hypot(1, 6) ≈ 6.08).
        for (int dx = -roseR; dx <= roseR; dx++) {
            for (int dy = wallTopY - 1; dy <= wallTopY + 5 + roseR; dy++) {
                double d = Math.hypot(dx, dy - (wallTopY + 5));
                if (d > roseR + 0.2) continue;
                BlockPos rosePos = new BlockPos(ox + dx, oy + dy, oz + roseZ);
                BlockState pane;
                // The gold rim (d >= 5.2) plus the gold vertical and horizontal bars through the
                // centre at dy 17 form the tracery.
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

        // altarZ0 is 44. The disc below has radius 5.4 with a gold ring from distance 4.2 outward.
        final int altarZ0 = pz + ps - 4;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = altarZ0 - 3; dz <= altarZ0 + 3; dz++) {
                double d = Math.hypot(dx, dz - altarZ0);
                if (d > 5.4) continue;
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy, oz + dz), d >= 4.2 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
                if (dz >= altarZ0 - 2 && Math.abs(dx) <= 2) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + 1, oz + dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 2; dy <= 5; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + altarZ0 + 1), dy == 5 && dx == 0 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
            }
        }
        // At x ±6 the statues stand just outside the disc (distance 6 > 5.4).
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

        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = 2; dz <= 6; dz++) {
                BlockPos stepBase = new BlockPos(ox + dx, oy, oz + dz);
                if (Math.abs(dx) == 2 || dz == 2 || dz == 6) level.setBlockAndUpdate(stepBase, Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState());
                else level.setBlockAndUpdate(stepBase, dx == 0 && dz == 4 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.GILDED_BLACKSTONE.defaultBlockState());
            }
        }

        // The shrine sits on the gold centre block of the steps at dz 4.
        placeMemoryShrine(level, new BlockPos(ox, oy + 1, oz + 4), "shrine_sky");

        // Only a live CinderBossEntity blocks the spawn, so rebuilding the cathedral never adds a
        // second boss, while a dead one lets a fresh boss appear.
        boolean cinderAlreadyAlive = false;
        for (Entity e : level.getAllEntities()) {
            if (e instanceof CinderBossEntity && e.isAlive()) {
                cinderAlreadyAlive = true;
                break;
            }
        }
        // create can return null, and the guard below handles that the same way as a boss already
        // being alive.
        CinderBossEntity cinder = cinderAlreadyAlive ? null : ModEntities.CINDER_BOSS.get().create(level);
        if (cinder != null) {
            cinder.setStoryBoss(true);
            cinder.setMasked(true);
            cinder.getPersistentData().putBoolean("AshesScriptedCutscene", true);
            // The arena anchor is z 36, four blocks past the plaza centre at z 32.
            cinder.setArenaAnchorPos(new BlockPos(ox, oy + 2, oz + 36));
            // z 43 is one block in front of the altar centre at z 44, where the dais is at oy+1,
            // so the boss stands at oy+2. Yaw 180 faces -z, back toward the gate.
            cinder.moveTo(ox + 0.5, oy + 2.0, oz + 43, 180.0F, 0.0F);
            level.addFreshEntity(cinder);
        }

        buildSafehouseKit(level, new BlockPos(ox - 6, oy, oz - 5), Blocks.BLACK_BED);

        buildCrownOfSkyPrison(level, origin);
    }

}
