package com.welrato.trusting.world;

import com.welrato.trusting.block.BossSealPedestalBlockEntity;
import com.welrato.trusting.block.MemoryShrineBlockEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.world.structure.ArchitecturalKit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * Static helpers that carve and furnish structures for the floating islands: a prison crown,
 * a warship, a cliff underside, gothic walls and spires, and small supply spots
 * such as beds, barrels, chests and pedestals.
 */
public final class IslandBuilder {

    /**
     * The abyss prison: a sunken hall with two barred cells, reached by a staircase from the surface.
     */
    private static void buildCrownOfSkyPrison(ServerLevel level, BlockPos centerSurface) {
        int baseX = centerSurface.getX();
        int baseY = centerSurface.getY();
        int baseZ = centerSurface.getZ();

        // Skip rebuilding once the prison's memory shrine is already in place.
        BlockPos structuralSentinel = new BlockPos(baseX - 6, baseY - 28, baseZ + 61);
        // The id tested here must stay equal to the one given to the shrine at the end of this
        // method, or the prison is rebuilt on every call. The sentinel is (px - 6, roofY + 1, pz),
        // the floor-level centre of the west cell.
        if (level.getBlockEntity(structuralSentinel) instanceof MemoryShrineBlockEntity marker
                && "prison_ren_cell".equals(marker.getShrineId())) {
            return;
        }

        // Straight staircase from the platform down to the prison roof.
        for (int i = 0; i <= 29; i++) {
            int x = baseX + 8;
            int y = baseY - i;
            int z = baseZ + 43 + i;
            BlockPos step = new BlockPos(x, y, z);
            level.setBlockAndUpdate(step, Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.SOUTH));
            for (int clear = 1; clear <= 3; clear++) level.setBlockAndUpdate(step.above(clear), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(step.east(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(step.west(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }

        int px = baseX;
        int pz = baseZ + 61;
        int roofY = baseY - 29;

        // Runs after the staircase, so steps i = 22..29, which fall inside this 19 x 25 x 8 box,
        // are overwritten by shell or air. The stair column x = px + 8 lies inside the hall.
        for (int x = -9; x <= 9; x++) {
            for (int z = -12; z <= 12; z++) {
                for (int y = 0; y <= 7; y++) {
                    boolean shell = Math.abs(x) == 9 || Math.abs(z) == 12 || y == 0 || y == 7;
                    BlockPos pos = new BlockPos(px + x, roofY + y, pz + z);
                    // Java's % keeps the sign but is 0 exactly for multiples of 4, so every fourth
                    // diagonal is cracked on both sides of the centre.
                    level.setBlockAndUpdate(pos, shell
                            ? ((x + z + y) % 4 == 0
                            ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                            : Blocks.CRYING_OBSIDIAN.defaultBlockState())
                            : Blocks.AIR.defaultBlockState());
                }
                // Written after each column's shell, so the floor (y = 0) is always plain polished
                // blackstone and the pattern shows only on walls and ceiling.
                level.setBlockAndUpdate(new BlockPos(px + x, roofY, pz + z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }

        // Twin barred cells, each with an opening on its north side.
        for (int cageX : new int[]{-6, 6}) {
            for (int x = cageX - 2; x <= cageX + 2; x++) {
                for (int z = pz - 4; z <= pz + 4; z++) {
                    if (x == cageX - 2 || x == cageX + 2 || z == pz - 4 || z == pz + 4) {
                        // The single gap at the cell's centre x on its north wall is the door.
                        // Cells span px-8..px-4 and px+4..px+8, one block in from the hall wall at
                        // ±9.
                        if (x == cageX && z == pz - 4) continue;
                        for (int y = roofY + 1; y <= roofY + 4; y++) level.setBlockAndUpdate(new BlockPos(px + x, y, z), Blocks.IRON_BARS.defaultBlockState());
                    }
                }
            }
            level.setBlockAndUpdate(new BlockPos(px + cageX, roofY + 1, pz - 2), Blocks.CHAIN.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(px + cageX, roofY + 1, pz + 2), Blocks.CHAIN.defaultBlockState());
        }

        // Row of crying obsidian and copper bulbs across the hall, with chains at both ends.
        int chandelierY = roofY + 1;
        for (int x = -3; x <= 3; x++) {
            // x % 2 is 0 for -2, 0 and 2 and non-zero for ±1 and ±3, so obsidian sits at even
            // offsets and bulbs at odd ones. The chains cap the end bulbs.
            level.setBlockAndUpdate(new BlockPos(px + x, chandelierY, pz), x % 2 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.COPPER_BULB.defaultBlockState());
            if (Math.abs(x) == 3) level.setBlockAndUpdate(new BlockPos(px + x, chandelierY + 1, pz), Blocks.CHAIN.defaultBlockState());
        }

        // Bedrock plinth topped with obsidian
        level.setBlockAndUpdate(new BlockPos(px, roofY + 1, pz + 2), Blocks.BEDROCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px, roofY + 2, pz + 2), Blocks.OBSIDIAN.defaultBlockState());

        // Soul fire flanking the path
        level.setBlockAndUpdate(new BlockPos(px - 2, roofY + 1, pz + 1), Blocks.SOUL_SAND.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px - 2, roofY + 2, pz + 1), Blocks.SOUL_FIRE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px + 2, roofY + 1, pz - 1), Blocks.SOUL_SAND.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px + 2, roofY + 2, pz - 1), Blocks.SOUL_FIRE.defaultBlockState());

        // Chains on the floor toward the north end
        level.setBlockAndUpdate(new BlockPos(px, roofY + 1, pz - 7), Blocks.CHAIN.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(px, roofY + 1, pz - 6), Blocks.CHAIN.defaultBlockState());

        // Cauldron in the west cell
        level.setBlockAndUpdate(new BlockPos(px - 6, roofY + 1, pz + 2), Blocks.CAULDRON.defaultBlockState());

        // The shrine is placed after the hall and its fittings, so the guard at the top skips only
        // a prison that has already been built.
        level.setBlockAndUpdate(structuralSentinel, ModBlocks.MEMORY_SHRINE.get().defaultBlockState());
        if (level.getBlockEntity(structuralSentinel) instanceof MemoryShrineBlockEntity shrine) {
            shrine.setShrineId("prison_ren_cell");
        }
        level.setBlockAndUpdate(new BlockPos(px + 4, roofY + 1, pz + 4), Blocks.SOUL_CAMPFIRE.defaultBlockState());
    }


    /**
     * Prologue warship: deck and hull, two masts with sails, and chains hanging below the sides.
     */
    public static void buildPrologueWarship(ServerLevel level) {
        // Fixed world position with no existence check, so repeated calls rewrite the same blocks.
        int originX = 0;
        int deckY = 112;
        int originZ = -54;
        for (int x = -5; x <= 5; x++) {
            // Integer division narrows the deck in steps: |x| 0..1 gives half width 5, 2..3 gives
            // 4 and 4..5 gives 3. The floor of 1 binds only past |x| = 9.
            int halfWidth = Math.max(1, 5 - Math.abs(x) / 2);
            for (int z = -10; z <= 10; z++) {
                // Half width never exceeds 5, so z beyond ±5 is always skipped.
                if (Math.abs(z) > halfWidth) continue;
                level.setBlockAndUpdate(new BlockPos(originX + x, deckY, originZ + z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
                if (Math.abs(z) == halfWidth) level.setBlockAndUpdate(new BlockPos(originX + x, deckY + 1, originZ + z), Blocks.DARK_OAK_LOG.defaultBlockState());
            }
        }
        for (int x = -4; x <= 4; x++) {
            for (int z = -8; z <= 8; z++) {
                // Diamond keel one layer under the deck. At x = 0 it reaches |z| = 8, and at x =
                // ±4 it reaches |z| = 5.
                if (Math.abs(x) + Math.abs(z) <= 9) level.setBlockAndUpdate(new BlockPos(originX + x, deckY - 1, originZ + z), Blocks.BLACKSTONE.defaultBlockState());
            }
        }
        for (int dz = -12; dz <= -10; dz++) level.setBlockAndUpdate(new BlockPos(originX, deckY, originZ + dz), Blocks.IRON_BLOCK.defaultBlockState());
        for (int mastX : new int[]{-2, 2}) {
            for (int y = 1; y <= 10; y++) level.setBlockAndUpdate(new BlockPos(originX + mastX, deckY + y, originZ), Blocks.DARK_OAK_FENCE.defaultBlockState());
            for (int x = -2; x <= 2; x++) {
                int sailY = deckY + 7 + Math.abs(x) / 2;
                // Both masts write world x = 0 with the same blocks. The sail rows replace the
                // mast fence at deckY + 6 and deckY + 7.
                level.setBlockAndUpdate(new BlockPos(originX + mastX + x, sailY, originZ), Math.abs(x) == 2 || x == 0 ? Blocks.RED_WOOL.defaultBlockState() : Blocks.BLACK_WOOL.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(originX + mastX + x, sailY - 1, originZ), Blocks.BLACK_WOOL.defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(originX + mastX, deckY + 2, originZ + (mastX < 0 ? -3 : 3)), Blocks.LANTERN.defaultBlockState());
        }
        for (int mastX : new int[]{-5, 5}) {
            // Ten links from deckY - 1 down, just outside the keel, which stops at x = ±4.
            for (int y = deckY - 1; y >= deckY - 10; y--) {
                level.setBlockAndUpdate(new BlockPos(originX + mastX, y, originZ), Blocks.CHAIN.defaultBlockState());
            }
        }
        for (int x : new int[]{-5, 5}) {
            level.setBlockAndUpdate(new BlockPos(originX + x, deckY + 2, originZ - 5), Blocks.IRON_BARS.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(originX + x, deckY + 3, originZ - 5), Blocks.IRON_BARS.defaultBlockState());
        }
    }

    /**
     * Fills each column downward from topY - 2, so the two layers just under topY are never
     * touched.
     */
    private static void buildDoomstadtFloatingUnderside(ServerLevel level, int cx, int topY, int cz) {
        for (int dx = -22; dx <= 22; dx++) {
            for (int dz = -11; dz <= 62; dz++) {
                // Half width in x per band of dz. The largest is 20.5, so columns with |dx| ≥ 21
                // are always skipped.
                double contour = dz <= 2 ? 9.0 : dz <= 13 ? 6.5 : dz <= 50 ? 20.5 : 13.5;
                double side = 1.0 - Math.abs(dx) / Math.max(1.0, contour);
                if (side <= 0.0) continue;
                // Depth tapers toward both ends, never below 15%. dz = -11 gives 1/14 ≈ 0.07,
                // clamped to 0.15, and dz = 48 gives 1.0.
                double zTaper = dz < 14 ? Mth.clamp((dz + 12) / 14.0, 0.15, 1.0) : Mth.clamp((63 - dz) / 15.0, 0.15, 1.0);
                double rock = ArchitecturalKit.smoothNoise3D((cx + dx) * 0.22, 0.0, (cz + dz) * 0.22, 777);
                // The offset 0.58 is below the 0.62 threshold, so a crag starts at 1 block (0.04 ×
                // 32 = 1.28). Sampling at y = 0 makes the noise vary only by column.
                int crag = rock > 0.62 ? (int) ((rock - 0.58) * 32.0) : 0;
                int maxDepth = dz >= 14 ? 22 : 12;
                // Example with dx = 10, dz = 30 and no crag: side ≈ 0.51, zTaper = 1, depth =
                // round(0.51 × 22) = 11.
                int depth = Math.max(2, (int) Math.round(side * zTaper * maxDepth) + crag);
                for (int dy = 2; dy <= depth; dy++) {
                    BlockPos pos = new BlockPos(cx + dx, topY - dy, cz + dz);
                    BlockState state;
                    // The lowest three layers are always obsidian and win over the speckle. At
                    // depth 2 that is the only layer.
                    if (dy >= depth - 2) state = Blocks.OBSIDIAN.defaultBlockState();
                    else if (dy % 5 == 0 && ArchitecturalKit.hash01(cx + dx, topY - dy, cz + dz, 71) < 0.28) state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    else if (dy <= 5) state = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    else state = Blocks.DEEPSLATE.defaultBlockState();
                    level.setBlockAndUpdate(pos, state);
                }
            }
        }
    }

    /**
     * dirX is the outward side. NORTH or SOUTH give 0, so the alcove branch is never reached and
     * the buttress starts on the centre column.
     */
    private static void buildGothicCurtainWallZ(ServerLevel level, ArchitecturalKit.BlockCanvas canvas, int x, int baseY, int minZ, int maxZ, Direction inward) {
        int dirX = inward.getOpposite().getStepX();
        for (int z = minZ; z <= maxZ; z++) {
            boolean pier = (z - minZ) % 6 == 0;
            boolean window = (z - minZ) % 6 == 3;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = 0; dy <= 14; dy++) {
                    BlockPos pos = new BlockPos(x + dx, baseY + dy, z);
                    // At a window, the centre column gets bars for dy 4..9. The outward column
                    // gets soul sand, then fire, then air, and the inward column stays solid.
                    if (window && dx == 0 && dy >= 4 && dy <= 9) level.setBlockAndUpdate(pos, Blocks.IRON_BARS.defaultBlockState());
                    else if (window && dx == dirX && dy >= 4 && dy <= 9) {
                        if (dy == 4) level.setBlockAndUpdate(pos, Blocks.SOUL_SAND.defaultBlockState());
                        else if (dy == 5) level.setBlockAndUpdate(pos, Blocks.SOUL_FIRE.defaultBlockState());
                        else level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    } else if (dy == 14 && (z % 2 == 0 || dx == 0)) {
                        level.setBlockAndUpdate(pos, dx == 0 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState());
                    } else {
                        level.setBlockAndUpdate(pos, dy == 0 || dy == 13 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : (dy % 4 == 2 && pier ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : (dy <= 3 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState())));
                    }
                }
            }
            // Starts just beyond the wall's outer face (x ± 1).
            if (pier) ArchitecturalKit.buildFlyingButtress(canvas, new BlockPos(x + dirX * 2, baseY, z), inward, 12, Blocks.OBSIDIAN.defaultBlockState(), Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS);
        }
    }

    /**
     * Example, height 30: bellStart 17 and pinnacleStart 22. Gold rings sit at 16, 22 and 28, with
     * gold at 30 and a rod at 31. Below height 25 the chamber stays at y 12..16. Below 17 it is
     * cut short.
     */
    private static void buildGothicCornerBellSpire(ServerLevel level, BlockPos core, int height) {
        int bellStart = Math.max(12, height - 13);
        int pinnacleStart = bellStart + 5;
        for (int y = 0; y < height; y++) {
            // The first two branches both give 2, so the radius shrinks only from pinnacleStart +
            // 3.
            int radius = y <= 4 ? 2 : y < pinnacleStart ? 2 : y - pinnacleStart < 3 ? 2 : y - pinnacleStart < 6 ? 1 : 0;
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                // Corners are left as they were above y = 2, chamfering the shaft.
                if (radius == 2 && Math.abs(dx) == 2 && Math.abs(dz) == 2 && y > 2) continue;
                BlockPos pos = core.offset(dx, y, dz);
                if (y >= bellStart && y < pinnacleStart) {
                    // Cells on either axis, apart from the centre, are cleared, opening the
                    // chamber on all four sides.
                    boolean support = Math.abs(dx) >= 1 && Math.abs(dz) >= 1 && Math.abs(dx) + Math.abs(dz) >= 2;
                    if (support) level.setBlockAndUpdate(pos, y % 2 == 0 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.GILDED_BLACKSTONE.defaultBlockState());
                    else if (dx == 0 && dz == 0) {
                        if (y == pinnacleStart - 1) level.setBlockAndUpdate(pos, Blocks.CHAIN.defaultBlockState());
                        else if (y == bellStart + 1) level.setBlockAndUpdate(pos, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
                        else if (y == bellStart + 2) level.setBlockAndUpdate(pos, Blocks.GOLD_BLOCK.defaultBlockState());
                        else level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    } else level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                } else {
                    boolean wall = Math.abs(dx) == radius || Math.abs(dz) == radius;
                    // Hollow only from y = 1 to pinnacleStart - 1. The base and pinnacleStart, a
                    // full gold floor, are solid.
                    if (!wall && y > 0 && y < pinnacleStart) { level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()); continue; }
                    BlockState state;
                    if (y == bellStart - 1 || y == pinnacleStart || y == height - 2) state = Blocks.GOLD_BLOCK.defaultBlockState();
                    else if (y >= pinnacleStart) state = Blocks.OBSIDIAN.defaultBlockState();
                    else if (y % 5 == 2 && (dx == 0 || dz == 0)) state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    else state = y <= 4 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    level.setBlockAndUpdate(pos, state);
                }
            }
        }
        level.setBlockAndUpdate(core.above(height), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(core.above(height + 1), Blocks.LIGHTNING_ROD.defaultBlockState());
    }

    /**
     * Clears 5 × 3 × 3 and patches the floor only where it is air. The south-facing bed's head
     * lands at z = 1, inside the cleared area.
     */
    private static void buildSafehouseKit(ServerLevel level, BlockPos base, Block bed) {
        for (int x = 0; x <= 4; x++) for (int z = 0; z <= 2; z++) {
            BlockPos floor = base.offset(x, -1, z);
            if (level.getBlockState(floor).isAir()) level.setBlockAndUpdate(floor, Blocks.POLISHED_ANDESITE.defaultBlockState());
            for (int y = 0; y <= 2; y++) level.setBlockAndUpdate(base.offset(x, y, z), Blocks.AIR.defaultBlockState());
        }
        level.setBlockAndUpdate(base, Blocks.CRAFTING_TABLE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(1, 0, 0), Blocks.FURNACE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(2, 0, 0), Blocks.BLAST_FURNACE.defaultBlockState());
        populateSupplyChest(level, base.offset(3, 0, 0), new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.OAK_PLANKS, 16), new ItemStack(Items.COBBLESTONE, 16), new ItemStack(Items.COAL, 12), new ItemStack(Items.IRON_INGOT, 6), new ItemStack(Items.BREAD, 6));
        placeBed(level, base.offset(4, 0, 0), Direction.SOUTH, bed);
        level.setBlockAndUpdate(base.offset(0, 1, 0), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * Only the head gets a support block. Both halves share FACING.
     */
    private static void placeBed(ServerLevel level, BlockPos foot, Direction facing, Block bed) {
        BlockPos head = foot.relative(facing);
        if (level.getBlockState(head.below()).isAir()) level.setBlockAndUpdate(head.below(), Blocks.OAK_PLANKS.defaultBlockState());
        level.setBlockAndUpdate(foot, bed.defaultBlockState().setValue(BedBlock.FACING, facing).setValue(BedBlock.PART, BedPart.FOOT));
        level.setBlockAndUpdate(head, bed.defaultBlockState().setValue(BedBlock.FACING, facing).setValue(BedBlock.PART, BedPart.HEAD));
    }

    private static void buildNaturalResourcePocket(ServerLevel level, BlockPos base, Block stone) {
        for (int x = 0; x <= 2; x++) for (int z = 0; z <= 1; z++) if (level.getBlockState(base.offset(x, -1, z)).isAir()) level.setBlockAndUpdate(base.offset(x, -1, z), stone.defaultBlockState());
        level.setBlockAndUpdate(base, stone.defaultBlockState());
        level.setBlockAndUpdate(base.offset(1, 0, 0), Blocks.COAL_ORE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(2, 0, 0), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(0, 0, 1), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(1, 1, 0), Blocks.COAL_ORE.defaultBlockState());
    }

    private static void populateBarrel(ServerLevel level, BlockPos pos, ItemStack... stacks) {
        if (level.getBlockState(pos.below()).isAir()) level.setBlockAndUpdate(pos.below(), Blocks.COBBLESTONE.defaultBlockState());
        level.setBlockAndUpdate(pos, Blocks.BARREL.defaultBlockState());
        if (level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) for (int i = 0; i < Math.min(stacks.length, barrel.getContainerSize()); i++) barrel.setItem(i, stacks[i]);
    }

    /**
     * The gold support replaces whatever is below. The id is set after placement, once the block
     * entity exists.
     */
    private static void placeBossSealPedestal(ServerLevel level, BlockPos pos, String islandId) {
        level.setBlockAndUpdate(pos.below(), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(pos, ModBlocks.BOSS_SEAL_PEDESTAL.get().defaultBlockState());
        if (level.getBlockEntity(pos) instanceof BossSealPedestalBlockEntity pedestal) pedestal.setIslandId(islandId);
    }

    /**
     * Writes the first min(stack count, container size) slots. Extra stacks are dropped and later
     * slots are untouched.
     */
    private static void populateSupplyChest(ServerLevel level, BlockPos pos, ItemStack... stacks) {
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) for (int i = 0; i < Math.min(stacks.length, chest.getContainerSize()); i++) chest.setItem(i, stacks[i]);
    }


    private static void spawnAshboundGuard(ServerLevel level, double x, double y, double z) {
        AshboundSoldierEntity guard = ModEntities.ASHBOUND_SOLDIER.get().create(level);
        // create can return null, in which case nothing spawns. Yaw 0 faces south.
        if (guard != null) { guard.moveTo(x, y, z, 0.0F, 0.0F); level.addFreshEntity(guard); }
    }
}
