/*
 * Supplies deterministic decorative block choices and small furniture placements for structure
 * generation. A position hash maps each block coordinate to a roll from 0 to 99, and each blend
 * method turns that roll into a weighted pick among related blocks, so the same position always
 * gets the same block. The placement methods come in pairs: one writes straight through a
 * LevelWriter with flag 3, the other passes every write and the bounding box to
 * ModStructures.setBlockSafe, placing the same states in the same order.
 */
package com.welrato.trusting.world.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelWriter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Shared cosmetic details for generated structure modules.
 */
public final class StructureDetailHelper {
    private StructureDetailHelper() {
    }

    /**
     * Each coordinate is widened to long before multiplying, so only long arithmetic can wrap. The
     * shift-xor and multiply steps mix high bits into low ones. Math.floorMod keeps the result in
     * 0..99 even when h is negative, where the % operator would not.
     */
    public static int hash(BlockPos pos) {
        long h = pos.getX() * 341873128712L + pos.getY() * 132897987541L + pos.getZ() * 75432198731L;
        h ^= h >>> 17;
        h *= -4658895280553007687L;
        h ^= h >>> 31;
        return (int) Math.floorMod(h, 100L);
    }

    /**
     * Thresholds are cumulative percentages: 60 stone bricks, 10 mossy, 10 cracked, 10 tuff
     * bricks, 5 andesite and 5 cobblestone. A roll of 65 fails the first test and passes roll <
     * 70, giving mossy stone bricks.
     */
    public static BlockState stoneBrickBlend(BlockPos pos) {
        int roll = hash(pos);
        if (roll < 60) return Blocks.STONE_BRICKS.defaultBlockState();
        if (roll < 70) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (roll < 80) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (roll < 90) return Blocks.TUFF_BRICKS.defaultBlockState();
        if (roll < 95) return Blocks.ANDESITE.defaultBlockState();
        return Blocks.COBBLESTONE.defaultBlockState();
    }

    /**
     * Weights are 42, 22, 16, 12 and 8 percent, in the order tested.
     */
    public static BlockState volcanicStoneBlend(BlockPos pos) {
        int roll = hash(pos);
        if (roll < 42) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (roll < 64) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 80) return Blocks.POLISHED_BASALT.defaultBlockState();
        if (roll < 92) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        return Blocks.BASALT.defaultBlockState();
    }

    /**
     * Weights are 55, 17, 16 and 12 percent, in the order tested.
     */
    public static BlockState deepslateBlend(BlockPos pos) {
        int roll = hash(pos);
        if (roll < 55) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 72) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 88) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        return Blocks.TUFF_BRICKS.defaultBlockState();
    }

    /**
     * Weights are 62, 22 and 16 percent.
     */
    public static BlockState prismarineBlend(BlockPos pos) {
        int roll = hash(pos);
        if (roll < 62) return Blocks.PRISMARINE_BRICKS.defaultBlockState();
        if (roll < 84) return Blocks.DARK_PRISMARINE.defaultBlockState();
        return Blocks.PRISMARINE.defaultBlockState();
    }

    /**
     * Weights are 52, 26, 12 and 10 percent.
     */
    public static BlockState quartzSanctuaryBlend(BlockPos pos) {
        int roll = hash(pos);
        if (roll < 52) return Blocks.QUARTZ_BRICKS.defaultBlockState();
        if (roll < 78) return Blocks.SMOOTH_QUARTZ.defaultBlockState();
        if (roll < 90) return Blocks.CALCITE.defaultBlockState();
        return Blocks.TUFF_BRICKS.defaultBlockState();
    }

    /**
     * Puts a shroomlight one block below coverPos, then the cover on top. A spruce trapdoor cover
     * gets HALF set to BOTTOM explicitly, while any other block uses its default state.
     */
    public static void placeConcealedFloorLight(LevelWriter level, BlockPos coverPos, Block coverBlock) {
        level.setBlock(coverPos.below(), Blocks.SHROOMLIGHT.defaultBlockState(), 3);
        BlockState cover = coverBlock == Blocks.SPRUCE_TRAPDOOR
                ? Blocks.SPRUCE_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.BOTTOM)
                : coverBlock.defaultBlockState();
        level.setBlock(coverPos, cover, 3);
    }

    /**
     * Places the same light and cover as placeConcealedFloorLight, but passes box with each write
     * to ModStructures.setBlockSafe.
     */
    public static void placeConcealedFloorLightSafe(WorldGenLevel level, BoundingBox box, BlockPos coverPos, Block coverBlock) {
        ModStructures.setBlockSafe(level, box, coverPos.below(), Blocks.SHROOMLIGHT.defaultBlockState());
        BlockState cover = coverBlock == Blocks.SPRUCE_TRAPDOOR
                ? Blocks.SPRUCE_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.BOTTOM)
                : coverBlock.defaultBlockState();
        ModStructures.setBlockSafe(level, box, coverPos, cover);
    }

    /**
     * An oak fence forms the table with the pressure plate placed above it, and a bottom-half
     * stair forms the chair beside it.
     */
    public static void placeTableAndChair(LevelWriter level, BlockPos tablePos, Direction chairSide, Block stairBlock, Block pressurePlate) {
        level.setBlock(tablePos, Blocks.OAK_FENCE.defaultBlockState(), 3);
        level.setBlock(tablePos.above(), pressurePlate.defaultBlockState(), 3);

        // With chairSide EAST, the chair sits one block east of the table and its FACING is WEST,
        // pointing back toward the table.
        BlockPos chairPos = tablePos.relative(chairSide);
        level.setBlock(chairPos, stairBlock.defaultBlockState()
                .setValue(StairBlock.FACING, chairSide.getOpposite())
                .setValue(StairBlock.HALF, Half.BOTTOM), 3);
    }

    /**
     * Places the same fence, plate and stair as placeTableAndChair, each write going through
     * ModStructures.setBlockSafe with box.
     */
    public static void placeTableAndChairSafe(WorldGenLevel level, BoundingBox box, BlockPos tablePos, Direction chairSide, Block stairBlock, Block pressurePlate) {
        ModStructures.setBlockSafe(level, box, tablePos, Blocks.OAK_FENCE.defaultBlockState());
        ModStructures.setBlockSafe(level, box, tablePos.above(), pressurePlate.defaultBlockState());

        BlockPos chairPos = tablePos.relative(chairSide);
        ModStructures.setBlockSafe(level, box, chairPos, stairBlock.defaultBlockState()
                .setValue(StairBlock.FACING, chairSide.getOpposite())
                .setValue(StairBlock.HALF, Half.BOTTOM));
    }
}
