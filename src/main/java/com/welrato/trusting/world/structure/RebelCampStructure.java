/*
 * Places a small surface camp at the middle of a chunk when that point and four corner samples
 * five blocks out are dry ground above sea level within three blocks of each other. The search
 * produces one Piece anchored at an origin one block above the lowest sample, and that piece
 * stores only the origin in its save data. When the piece is post-processed for each chunk it
 * overlaps, it clears a ragged disc, lays a floor, then builds two tents, a covered platform, a
 * campfire, a workbench row, a banner pole and a loot chest, and spawns one scout. Every write
 * goes through the box-clipped helpers, so each chunk only fills in its own part.
 */
package com.welrato.trusting.world.structure;

import com.welrato.trusting.entity.npc.RebelScoutNpc;
import com.welrato.trusting.registry.ModEntities;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class RebelCampStructure extends Structure {
  /**
   * The codec carries only the structure settings; the camp has no other configurable fields.
   */
  public static final MapCodec<RebelCampStructure> CODEC = simpleCodec(RebelCampStructure::new);

  public RebelCampStructure(StructureSettings settings) {
    super(settings);
  }

  @Override
  protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
    int x = context.chunkPos().getMiddleBlockX();
    int z = context.chunkPos().getMiddleBlockZ();
    Integer centerY = ModStructures.findDrySurfaceY(context, x, z);
    if (centerY == null) return Optional.empty();

    int minY = centerY;
    int maxY = centerY;
    // Corner samples at plus or minus five blocks cover most of the cleared radius of 7.
    int[][] corners = {{-5, -5}, {5, -5}, {-5, 5}, {5, 5}};
    for (int[] c : corners) {
      Integer cy = ModStructures.findDrySurfaceY(context, x + c[0], z + c[1]);
      if (cy == null) return Optional.empty();
      minY = Math.min(minY, cy);
      maxY = Math.max(maxY, cy);
    }
    // Example: heights 64 (centre), 66, 63, 65, 64 give a spread of 66 - 63 = 3, which is accepted
    // with origin Y 64; a spread of 4 rejects the chunk.
    if (maxY - minY > 3) return Optional.empty();

    BlockPos origin = new BlockPos(x, minY + 1, z);
    return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new Piece(origin))));
  }

  @Override
  public StructureType<?> type() {
    // Must return the registered type so the structure's codec is picked when the structure is
    // serialized.
    return ModStructures.REBEL_CAMP_TYPE.get();
  }

  public static class Piece extends StructurePiece {
    private final BlockPos origin;

    public Piece(BlockPos origin) {
      // The box spans 9 blocks on each horizontal side (a 7-block cleared radius plus wobble) and
      // from origin Y-10 to Y+9. Origin (100, 64, 200) gives corners (91, 54, 191) and (109, 73,
      // 209); fill below the floor cannot go deeper than Y-10.
      super(ModStructures.REBEL_CAMP_PIECE.get(), 0,
          new BoundingBox(origin.getX() - 9, origin.getY() - 10, origin.getZ() - 9,
              origin.getX() + 9, origin.getY() + 9, origin.getZ() + 9));
      // No rotation is applied; every block is placed at an absolute offset from origin.
      setOrientation(null);
      this.origin = origin;
    }

    /**
     * Rebuilds the piece from saved data using the OX/OY/OZ entries written by
     * addAdditionalSaveData, so both methods must keep the same keys.
     */
    public Piece(CompoundTag tag) {
      super(ModStructures.REBEL_CAMP_PIECE.get(), tag);
      setOrientation(null);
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
      int clearR = 7;
      for (int dx = -clearR; dx <= clearR; dx++) {
        for (int dz = -clearR; dz <= clearR; dz++) {
          double dist = Math.hypot(dx, dz);
          // The wobble comes from a coordinate hash instead of random, and it shifts the edge of
          // the disc. A cell at distance 6.5 is kept only when 6.5 + (h - 0.5) * 1.4 <= 7, that is
          // h <= about 0.857.
          double wobble = (ArchitecturalKit.hash01(origin.getX() + dx, 0, origin.getZ() + dz, 53) - 0.5) * 1.4;
          if (dist + wobble > clearR) continue;

          // Cells beyond 5.8 form a grass skirt one block lower than the dirt-path floor. Cells
          // within 1.8, which are the centre and its eight neighbours, get cobblestone. Other
          // cells become coarse dirt when their hash is below 0.35.
          boolean outerSkirt = dist > 5.8;
          BlockPos floorPos = origin.offset(dx, outerSkirt ? -2 : -1, dz);
          BlockState ground = outerSkirt
              ? Blocks.GRASS_BLOCK.defaultBlockState()
              : dist <= 1.8
              ? Blocks.COBBLESTONE.defaultBlockState()
              : ArchitecturalKit.hash01(origin.getX() + dx, 1, origin.getZ() + dz, 59) < 0.35
              ? Blocks.COARSE_DIRT.defaultBlockState()
              : Blocks.DIRT_PATH.defaultBlockState();
          ModStructures.setBlockSafe(level, box, floorPos, ground);
          // The column under each floor block is backfilled up to 9 deep, dirt under the outer
          // ring and cobblestone nearer the centre, so the floor does not hang over caves or dips.
          ModStructures.fillColumnDownSafe(level, box, floorPos.below(),
              dist > 5.0 ? Blocks.DIRT.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState(), 9);

          // Six layers of air above the floor are cleared before anything is built, so the
          // following placements are not erased.
          for (int dy = 0; dy <= 5; dy++) {
            ModStructures.setBlockSafe(level, box, origin.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
          }
        }
      }

      // First tent: a ridge log at height 3 along X, wool on both slopes and eaves, and a spruce
      // slab front. Colours alternate by the parity of |dx|; at dx = -4, red goes at z -4 and
      // white at z -5 and -2.
      for (int dx = -4; dx <= 1; dx++) {
        ModStructures.setBlockSafe(level, box, origin.offset(dx, 3, -3),
            Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        Block woolA = Math.abs(dx) % 2 == 0 ? Blocks.RED_WOOL : Blocks.WHITE_WOOL;
        Block woolB = Math.abs(dx) % 2 == 0 ? Blocks.WHITE_WOOL : Blocks.RED_WOOL;
        ModStructures.setBlockSafe(level, box, origin.offset(dx, 2, -4), woolA.defaultBlockState());
        ModStructures.setBlockSafe(level, box, origin.offset(dx, 1, -5), woolB.defaultBlockState());
        ModStructures.setBlockSafe(level, box, origin.offset(dx, 2, -2), woolB.defaultBlockState());
        ModStructures.setBlockSafe(level, box, origin.offset(dx, 1, -1), Blocks.SPRUCE_SLAB.defaultBlockState());
      }
      for (int px : new int[]{-4, 1}) {
        for (int dy = 0; dy <= 2; dy++) {
          ModStructures.setBlockSafe(level, box, origin.offset(px, dy, -3), Blocks.OAK_FENCE.defaultBlockState());
        }
      }
      // Placed after the poles, so the lantern replaces the top fence block of the pole at x 1.
      ModStructures.setBlockSafe(level, box, origin.offset(1, 2, -3),
          Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

      // Second tent runs along Z, with a ridge log at height 2 and matching canvas walls at x 3
      // and x 5; colours alternate by the parity of |dz|.
      for (int dz = -2; dz <= 2; dz++) {
        ModStructures.setBlockSafe(level, box, origin.offset(4, 2, dz),
            Blocks.STRIPPED_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        Block canvas = Math.abs(dz) % 2 == 0 ? Blocks.YELLOW_WOOL : Blocks.BROWN_WOOL;
        ModStructures.setBlockSafe(level, box, origin.offset(3, 1, dz), canvas.defaultBlockState());
        ModStructures.setBlockSafe(level, box, origin.offset(5, 1, dz), canvas.defaultBlockState());
      }
      ModStructures.setBlockSafe(level, box, origin.offset(4, 0, -2), Blocks.OAK_FENCE.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(4, 1, -2), Blocks.OAK_FENCE.defaultBlockState());

      // A 3x3 spruce floor with a white wool roof at height 2. The inner loop roofs rows z 2 and
      // 4, and the line after it adds row 3 for each x.
      for (int dx = -4; dx <= -2; dx++) {
        for (int dz = 2; dz <= 4; dz++) {
          ModStructures.setBlockSafe(level, box, origin.offset(dx, 0, dz), Blocks.SPRUCE_PLANKS.defaultBlockState());
          if (dz == 2 || dz == 4) {
            ModStructures.setBlockSafe(level, box, origin.offset(dx, 2, dz), Blocks.WHITE_WOOL.defaultBlockState());
          }
        }
        ModStructures.setBlockSafe(level, box, origin.offset(dx, 2, 3), Blocks.WHITE_WOOL.defaultBlockState());
      }
      ModStructures.setBlockSafe(level, box, origin.offset(-4, 0, 1), Blocks.SPRUCE_TRAPDOOR.defaultBlockState()
          .setValue(TrapDoorBlock.FACING, Direction.NORTH)
          .setValue(TrapDoorBlock.OPEN, true)
          .setValue(TrapDoorBlock.HALF, Half.BOTTOM));
      ModStructures.setBlockSafe(level, box, origin.offset(-2, 0, 1), Blocks.SPRUCE_TRAPDOOR.defaultBlockState()
          .setValue(TrapDoorBlock.FACING, Direction.NORTH)
          .setValue(TrapDoorBlock.OPEN, true)
          .setValue(TrapDoorBlock.HALF, Half.BOTTOM));

      ModStructures.setBlockSafe(level, box, origin.offset(0, 0, 1), Blocks.CAMPFIRE.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(-1, 0, 1), Blocks.COBBLESTONE_SLAB.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(1, 0, 1), Blocks.COBBLESTONE_SLAB.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(-1, 0, 2),
          Blocks.STRIPPED_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
      ModStructures.setBlockSafe(level, box, origin.offset(0, 0, 2),
          Blocks.STRIPPED_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));

      ModStructures.setBlockSafe(level, box, origin.offset(-2, 0, -3), Blocks.CRAFTING_TABLE.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(-1, 0, -3), Blocks.BLAST_FURNACE.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(0, 0, -3), Blocks.ANVIL.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(2, 0, 3), Blocks.BARREL.defaultBlockState());
      ModStructures.setBlockSafe(level, box, origin.offset(3, 0, 3),
          Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));

      for (int dy = 0; dy <= 3; dy++) {
        ModStructures.setBlockSafe(level, box, origin.offset(-5, dy, 0), Blocks.OAK_FENCE.defaultBlockState());
      }
      ModStructures.setBlockSafe(level, box, origin.offset(-5, 4, 0), Blocks.RED_BANNER.defaultBlockState());
      // The chest sits under the first tent's south slope; its loot is taken from REBEL_CAMP_LOOT
      // with a seed from this chunk's random.
      ModStructures.placeLootContainer(level, box, random, origin.offset(0, 0, -4), ModStructures.REBEL_CAMP_LOOT,
          Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH));

      BlockPos scoutPos = origin.offset(1, 0, 0);
      // Only the chunk whose box contains scoutPos spawns the scout, so a camp that spans several
      // chunks gets exactly one. Yaw 180 turns it to face north, and persistence stops it from
      // despawning.
      if (box.isInside(scoutPos)) {
        RebelScoutNpc scout = ModEntities.REBEL_SCOUT.get().create(level.getLevel());
        if (scout != null) {
          scout.setPersistenceRequired();
          scout.moveTo(scoutPos.getX() + 0.5, scoutPos.getY(), scoutPos.getZ() + 0.5, 180.0f, 0.0f);
          level.addFreshEntity(scout);
        }
      }
    }
  }
}
