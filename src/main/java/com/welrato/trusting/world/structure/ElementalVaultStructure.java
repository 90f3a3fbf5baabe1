/*
 * Builds an underground domed chamber around a fixed origin and links it to the surface by a
 * spiral shaft, all from world coordinates. findGenerationPoint picks a floor height under the dry
 * surface at the chunk centre and passes the origin and surface height to a single Piece. The
 * piece saves both in its tag, so a reloaded piece rebuilds the same layout. postProcess writes
 * the dome, pillars, ores, altar, chest, surface entrance and shaft in that order. Where positions
 * overlap, that order decides the result; for example, the shaft runs through the dome roof.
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
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class ElementalVaultStructure extends Structure {

    /**
     * The codec reads only the common StructureSettings, because the structure has no fields of
     * its own.
     */
    public static final MapCodec<ElementalVaultStructure> CODEC = Structure.simpleCodec(ElementalVaultStructure::new);

    public ElementalVaultStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * Places the vault under the chunk's middle column and gives no stub when findDrySurfaceY
     * yields null. The floor is surfaceY - 26 clamped to 16..34, and the site is rejected unless
     * the floor is more than 12 below the surface. For example, surfaceY 70 gives 44, clamped to
     * 34, and 46 < 70 passes; surfaceY 28 gives 16, and 28 >= 28 fails.
     */
    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();

        Integer surfaceY = ModStructures.findDrySurfaceY(context, x, z);
        if (surfaceY == null) {
            return Optional.empty();
        }

        int vaultY = Math.min(34, Math.max(16, surfaceY - 26));
        if (vaultY + 12 >= surfaceY) {
            return Optional.empty();
        }

        BlockPos origin = new BlockPos(x, vaultY, z);
        // The piece also gets surfaceY because it builds the entrance at ground level, far above
        // the origin.
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new Piece(origin, surfaceY))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ELEMENTAL_VAULT_TYPE.get();
    }

    /**
     * A single piece holds the whole vault. origin is the centre of the dome floor, and surfaceY
     * is the ground height used for the shaft and entrance.
     */
    public static class Piece extends StructurePiece {
        private final BlockPos origin;
        private final int surfaceY;

        public Piece(BlockPos origin, int surfaceY) {
            // The box spans ±9 on x and z, which covers the radius-7 dome and the platform
            // reaching z + 7. Vertically it runs from one under the floor to surfaceY + 10, so the
            // end rod at surfaceY + 8 fits.
            super(ModStructures.ELEMENTAL_VAULT_PIECE.get(), 0,
                    new BoundingBox(origin.getX() - 9, origin.getY() - 1, origin.getZ() - 9,
                            origin.getX() + 9, surfaceY + 10, origin.getZ() + 9));
            // No rotation or mirror is applied; every placement below is a world position derived
            // from origin.
            this.setOrientation(null);
            this.origin = origin;
            this.surfaceY = surfaceY;
        }

        public Piece(CompoundTag tag) {
            super(ModStructures.ELEMENTAL_VAULT_PIECE.get(), tag);
            this.setOrientation(null);
            this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
            // Tags without SY fall back to origin Y + 26, the surface height the unclamped floor
            // formula assumes.
            this.surfaceY = tag.contains("SY") ? tag.getInt("SY") : origin.getY() + 26;
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("OX", origin.getX());
            tag.putInt("OY", origin.getY());
            tag.putInt("OZ", origin.getZ());
            // SY must be saved, or a reloaded piece would rebuild the shaft at the fallback
            // height.
            tag.putInt("SY", surfaceY);
        }

        /**
         * The game calls this per chunk with box as that chunk's area, so every block call passes
         * box along.
         */
        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
            ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level, box);
            // --- 封闭石穹 ---
            int radius = 7;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double d = Math.hypot(dx, dz);
                    // Cells out to 7.3 are kept, so diagonal edge cells such as (5, 5) at 7.07
                    // stay in the dome.
                    if (d > radius + 0.3) {
                        continue;
                    }
                    // The roof height falls with distance: d = 0 gives 5 + 4 = 9, d = 3.5 gives 7,
                    // and d = 7 gives 5.
                    int domeTopY = 5 + Mth.floor(Math.round((1.0D - d / radius) * 4.0D));
                    for (int dy = 0; dy <= domeTopY; dy++) {
                        BlockPos p = origin.offset(dx, dy, dz);
                        // The floor, the roof and every cell from 5.9 outward form the shell; all
                        // cells inside it are cleared to air.
                        boolean shell = dy == 0 || dy == domeTopY || d >= radius - 1.1;
                        if (!shell) {
                            ModStructures.setBlockSafe(level, box, p, Blocks.AIR.defaultBlockState());
                            continue;
                        }

                        BlockState mat;
                        if (dy == 0) {
                            // Floor pattern: amethyst out to 2.2, a chiseled ring where d is 3.8
                            // to 5.2, and blended deepslate elsewhere.
                            mat = d <= 2.2 ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                                    : (Math.abs(d - 4.5) < 0.7
                                    ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                                    : StructureDetailHelper.deepslateBlend(p));
                        } else if (d >= radius - 1.1 && dy == 3 && random.nextInt(4) == 0) {
                            // About one in four wall cells at height 3 becomes amethyst.
                            mat = Blocks.AMETHYST_BLOCK.defaultBlockState();
                        } else {
                            mat = StructureDetailHelper.deepslateBlend(p);
                        }
                        ModStructures.setBlockSafe(level, box, p, mat);
                    }
                }
            }

            // --- 八根石柱拱向中央吊灯 ---
            BlockPos keystone = origin.offset(0, 8, 0);
            for (int i = 0; i < 8; i++) {
                double ang = Math.PI * 2.0D * i / 8.0D;
                // Bases sit 5.6 out at 45° steps, rounded to blocks: i = 0 gives (6, 0), i = 1
                // gives (4, 4), i = 2 gives (0, 6), and i = 4 gives (-6, 0).
                int px = Mth.floor(Math.round(Math.cos(ang) * 5.6D));
                int pz = Mth.floor(Math.round(Math.sin(ang) * 5.6D));
                BlockPos pillarBase = origin.offset(px, 1, pz);
                for (int dy = 0; dy <= 4; dy++) {
                    ModStructures.setBlockSafe(level, box, pillarBase.above(dy),
                            dy == 0 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                                    : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                }
                // Each pillar spans floor + 1 to floor + 5. Its arch rises from the pillar top to
                // the shared keystone 8 above the floor, and the chandelier hangs one below the
                // keystone.
                ArchitecturalKit.buildPointedArch(canvas, pillarBase.above(4), keystone, 1,
                        Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.AMETHYST_BLOCK.defaultBlockState());
            }
            ArchitecturalKit.buildHangingChandelier(canvas, keystone.below(), 2, false);

            // 穹顶内的隐蔽地面光源
            StructureDetailHelper.placeConcealedFloorLightSafe(
                    level, box, origin.offset(-3, 0, 3), Blocks.MOSS_CARPET);
            StructureDetailHelper.placeConcealedFloorLightSafe(
                    level, box, origin.offset(3, 0, -3), Blocks.MOSS_CARPET);

            // 西侧灰烬矿、东侧空石矿
            BlockPos[] cinderVeins = new BlockPos[]{
                    origin.offset(-6, 2, -1), origin.offset(-6, 2, 0),
                    origin.offset(-6, 3, 0), origin.offset(-5, 1, -1),
            };
            // The ore loops run after the pillars, so (±6, 2, 0) and (±6, 3, 0) replace bricks of
            // the pillars at i = 0 and i = 4.
            for (BlockPos p : cinderVeins) {
                ModStructures.setBlockSafe(level, box, p,
                        ModBlocks.CINDERITE_ORE.get().defaultBlockState());
            }
            BlockPos[] hollowVeins = new BlockPos[]{
                    origin.offset(6, 2, -1), origin.offset(6, 2, 0),
                    origin.offset(6, 3, 0), origin.offset(5, 1, 1),
            };
            for (BlockPos p : hollowVeins) {
                ModStructures.setBlockSafe(level, box, p,
                        ModBlocks.HOLLOWSTONE_ORE.get().defaultBlockState());
            }

            // --- 中央祭坛底座与共鸣祭坛 ---
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The centre of the 3×3 dais is chiseled deepslate, and the eight cells around
                    // it are slabs in their default state.
                    ModStructures.setBlockSafe(level, box, origin.offset(dx, 1, dz),
                            dx == 0 && dz == 0
                                    ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                                    : Blocks.DEEPSLATE_BRICK_SLAB.defaultBlockState());
                }
            }
            ModStructures.setBlockSafe(level, box, origin.offset(0, 2, 0),
                    ModBlocks.ELEMENTAL_RESONANCE_ALTAR.get().defaultBlockState());

            // The chest stands four blocks north of the altar and faces south toward it.
            ModStructures.placeLootContainer(level, box, random, origin.offset(0, 1, -4),
                    ModStructures.ELEMENTAL_VAULT_LOOT,
                    Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH));

            // 南侧竖井：从穹顶直通地面，地表设入口平台与拱门
            int shaftX = origin.getX();
            // The shaft is centred four blocks south of the dome centre, inside the dome. It
            // climbs from floor + 1 to surfaceY + 1.
            int shaftZ = origin.getZ() + 4;
            int topY = surfaceY + 1;
            int bottomY = origin.getY() + 1;
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    double d = Math.hypot(dx, dz);
                    if (d > 3.4D) {
                        continue;
                    }
                    BlockPos floorP = new BlockPos(shaftX + dx, topY - 1, shaftZ + dz);
                    // On a disc of radius 3.4 at surface level, cells from 1.6 outward get a brick
                    // floor with 6 cobblestone below. The inner cells stay open over the shaft,
                    // and seven blocks above every disc cell are cleared.
                    if (d >= 1.6D) {
                        ModStructures.setBlockSafe(level, box, floorP,
                                StructureDetailHelper.stoneBrickBlend(floorP));
                        ModStructures.fillColumnDownSafe(level, box, floorP.below(),
                                Blocks.COBBLESTONE.defaultBlockState(), 6);
                    }
                    for (int cy = 0; cy <= 6; cy++) {
                        ModStructures.setBlockSafe(level, box, floorP.above(cy + 1), Blocks.AIR.defaultBlockState());
                    }
                }
            }
            // Two four-high posts at x ± 2 carry an arch at topY + 4, topped by an end rod at topY
            // + 7.
            for (int dy = 0; dy <= 3; dy++) {
                ModStructures.setBlockSafe(level, box, new BlockPos(shaftX - 2, topY + dy, shaftZ),
                        Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                ModStructures.setBlockSafe(level, box, new BlockPos(shaftX + 2, topY + dy, shaftZ),
                        Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            }
            ArchitecturalKit.buildPointedArch(canvas, new BlockPos(shaftX - 2, topY + 4, shaftZ),
                    new BlockPos(shaftX + 2, topY + 4, shaftZ), 2,
                    Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
                    Blocks.AMETHYST_BLOCK.defaultBlockState());
            ModStructures.setBlockSafe(level, box, new BlockPos(shaftX, topY + 7, shaftZ),
                    Blocks.END_ROD.defaultBlockState());
            // The clusters are written after the arch, at its start and end positions.
            ModStructures.setBlockSafe(level, box, new BlockPos(shaftX - 2, topY + 4, shaftZ),
                    Blocks.AMETHYST_CLUSTER.defaultBlockState());
            ModStructures.setBlockSafe(level, box, new BlockPos(shaftX + 2, topY + 4, shaftZ),
                    Blocks.AMETHYST_CLUSTER.defaultBlockState());

            // 竖井井壁、中柱与绕中柱的螺旋台阶
            int[][] spiralRing = {
                    {1, 0}, {1, 1}, {0, 1}, {-1, 1},
                    {-1, 0}, {-1, -1}, {0, -1}, {1, -1},
            };
            // This loop runs last. Its rim therefore replaces the platform at topY - 1 and the
            // bottom block of each post at topY, since both posts lie on the rim.
            for (int y = bottomY; y <= topY; y++) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        boolean rim = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                        BlockPos sp = new BlockPos(shaftX + dx, y, shaftZ + dz);
                        if (rim) {
                            // In the lowest four layers, the three middle cells of the north rim
                            // (dz = -2) stay open as a doorway into the dome.
                            if (y <= bottomY + 3 && dz == -2 && Math.abs(dx) <= 1) {
                                ModStructures.setBlockSafe(level, box, sp, Blocks.AIR.defaultBlockState());
                            } else {
                                // On each y divisible by 5, the rim cells in line with the centre
                                // become amethyst.
                                ModStructures.setBlockSafe(level, box, sp,
                                        y % 5 == 0 && (dx == 0 || dz == 0)
                                                ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                                                : StructureDetailHelper.deepslateBlend(sp));
                            }
                        } else {
                            ModStructures.setBlockSafe(level, box, sp, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
                // Central column, with a shroomlight on each y divisible by 4.
                ModStructures.setBlockSafe(level, box, new BlockPos(shaftX, y, shaftZ),
                        y % 4 == 0
                                ? Blocks.SHROOMLIGHT.defaultBlockState()
                                : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                // The step moves one cell around the column per layer, so it makes one full turn
                // every 8 blocks: y = bottomY uses (1, 0) and the next layer uses (1, 1). Slabs
                // alternate bottom and top halves by y parity.
                int[] stepOff = spiralRing[Math.floorMod(y - bottomY, spiralRing.length)];
                ModStructures.setBlockSafe(level, box,
                        new BlockPos(shaftX + stepOff[0], y, shaftZ + stepOff[1]),
                        Blocks.DEEPSLATE_BRICK_SLAB.defaultBlockState()
                                .setValue(SlabBlock.TYPE, y % 2 == 0 ? SlabType.BOTTOM : SlabType.TOP));
            }
        }
    }
}
