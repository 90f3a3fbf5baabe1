/*
 * Builds a small surface ruin at the chunk centre: a sunken, irregular round floor, a leaning
 * tapered spire, and a pedestal carrying a lantern waystone, plus a loot barrel.
 * findGenerationPoint sets the origin one above the dry surface and hands it to one Piece, which
 * stores it in its tag. postProcess first paves and clears the floor, then builds the spire and
 * erodes its upper part. It then places lights, the pedestal and the barrel; the last of these are
 * written after the spire, so they replace spire blocks where they overlap.
 */
package com.welrato.trusting.world.structure;

import com.welrato.trusting.registry.ModBlocks;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class FallenShrineStructure extends Structure {

    public static final MapCodec<FallenShrineStructure> CODEC = Structure.simpleCodec(FallenShrineStructure::new);

    public FallenShrineStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * Gives no stub where findDrySurfaceY yields null; otherwise origin is the first block above
     * the surface.
     */
    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();

        Integer surfaceY = ModStructures.findDrySurfaceY(context, x, z);
        if (surfaceY == null) {
            return Optional.empty();
        }

        BlockPos origin = new BlockPos(x, surfaceY + 1, z);
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new Piece(origin))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.FALLEN_SHRINE_TYPE.get();
    }

    public static class Piece extends StructurePiece {
        private final BlockPos origin;

        public Piece(BlockPos origin) {
            super(ModStructures.FALLEN_SHRINE_PIECE.get(), 0,
                    new BoundingBox(origin.getX() - 8, origin.getY() - 8, origin.getZ() - 8,
                            origin.getX() + 8, origin.getY() + 12, origin.getZ() + 8));
            // No rotation or mirror is applied; every placement below is a world position derived
            // from origin.
            this.setOrientation(null);
            this.origin = origin;
        }

        public Piece(CompoundTag tag) {
            super(ModStructures.FALLEN_SHRINE_PIECE.get(), tag);
            this.setOrientation(null);
            this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("OX", origin.getX());
            tag.putInt("OY", origin.getY());
            tag.putInt("OZ", origin.getZ());
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
            ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level, box);
            // --- 边缘不规则的圆形地面，中心下陷、外缘抬高 ---
            int radius = 6;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double dist = Math.hypot(dx, dz);
                    // The distance is shifted by a per-column amount from hash01 on the world x
                    // and z with salt 17, so the edge is ragged instead of a clean circle.
                    double wobble = (ArchitecturalKit.hash01(origin.getX() + dx,
                            0, origin.getZ() + dz, 17) - 0.5D) * 0.9D;
                    if (dist + wobble > radius) {
                        continue;
                    }
                    // The floor sits at origin.y + rimRaise - 1. Cells within 2.3 sink to origin -
                    // 2, cells from 4.4 out rise to origin, and cells in between lie at origin -
                    // 1.
                    int rimRaise = dist >= 4.4D ? 1 : (dist <= 2.3D ? -1 : 0);
                    BlockPos floorPos = origin.offset(dx, rimRaise - 1, dz);

                    BlockState floorState;
                    if (dist <= 1.8D) {
                        floorState = Blocks.GILDED_BLACKSTONE.defaultBlockState();
                    } else if (dist >= 4.5D) {
                        // Java % keeps the sign, but -3 % 3 is still 0, so multiples of 3 on both
                        // sides of the centre match.
                        floorState = (dx + dz) % 3 == 0
                                ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                                : Blocks.COARSE_DIRT.defaultBlockState();
                    } else {
                        // Magma appears only along a band near the dx = dz diagonal, at every
                        // fourth sum.
                        floorState = Math.abs(dx - dz) <= 1 && (dx + dz) % 4 == 0
                                ? Blocks.MAGMA_BLOCK.defaultBlockState()
                                : StructureDetailHelper.stoneBrickBlend(floorPos);
                    }
                    ModStructures.setBlockSafe(level, box, floorPos, floorState);
                    ModStructures.fillColumnDownSafe(level, box, floorPos.below(),
                            Blocks.COBBLESTONE.defaultBlockState(), 7);

                    // Clearing starts one above each column's floor and goes up to origin + 9.
                    for (int dy = rimRaise; dy <= 9; dy++) {
                        ModStructures.setBlockSafe(level, box, origin.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
                    }
                }
            }

            // --- 倾斜的残塔：逐层偏移并收窄 ---
            for (int step = 0; step <= 8; step++) {
                // The spire leans toward -x and -z: step 0 is centred at (1, -1), step 4 at (-1,
                // -2), and step 8 at (-3, -4) after rounding.
                double sx = 1.0D - step * 0.52D;
                double sz = -1.0D - step * 0.35D;
                // The spire tapers with height: 5×5 for steps 0-2, 3×3 for steps 3-6, then a
                // single block.
                int spireR = step <= 2 ? 2 : (step <= 6 ? 1 : 0);
                for (int ix = -spireR; ix <= spireR; ix++) {
                    for (int iz = -spireR; iz <= spireR; iz++) {
                        // The 5×5 layers drop their four corners.
                        if (spireR == 2 && Math.abs(ix) == 2 && Math.abs(iz) == 2) {
                            continue;
                        }
                        BlockPos p = origin.offset(
                                Mth.floor(Math.round(sx)) + ix, step,
                                Mth.floor(Math.round(sz)) + iz);
                        boolean core = ix == 0 && iz == 0;
                        // Shroomlight is tested first, so it takes the core at steps 1, 4 and 7,
                        // including the even step 4 where gold would otherwise go.
                        BlockState mat = core && step % 3 == 1
                                ? Blocks.SHROOMLIGHT.defaultBlockState()
                                : (step % 2 == 0 && (ix == 0 || iz == 0)
                                ? Blocks.GOLD_BLOCK.defaultBlockState()
                                : StructureDetailHelper.stoneBrickBlend(p));
                        ModStructures.setBlockSafe(level, box, p, mat);
                    }
                }
            }

            // The eroded region covers the spire from origin + 4 upward, where it has already
            // drifted toward -x and -z.
            ArchitecturalKit.applyRuinErosion(canvas,
                    origin.getX() - 5, origin.getY() + 4, origin.getZ() - 5,
                    origin.getX() + 3, origin.getY() + 10, origin.getZ() + 2, 113);

            // 地面上的隐蔽光源
            StructureDetailHelper.placeConcealedFloorLightSafe(
                    level, box, origin.offset(-2, -1, 2), Blocks.MOSS_CARPET);
            // (-2, 2) and (3, 1) lie about 2.8 and 3.2 out, where rimRaise is 0. The floor there
            // is at origin - 1, so both lights go at that height.
            StructureDetailHelper.placeConcealedFloorLightSafe(
                    level, box, origin.offset(3, -1, 1), Blocks.MOSS_CARPET);

            // --- 核心：金块基座 + 石座 + 灯笼路标石 ---
            ModStructures.setBlockSafe(level, box, origin.below(), Blocks.GOLD_BLOCK.defaultBlockState());
            // The step-0 spire base spans x -1..3 and z -3..1 at origin height, so these pedestal
            // and stair writes replace spire blocks. The gold block fills the cleared cell above
            // the centre floor at origin - 2.
            ModStructures.setBlockSafe(level, box, origin, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
            ModStructures.setBlockSafe(level, box, origin.above(), ModBlocks.LANTERN_WAYSTONE.get().defaultBlockState());

            // 石座两侧的台阶
            ModStructures.setBlockSafe(level, box, origin.offset(-1, 0, 0),
                    Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));
            ModStructures.setBlockSafe(level, box, origin.offset(1, 0, 0),
                    Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST));

            // The barrel at (2, 1) also falls inside the step-0 spire base and replaces that
            // block.
            ModStructures.placeLootContainer(level, box, random, origin.offset(2, 0, 1),
                    ModStructures.FALLEN_SHRINE_LOOT, Blocks.BARREL.defaultBlockState());
        }
    }
}
