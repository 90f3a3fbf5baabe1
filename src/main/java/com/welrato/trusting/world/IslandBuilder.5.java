package com.welrato.trusting.world;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;

/**
 * Static builders that place the blocks and entities of an island structure straight into a
 * ServerLevel.
 */
public final class IslandBuilder {

    /**
     * Later writes overwrite earlier ones, so the order of steps matters. The basin goes first,
     * then floors at oy - 1, then anything standing at oy and above. The hall floor sits one block
     * higher at oy, so NPCs there spawn at oy + 1.
     */
    private static void buildRebelCitadel(ServerLevel level, BlockPos origin) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level);
        // This runs first so every detail below is laid over the basin and not buried by it.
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

        int sanctuaryR = 30;
        for (int dx = -sanctuaryR; dx <= sanctuaryR; dx++) {
            for (int dz = -sanctuaryR; dz <= sanctuaryR; dz++) {
                double dist = Math.hypot(dx, dz);
                // This keeps a disc of radius 30 out of the 61 x 61 square, all at the surface
                // layer oy - 1.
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

        for (int dz = 22; dz <= 48; dz++) {
            for (int dx = 10; dx <= 15; dx++) {
                // This is a rising channel. The height is (dz - 29) / 2, so dz 30 gives one block
                // (dy 0) and dz 48 gives ten (dy 0 to 9).
                if (dz >= 30 && dx >= 12 && dx <= 14) {
                    for (int dy = 0; dy <= (dz - 29) / 2; dy++) {
                        level.setBlockAndUpdate(new BlockPos(ox + dx, oy + dy, oz + dz), Blocks.WATER.defaultBlockState());
                    }
                } else if (dz <= 28 && dx >= 11 && dx <= 14) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 1, oz + dz), Blocks.WATER.defaultBlockState());
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy - 2, oz + dz), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                }
            }
        }

        ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox, oy - 1, oz + 12), new BlockPos(ox, oy - 1, oz - 3), 2.0, 0.0, 1.0, Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.QUARTZ_BRICKS.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox - 2, oy - 1, oz + 1), new BlockPos(ox - 16, oy - 1, oz + 1), 1.7, 1.0, 1.0, Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.STONE_BRICKS.defaultBlockState(), Blocks.MOSS_BLOCK.defaultBlockState());
        ArchitecturalKit.buildWindingPath(canvas, new BlockPos(ox + 2, oy - 1, oz + 2), new BlockPos(ox + 18, oy - 1, oz + 2), 1.7, 1.0, 1.0, Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.CALCITE.defaultBlockState(), Blocks.MOSS_BLOCK.defaultBlockState());
        // These lights sit in the surface layer along the x row at oz + 2 and the z column at ox.
        for (int k : new int[]{-14, -4, 6, 16}) {
            StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox + k, oy - 1, oz + 2), Blocks.MOSS_CARPET);
            StructureDetailHelper.placeConcealedFloorLight(level, new BlockPos(ox, oy - 1, oz + k), Blocks.SPRUCE_TRAPDOOR);
        }

        for (int fx = -2; fx <= 2; fx++) {
            for (int fz = 1; fz <= 5; fz++) {
                // The inner 3 x 3 is water and the outer ring of the 5 x 5 is the rim. The pillar
                // and gold at oz + 3 stand over the centre water block.
                boolean basin = Math.abs(fx) <= 1 && fz >= 2 && fz <= 4;
                level.setBlockAndUpdate(new BlockPos(ox + fx, oy, oz + fz), basin ? Blocks.WATER.defaultBlockState() : Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(new BlockPos(ox, oy + 1, oz + 3), Blocks.QUARTZ_PILLAR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox, oy + 2, oz + 3), Blocks.GOLD_BLOCK.defaultBlockState());
        for (int px : new int[]{-6, 6}) {
            level.setBlockAndUpdate(new BlockPos(ox + px, oy, oz + 3), Blocks.STONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(ox + px, oy + 1, oz + 3), Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState());
        }

        // The floor spans -10..10 by -20..-6 and the walls stand one block inside it, so the gold
        // border shows as an outer rim.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -20; dz <= -6; dz++) {
                boolean goldBorder = Math.abs(dx) == 10 || dz == -20 || dz == -6;
                level.setBlockAndUpdate(new BlockPos(ox + dx, oy, oz + dz), goldBorder ? Blocks.GOLD_BLOCK.defaultBlockState() : StructureDetailHelper.quartzSanctuaryBlend(new BlockPos(ox + dx, oy, oz + dz)));
                // This clears oy + 1 to oy + 10 so no basin or earlier blocks stay inside the
                // hall.
                for (int cy = 1; cy <= 10; cy++) {
                    level.setBlockAndUpdate(new BlockPos(ox + dx, oy + cy, oz + dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // These sit at oz - 5, just outside the floor edge at dz -6. They face north so they climb
        // from the ground onto the raised hall floor.
        for (int sx = -4; sx <= 4; sx++) {
            level.setBlockAndUpdate(new BlockPos(ox + sx, oy, oz - 5), Blocks.QUARTZ_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
        }

        // The wall ring is at |dx| 9, dz -19 and dz -7, and it is seven blocks high.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -19; dz <= -7; dz++) {
                boolean isCorner = Math.abs(dx) == 9 && (dz == -19 || dz == -7);
                boolean isWall = Math.abs(dx) == 9 || dz == -19 || dz == -7;
                if (!isWall) continue;
                for (int dy = 1; dy <= 7; dy++) {
                    BlockPos wp = new BlockPos(ox + dx, oy + dy, oz + dz);
                    // Openings are tested before pillars, so the pillar slot at dx 0 on the front
                    // wall becomes air. The door is 7 wide by 4 high. The side doors are 3 by 3 at
                    // dz -13..-11 on both sides.
                    boolean doorway = dz == -7 && Math.abs(dx) <= 3 && dy <= 4;
                    boolean sideDoor = Math.abs(dx) == 9 && Math.abs(dz + 12) <= 1 && dy <= 3;
                    if (doorway || sideDoor) {
                        level.setBlockAndUpdate(wp, Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // Windows sit at dy 3 and 4 only. On the back wall they fall at dx ±2 and ±6,
                    // between the pillars at 0, ±4 and ±8. On the sides they are at dz -16 and -9,
                    // clear of the side doors.
                    boolean window = !isCorner && (dy == 3 || dy == 4) && ((dz == -19 && Math.abs(dx) % 4 == 2) || (Math.abs(dx) == 9 && (dz == -16 || dz == -9)));
                    if (isCorner || (Math.abs(dx) % 4 == 0 && (dz == -7 || dz == -19))) {
                        level.setBlockAndUpdate(wp, dy == 7 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
                    } else if (window) {
                        // With a negative dx an odd sum gives -1, not 1, but it is still non-zero,
                        // so the colours alternate evenly.
                        level.setBlockAndUpdate(wp, ((dx + dy) % 2 == 0) ? Blocks.LIGHT_BLUE_STAINED_GLASS_PANE.defaultBlockState() : Blocks.YELLOW_STAINED_GLASS_PANE.defaultBlockState());
                    } else {
                        level.setBlockAndUpdate(wp, dy == 7 ? Blocks.GOLD_BLOCK.defaultBlockState() : (dy == 1 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_BRICKS.defaultBlockState()));
                    }
                }
            }
        }
        // These porch columns at oz - 5 stand two blocks in front of the wall. The arch at oz - 6
        // spans between them.
        for (int cx : new int[]{-5, 5}) {
            for (int dy = 1; dy <= 7; dy++) {
                level.setBlockAndUpdate(new BlockPos(ox + cx, oy + dy, oz - 5), dy == 7 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState());
            }
        }
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox - 5, oy + 5, oz - 6), new BlockPos(ox + 5, oy + 5, oz - 6), 2, Blocks.QUARTZ_BRICKS.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());

        // The roof starts at oy + 8, directly above the gold top course at dy 7.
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
            for (int dz = -4; dz <= 4; dz++) {
                // This is a one-block shell, one block per column at height round(sqrt(20 - d²)).
                // d 0 gives 4, so the apex is at oy + 16, capped by the gold and end rod at oy +
                // 17 and oy + 18. d 4 gives 2, and (3,3) with d ≈ 4.24 gives 1. The 4.3 cutoff
                // already keeps 20 - d² positive, and Math.max guards that anyway.
                double d = Math.hypot(dx, dz);
                if (d > 4.3) continue;
                // The dome is centred on oz - 13, the middle of the wall span from -19 to -7.
                int domeH = Mth.floor(Math.round(Math.sqrt(Math.max(0.0, 20.0 - d * d))));
                BlockPos dp = new BlockPos(ox + dx, oy + 12 + domeH, oz - 13 + dz);
                level.setBlockAndUpdate(dp, dx == 0 && dz == 0 ? Blocks.GOLD_BLOCK.defaultBlockState() : ((dx + dz) % 3 == 0 ? Blocks.BLUE_TERRACOTTA.defaultBlockState() : Blocks.DARK_PRISMARINE.defaultBlockState()));
            }
        }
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
        // create may return null, and then that NPC is skipped.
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

        buildCitadelForgeWing(canvas, new BlockPos(ox - 20, oy, oz - 16));
        // This must follow the wing build. The workstations, bed and chest at oy land inside the 9
        // x 9 footprint x -20..-12, z -16..-8.
        level.setBlockAndUpdate(new BlockPos(ox - 18, oy, oz - 14), Blocks.CRAFTING_TABLE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 17, oy, oz - 14), Blocks.FURNACE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 16, oy, oz - 14), Blocks.BLAST_FURNACE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 15, oy, oz - 14), Blocks.ANVIL.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 14, oy, oz - 14), Blocks.MAGMA_BLOCK.defaultBlockState());
        placeBed(level, new BlockPos(ox - 18, oy, oz - 9), Direction.SOUTH, Blocks.YELLOW_BED);
        populateSupplyChest(level, new BlockPos(ox - 13, oy, oz - 14),
                new ItemStack(Items.IRON_PICKAXE, 1),
                new ItemStack(Items.COAL, 16),
                new ItemStack(Items.IRON_INGOT, 10),
                new ItemStack(Items.DIAMOND, 4),
                new ItemStack(Items.STICK, 16),
                new ItemStack(ModItems.HEARTH_BREAD.get(), 6));
        spawnHearthVillager(level, ox - 14, oy, oz - 10, "CITADEL_FORGE_MASTER");

        // This yard lies at oy - 1, rimmed on the west, north and south. The east edge dx -11 is
        // left open toward the centre.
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

        SeraNpc sera = ModEntities.SERA_NPC.get().create(level);
        if (sera != null) {
            // This uses oy, not oy + 1, because the yard floor is at oy - 1.
            sera.moveTo(ox - 11.5, oy, oz + 1.5, -90.0F, 0.0F);
            level.addFreshEntity(sera);
        }

        buildCitadelLookoutBridgeAndPavilion(canvas, new BlockPos(ox + 19, oy, oz + 2));

        ArchitecturalKit.buildCustomTree(canvas, new BlockPos(ox + 12, oy, oz - 18), Blocks.OAK_LOG, Blocks.OAK_LEAVES, 211);
        ArchitecturalKit.buildCustomTree(canvas, new BlockPos(ox - 13, oy, oz + 17), Blocks.OAK_LOG, Blocks.OAK_LEAVES, 223);
        spawnHearthVillager(level, ox + 14, oy, oz - 4, "CITADEL_SCOUT");
        spawnHearthVillager(level, ox + 15, oy, oz + 2, "CITADEL_LAMPLIGHTER");
        spawnHearthVillager(level, ox + 14, oy, oz + 8, "CITADEL_REFUGEE");

        // This stands where the east path ends, one block west of the bridge origin at ox + 19.
        level.setBlockAndUpdate(new BlockPos(ox + 18, oy, oz + 2), Blocks.QUARTZ_PILLAR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 18, oy + 1, oz + 2), ModBlocks.UNLIT_LANTERN.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 10, oy, oz + 10), ModBlocks.HEARTH_CRATE.get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox + 11, oy, oz + 10), ModBlocks.HEARTH_CRATE.get().defaultBlockState());

        // ─── Gate: quartz pillars, pointed arch, hanging lanterns and a waystone ───
        for (int dy = 0; dy <= 3; dy++) {
            level.setBlockAndUpdate(new BlockPos(ox - 3, oy + dy, oz + 11), Blocks.QUARTZ_PILLAR.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(ox + 3, oy + dy, oz + 11), Blocks.QUARTZ_PILLAR.defaultBlockState());
        }
        ArchitecturalKit.buildPointedArch(canvas, new BlockPos(ox - 3, oy + 4, oz + 11), new BlockPos(ox + 3, oy + 4, oz + 11), 2, Blocks.QUARTZ_BRICKS.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(ox - 2, oy + 2, oz + 11), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        level.setBlockAndUpdate(new BlockPos(ox + 2, oy + 2, oz + 11), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // The waystone sits at ground level in the gate's centre, over the north–south path.
        level.setBlockAndUpdate(new BlockPos(ox, oy, oz + 11), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());
    }

    /**
     * This builds a 9 x 9 wing from the given corner, with walls at dy 0..3 and the roof from dy
     * 4. The floor at dy -1 covers the whole square.
     */
    private static void buildCitadelForgeWing(ArchitecturalKit.BlockCanvas canvas, BlockPos corner) {
        for (int dx = 0; dx <= 8; dx++) {
            for (int dz = 0; dz <= 8; dz++) {
                canvas.set(corner.offset(dx, -1, dz), StructureDetailHelper.deepslateBlend(corner.offset(dx, -1, dz)));
                boolean isCorner = (dx == 0 || dx == 8) && (dz == 0 || dz == 8);
                // && binds before ||. The east wall stands only for dz 0..3 and the south wall
                // only for dx 0..3, so the south-east quarter of the perimeter is open. The corner
                // post at (8,8) still stands.
                boolean isWall = dx == 0 || dz == 0 || dx == 8 && dz <= 3 || dz == 8 && dx <= 3;
                for (int dy = 0; dy <= 3; dy++) {
                    BlockPos p = corner.offset(dx, dy, dz);
                    if (isCorner) {
                        canvas.set(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                    } else if (isWall) {
                        // Bars at dx 3 fall on the north and south walls. Bars at dz 3 fall on the
                        // west and east walls.
                        boolean win = dy == 1 && (dx == 3 || dz == 3);
                        canvas.set(p, win ? Blocks.IRON_BARS.defaultBlockState() : (dy == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.CALCITE.defaultBlockState()));
                    }
                }
            }
        }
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
            // The cobblestone column at (6, 1) rises from dy 1 to 9. A second column at (6, 2)
            // starts at dy 4 and holds the campfire at dy 9.
            canvas.set(corner.offset(6, dy, 1), Blocks.COBBLESTONE.defaultBlockState());
            if (dy >= 4) {
                canvas.set(corner.offset(6, dy, 2), dy == 9 ? Blocks.CAMPFIRE.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        canvas.set(corner.offset(4, 3, 4), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

}
