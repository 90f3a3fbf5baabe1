/*
 * Defines a single-piece world-gen structure: findGenerationPoint picks the chunk centre, asks
 * ModStructures.findDrySurfaceY for dry ground and places one Piece one block above it. The Piece
 * keeps only that origin, saved under the OX/OY/OZ tags. In postProcess it draws the whole
 * watchtower relative to origin in a fixed order: ground ring, plinth, hollow round shaft with
 * floors, entrance, buttresses, stepped roof, spiral slabs, furnishings, a loot chest and a small
 * garrison. Each write passes the current chunk's box to the helpers, and the game calls
 * postProcess once for every chunk the piece's bounding box touches.
 */
package com.welrato.trusting.world.structure;

import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class AshboundWatchtowerStructure extends Structure {
    /**
     * The codec reads only the shared StructureSettings; this structure has no config fields of
     * its own.
     */
    public static final MapCodec<AshboundWatchtowerStructure> CODEC = simpleCodec(AshboundWatchtowerStructure::new);

    public AshboundWatchtowerStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // A null height from findDrySurfaceY means no tower starts in this chunk.
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();
        Integer y = ModStructures.findDrySurfaceY(context, x, z);
        if (y == null) {
            return Optional.empty();
        }
        // The origin sits one block above the found surface, so tower level y=0 is the first open
        // layer and the plinth at y-1 replaces the surface block.
        BlockPos origin = new BlockPos(x, y + 1, z);
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new Piece(origin))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ASHBOUND_WATCHTOWER_TYPE.get();
    }

    public static class Piece extends StructurePiece {
        private final BlockPos origin;

        public Piece(BlockPos origin) {
            // The box spans ±15 horizontally to hold the ±14 ground ring and the buttresses, 10
            // below for the basalt fill under the plinth, and 22 above for the lightning rod at
            // +20; origin (100,64,200) gives x 85..115, y 54..86, z 185..215.
            super(ModStructures.ASHBOUND_WATCHTOWER_PIECE.get(), 0, new BoundingBox(
                    origin.getX() - 15,
                    origin.getY() - 10,
                    origin.getZ() - 15,
                    origin.getX() + 15,
                    origin.getY() + 22,
                    origin.getZ() + 15));
            // No orientation is set, and every position below is an absolute offset from origin
            // rather than a piece-local coordinate.
            this.setOrientation(null);
            this.origin = origin;
        }

        /**
         * Load path: the superclass restores the bounding box, and the OX/OY/OZ keys must match
         * addAdditionalSaveData; a missing key reads as 0.
         */
        public Piece(CompoundTag tag) {
            super(ModStructures.ASHBOUND_WATCHTOWER_PIECE.get(), tag);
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
            // The canvas is used only by the flying buttresses further down.
            ArchitecturalKit.BlockCanvas canvas = ArchitecturalKit.of(level, box);

            // Corrupted ground ring around the tower with a noisy outer edge
            for (int x = -14; x <= 14; x++) {
                for (int z = -14; z <= 14; z++) {
                    // Noise is sampled in world coordinates, so the ring's edge lines up across
                    // the separate chunk passes; a noise of 0.5 gives a boundary of 12.25, and
                    // columns with distances between 4.5 and 12.25 are reworked, leaving the
                    // centre for the plinth.
                    double horizontalDistance = Math.hypot(x, z);
                    double rotNoise = ArchitecturalKit.smoothNoise3D((origin.getX() + x) * 0.22, 0.0, (origin.getZ() + z) * 0.22, 811);
                    double rotBoundary = 10.0 + rotNoise * 4.5;
                    if (horizontalDistance < 4.5 || horizontalDistance > rotBoundary) {
                        continue;
                    }
                    int wx = origin.getX() + x;
                    int wz = origin.getZ() + z;
                    // The WORLD_SURFACE_WG height minus one is the topmost non-air block of the
                    // column.
                    int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, wx, wz) - 1;
                    BlockPos topPos = new BlockPos(wx, surfaceY, wz);
                    if (!box.isInside(topPos)) {
                        continue;
                    }

                    BlockState currentState = level.getBlockState(topPos);
                    // Air and fluid tops are skipped, so water surfaces keep their blocks.
                    if (currentState.isAir() || !currentState.getFluidState().isEmpty()) {
                        continue;
                    }

                    BlockState ground;
                    // The thresholds differ by zone: a noise of 0.5 gives soul soil within 7.5
                    // blocks and mycelium beyond it.
                    if (horizontalDistance <= 7.5) {
                        ground = rotNoise < 0.35
                                ? Blocks.BASALT.defaultBlockState()
                                : rotNoise < 0.72 ? Blocks.SOUL_SOIL.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
                    } else {
                        ground = rotNoise < 0.30
                                ? Blocks.SOUL_SOIL.defaultBlockState()
                                : rotNoise < 0.65 ? Blocks.MYCELIUM.defaultBlockState() : Blocks.PODZOL.defaultBlockState();
                    }
                    ModStructures.setBlockSafe(level, box, topPos, ground);

                    // Hash rolls are deterministic per position; because the carpet test comes
                    // first, any roll under 0.07 within 9 blocks becomes carpet, so dead bushes
                    // only appear beyond 9 and logs only beyond 8.
                    double featureRoll = ArchitecturalKit.hash01(wx, surfaceY, wz, 823);
                    if (horizontalDistance <= 9.0 && featureRoll < 0.20) {
                        ModStructures.setBlockSafe(level, box, topPos.above(), ModBlocks.ASH_CARPET.get().defaultBlockState());
                    } else if (featureRoll < 0.07) {
                        ModStructures.setBlockSafe(level, box, topPos.above(), Blocks.DEAD_BUSH.defaultBlockState());
                    } else if (horizontalDistance > 8.0 && featureRoll > 0.96) {
                        // The axis alternates with the parity of wx+wz; a negative odd sum gives
                        // -1, which still selects Z.
                        ModStructures.setBlockSafe(level, box, topPos.above(), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState().setValue(
                                RotatedPillarBlock.AXIS,
                                (wx + wz) % 2 == 0 ? Direction.Axis.X : Direction.Axis.Z));
                    }
                }
            }

            // The plinth is a disc of radius 5.3 at y-1: cells at distance 4.0 and above form a
            // tuff-brick rim, and the rest take the volcanic blend. Each cell also gets a basalt
            // column under it, starting one block lower.
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    double pDist = Math.hypot(x, z);
                    if (pDist > 5.3) continue;
                    BlockPos p = origin.offset(x, -1, z);
                    if (pDist >= 4.0) {
                        ModStructures.setBlockSafe(level, box, p, Blocks.TUFF_BRICKS.defaultBlockState());
                    } else {
                        ModStructures.setBlockSafe(level, box, p, StructureDetailHelper.volcanicStoneBlend(p));
                    }
                    ModStructures.fillColumnDownSafe(level, box, p.below(), Blocks.BASALT.defaultBlockState(), 8);
                }
            }

            // The shaft has radius 4.1 at y 0..3, 3.2 at y 4..10 and 4.2 at y 11..14. Levels 4, 11
            // and 14 are copper bands, and levels 5 and 11 are interior floors.
            for (int y = 0; y <= 14; y++) {
                double radius = y <= 3 ? 4.1 : (y <= 10 ? 3.2 : 4.2);
                boolean bronzeBand = y == 4 || y == 11 || y == 14;
                boolean floor = y == 5 || y == 11;
                for (int x = -5; x <= 5; x++) {
                    for (int z = -5; z <= 5; z++) {
                        double dist = Math.hypot(x, z);
                        BlockPos pos = origin.offset(x, y, z);
                        if (dist > radius + 0.45) {
                            continue;
                        }
                        // The wall band is from radius-0.85 to radius+0.45; at radius 3.2 that is
                        // 2.35..3.65, so (3,0) becomes wall and (2,0) interior.
                        boolean shell = dist >= radius - 0.85;
                        if (shell) {
                            // The checks run in order: doorway air and lintel on the +z side
                            // first, then window bars on the axes at levels 7, 8 and 13; the band
                            // or gradient wall applies only when neither matches.
                            if (z >= 2 && Math.abs(x) <= 1 && y <= 2) {
                                ModStructures.setBlockSafe(level, box, pos, Blocks.AIR.defaultBlockState());
                            } else if (z >= 2 && Math.abs(x) <= 1 && y == 3) {
                                ModStructures.setBlockSafe(level, box, pos, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
                            } else if ((y == 7 || y == 8 || y == 13) && (x == 0 || z == 0)) {
                                ModStructures.setBlockSafe(level, box, pos, Blocks.IRON_BARS.defaultBlockState());
                            } else {
                                BlockState wall = bronzeBand
                                        ? Blocks.WAXED_COPPER_BLOCK.defaultBlockState()
                                        : ArchitecturalKit.gradientWallBlock(
                                        pos,
                                        origin.getY(),
                                        Blocks.POLISHED_BASALT.defaultBlockState(),
                                        Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                                        Blocks.BLACKSTONE.defaultBlockState(),
                                        Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
                                ModStructures.setBlockSafe(level, box, pos, wall);
                            }
                        } else if (floor) {
                            ModStructures.setBlockSafe(level, box, pos, Blocks.SPRUCE_PLANKS.defaultBlockState());
                        } else {
                            ModStructures.setBlockSafe(level, box, pos, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
                // At level 10 the shaft reaches only 3.65, so upside-down stairs four blocks out
                // on each side stick out beneath the wider radius-4.2 top section.
                if (y == 10) {
                    for (Direction dir : Direction.Plane.HORIZONTAL) {
                        ModStructures.setBlockSafe(level, box, origin.relative(dir, 4).above(y),
                                Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState()
                                        .setValue(StairBlock.FACING, dir.getOpposite())
                                        .setValue(StairBlock.HALF, Half.TOP));
                    }
                }
            }

            // This runs after the shaft, so it also clears the y=3 lintel at z=4; the arch blocks
            // placed below rebuild that top row.
            for (int x = -1; x <= 1; x++) {
                for (int z = 2; z <= 6; z++) {
                    for (int y = 0; y <= 3; y++) {
                        ModStructures.setBlockSafe(level, box, origin.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
                // An entrance step sits at y-1, z=5, with a six-block brick foundation beneath it.
                ModStructures.setBlockSafe(level, box, origin.offset(x, -1, 5),
                        Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
                ModStructures.fillColumnDownSafe(level, box, origin.offset(x, -2, 5), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 6);
            }
            for (int y = 0; y <= 2; y++) {
                ModStructures.setBlockSafe(level, box, origin.offset(-2, y, 4), Blocks.POLISHED_BASALT.defaultBlockState());
                ModStructures.setBlockSafe(level, box, origin.offset(2, y, 4), Blocks.POLISHED_BASALT.defaultBlockState());
            }
            ModStructures.setBlockSafe(level, box, origin.offset(-1, 3, 4),
                    Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST)
                            .setValue(StairBlock.HALF, Half.TOP));
            ModStructures.setBlockSafe(level, box, origin.offset(1, 3, 4),
                    Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST)
                            .setValue(StairBlock.HALF, Half.TOP));
            ModStructures.setBlockSafe(level, box, origin.offset(0, 3, 4), Blocks.WAXED_COPPER_BLOCK.defaultBlockState());

            // Buttresses go north, west and east only, leaving the south side with the entrance
            // free; each starts five blocks out and faces back toward the tower.
            for (Direction dir : new Direction[]{Direction.NORTH, Direction.WEST, Direction.EAST}) {
                ArchitecturalKit.buildFlyingButtress(
                        canvas,
                        origin.relative(dir, 5),
                        dir.getOpposite(),
                        5,
                        Blocks.POLISHED_BASALT.defaultBlockState(),
                        Blocks.POLISHED_BLACKSTONE_STAIRS);
            }

            // Roof rings at y 15..19 have radii 4.5, 3.6, 2.7, 1.8 and 0.9 with a width of 1.1;
            // tier 2 keeps distances 1.6..2.7, such as (2,1), and tier 4 keeps only (0,0), which
            // is copper and carries the rod.
            for (int tier = 0; tier <= 4; tier++) {
                double radius = 4.5 - tier * 0.9;
                int y = 15 + tier;
                for (int x = -5; x <= 5; x++) {
                    for (int z = -5; z <= 5; z++) {
                        double dist = Math.hypot(x, z);
                        if (dist > radius || dist < radius - 1.1) continue;
                        ModStructures.setBlockSafe(level, box, origin.offset(x, y, z),
                                tier == 4 ? Blocks.WAXED_COPPER_BLOCK.defaultBlockState()
                                        : ((x + z) % 2 == 0 ? Blocks.DEEPSLATE_BRICKS.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()));
                    }
                }
            }
            ModStructures.setBlockSafe(level, box, origin.offset(0, 20, 0), Blocks.LIGHTNING_ROD.defaultBlockState());

            // x=5 lies outside the 3.65 reach of the shaft at these levels, so the bars and chain
            // hang outside the east wall.
            for (int y = 7; y <= 10; y++) {
                ModStructures.setBlockSafe(level, box, origin.offset(5, y, 0), y >= 9 ? Blocks.CHAIN.defaultBlockState() : Blocks.IRON_BARS.defaultBlockState());
            }
            // x=-4 is likewise outside the shaft, so these three wool blocks stack against the
            // outer west wall.
            ModStructures.setBlockSafe(level, box, origin.offset(-4, 10, 0), Blocks.RED_WOOL.defaultBlockState());
            ModStructures.setBlockSafe(level, box, origin.offset(-4, 9, 0), Blocks.BLACK_WOOL.defaultBlockState());
            ModStructures.setBlockSafe(level, box, origin.offset(-4, 8, 0), Blocks.RED_WOOL.defaultBlockState());

            // Spiral of slabs around the central pillar, one step per level
            int[][] spiralPattern = {
                    {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}
            };
            // The central pillar rises from y 0 to 11, and the slab position cycles through the
            // eight neighbours, wrapping back to {1,0} at y=8. Clearing two blocks above each slab
            // cuts openings in the floors: at y=4 the slab at (-1,4,0) clears (-1,5,0) in the
            // first floor, and at y=10 the slab at (0,10,1) clears (0,11,1) in the second.
            for (int y = 0; y <= 11; y++) {
                ModStructures.setBlockSafe(level, box, origin.offset(0, y, 0), Blocks.POLISHED_BASALT.defaultBlockState());
                int[] step = spiralPattern[y % spiralPattern.length];
                BlockPos stairPos = origin.offset(step[0], y, step[1]);
                ModStructures.setBlockSafe(level, box, stairPos,
                        Blocks.SPRUCE_SLAB.defaultBlockState()
                                .setValue(SlabBlock.TYPE, y % 2 == 0 ? SlabType.BOTTOM : SlabType.TOP));
                ModStructures.setBlockSafe(level, box, stairPos.above(), Blocks.AIR.defaultBlockState());
                ModStructures.setBlockSafe(level, box, stairPos.above(2), Blocks.AIR.defaultBlockState());
            }

            // The lantern sits on top of the pillar, which ends at y=11.
            ModStructures.setBlockSafe(level, box, origin.offset(0, 12, 0), ModBlocks.BURNT_LANTERN.get().defaultBlockState());
            // The table stands on the y=5 floor, the floor light is set in the ground floor and
            // the chest sits on the y=11 floor.
            StructureDetailHelper.placeTableAndChairSafe(level, box, origin.offset(-1, 6, 1), Direction.EAST,
                    Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_PRESSURE_PLATE);
            StructureDetailHelper.placeConcealedFloorLightSafe(level, box, origin.offset(1, 0, -1), Blocks.SPRUCE_TRAPDOOR);

            ModStructures.placeLootContainer(level, box, random, origin.offset(1, 12, 1), ModStructures.ASHBOUND_WATCHTOWER_LOOT,
                    Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH));

            // Two or three soldiers spawn at the first entries of the spawn list: the doorway, the
            // first floor and the top floor.
            int roamerCount = 2 + random.nextInt(2);
            BlockPos[] roamerSpawns = {
                    origin.offset(0, 0, 5),
                    origin.offset(-1, 6, 0),
                    origin.offset(2, 12, 0)
            };
            for (int i = 0; i < roamerCount; i++) {
                BlockPos spawnPos = roamerSpawns[i];
                // Only the chunk pass whose box contains the spot spawns that soldier, so the
                // per-chunk postProcess calls do not duplicate it.
                if (!box.isInside(spawnPos)) {
                    continue;
                }
                // A null result from create skips that soldier.
                var roamer = ModEntities.ASHBOUND_SOLDIER.get().create(level.getLevel());
                if (roamer != null) {
                    // The soldier is kept from despawning and marked with the
                    // AshesWatchtowerGarrison flag in its persistent data.
                    roamer.setPersistenceRequired();
                    roamer.setCustomName(Component.translatable("entity.ashes.scout.cinder_reach"));
                    roamer.setCustomNameVisible(true);
                    roamer.getPersistentData().putBoolean("AshesWatchtowerGarrison", true);
                    // The soldier is centred in its block and faces a random yaw.
                    roamer.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, random.nextFloat() * 360f, 0f);
                    level.addFreshEntity(roamer);
                }
            }
        }

    }
}
