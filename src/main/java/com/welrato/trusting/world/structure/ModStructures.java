/*
 * Registers four structure types and their piece types under the "ashes" namespace, then builds
 * the data-generation entries that tie each structure to a biome tag, a generation step and a
 * spread placement. Resource keys for structures, structure sets, biome tags and chest loot tables
 * are built once here and shared with the structure classes. The package-level helpers are what
 * those structures call while placing blocks: findDrySurfaceY during placement search, and the
 * box-clipped block writers during postProcess. register must run on the mod event bus before any
 * RegistryObject here is read with get().
 */
package com.welrato.trusting.world.structure;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModStructures {
  /**
   * Both registers use the "ashes" namespace, so every key built below with that namespace lines
   * up with these entries and with the matching data files.
   */
  public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
      DeferredRegister.create(Registries.STRUCTURE_TYPE, "ashes");
  public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
      DeferredRegister.create(Registries.STRUCTURE_PIECE, "ashes");

  /**
   * StructureType is a single-method interface returning a codec, hence the supplier that returns
   * a lambda returning the structure's CODEC.
   */
  public static final RegistryObject<StructureType<FallenShrineStructure>> FALLEN_SHRINE_TYPE =
      STRUCTURE_TYPES.register("fallen_shrine", () -> () -> FallenShrineStructure.CODEC);
  public static final RegistryObject<StructureType<AshboundWatchtowerStructure>> ASHBOUND_WATCHTOWER_TYPE =
      STRUCTURE_TYPES.register("ashbound_watchtower", () -> () -> AshboundWatchtowerStructure.CODEC);
  public static final RegistryObject<StructureType<RebelCampStructure>> REBEL_CAMP_TYPE =
      STRUCTURE_TYPES.register("rebel_camp", () -> () -> RebelCampStructure.CODEC);
  public static final RegistryObject<StructureType<ElementalVaultStructure>> ELEMENTAL_VAULT_TYPE =
      STRUCTURE_TYPES.register("elemental_vault", () -> () -> ElementalVaultStructure.CODEC);

  /**
   * The cast picks the CompoundTag constructor of each Piece, which the game uses to rebuild
   * pieces from saved chunk data.
   */
  public static final RegistryObject<StructurePieceType> FALLEN_SHRINE_PIECE =
      STRUCTURE_PIECES.register("fallen_shrine_piece",
          () -> (StructurePieceType.ContextlessType) FallenShrineStructure.Piece::new);
  public static final RegistryObject<StructurePieceType> ASHBOUND_WATCHTOWER_PIECE =
      STRUCTURE_PIECES.register("ashbound_watchtower_piece",
          () -> (StructurePieceType.ContextlessType) AshboundWatchtowerStructure.Piece::new);
  public static final RegistryObject<StructurePieceType> REBEL_CAMP_PIECE =
      STRUCTURE_PIECES.register("rebel_camp_piece",
          () -> (StructurePieceType.ContextlessType) RebelCampStructure.Piece::new);
  public static final RegistryObject<StructurePieceType> ELEMENTAL_VAULT_PIECE =
      STRUCTURE_PIECES.register("elemental_vault_piece",
          () -> (StructurePieceType.ContextlessType) ElementalVaultStructure.Piece::new);

  public static final ResourceKey<Structure> FALLEN_SHRINE = structureKey("fallen_shrine");
  public static final ResourceKey<Structure> ASHBOUND_WATCHTOWER = structureKey("ashbound_watchtower");
  public static final ResourceKey<Structure> REBEL_CAMP = structureKey("rebel_camp");
  public static final ResourceKey<Structure> ELEMENTAL_VAULT = structureKey("elemental_vault");

  public static final ResourceKey<StructureSet> FALLEN_SHRINE_SET = structureSetKey("fallen_shrine");
  public static final ResourceKey<StructureSet> ASHBOUND_WATCHTOWER_SET = structureSetKey("ashbound_watchtower");
  public static final ResourceKey<StructureSet> REBEL_CAMP_SET = structureSetKey("rebel_camp");
  public static final ResourceKey<StructureSet> ELEMENTAL_VAULT_SET = structureSetKey("elemental_vault");

  public static final TagKey<Biome> HAS_FALLEN_SHRINE = biomeTag("has_structure/fallen_shrine");
  public static final TagKey<Biome> HAS_ASHBOUND_WATCHTOWER = biomeTag("has_structure/ashbound_watchtower");
  public static final TagKey<Biome> HAS_REBEL_CAMP = biomeTag("has_structure/rebel_camp");
  public static final TagKey<Biome> HAS_ELEMENTAL_VAULT = biomeTag("has_structure/elemental_vault");

  public static final ResourceKey<LootTable> FALLEN_SHRINE_LOOT = lootKey("chests/fallen_shrine");
  public static final ResourceKey<LootTable> ASHBOUND_WATCHTOWER_LOOT = lootKey("chests/ashbound_watchtower");
  public static final ResourceKey<LootTable> REBEL_CAMP_LOOT = lootKey("chests/rebel_camp");
  public static final ResourceKey<LootTable> ELEMENTAL_VAULT_LOOT = lootKey("chests/elemental_vault");

  private ModStructures() {}

  /**
   * Attaches both deferred registers to the mod bus; until this has run and registration has
   * fired, the RegistryObject fields cannot be resolved.
   */
  public static void register(IEventBus modEventBus) {
    STRUCTURE_TYPES.register(modEventBus);
    STRUCTURE_PIECES.register(modEventBus);
  }

  /**
   * Data-generation bootstrap: each structure gets its biome tag as the allowed biomes, no spawn
   * overrides, and a step plus terrain adjustment, surface ones with BEARD_THIN and the vault
   * underground with NONE.
   */
  public static void bootstrapStructures(BootstrapContext<Structure> context) {
    HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
    context.register(FALLEN_SHRINE, new FallenShrineStructure(new Structure.StructureSettings(
        biomes.getOrThrow(HAS_FALLEN_SHRINE), Map.of(), GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.BEARD_THIN)));
    context.register(ASHBOUND_WATCHTOWER, new AshboundWatchtowerStructure(new Structure.StructureSettings(
        biomes.getOrThrow(HAS_ASHBOUND_WATCHTOWER), Map.of(), GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.BEARD_THIN)));
    context.register(REBEL_CAMP, new RebelCampStructure(new Structure.StructureSettings(
        biomes.getOrThrow(HAS_REBEL_CAMP), Map.of(), GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.BEARD_THIN)));
    context.register(ELEMENTAL_VAULT, new ElementalVaultStructure(new Structure.StructureSettings(
        biomes.getOrThrow(HAS_ELEMENTAL_VAULT), Map.of(), GenerationStep.Decoration.UNDERGROUND_STRUCTURES, TerrainAdjustment.NONE)));
  }

  /**
   * Depends on the structure keys registered by bootstrapStructures; each set wraps one structure.
   * The arguments are spacing, separation, spread type and salt: for the shrine, one attempt per
   * 22-chunk grid cell, with a LINEAR offset in 0..13 chunks (22 - 8), so neighbours stay at least
   * 8 chunks apart.
   */
  public static void bootstrapStructureSets(BootstrapContext<StructureSet> context) {
    HolderGetter<Structure> structures = context.lookup(Registries.STRUCTURE);
    context.register(FALLEN_SHRINE_SET, new StructureSet(structures.getOrThrow(FALLEN_SHRINE),
        new RandomSpreadStructurePlacement(22, 8, RandomSpreadType.LINEAR, 314159)));
    context.register(ASHBOUND_WATCHTOWER_SET, new StructureSet(structures.getOrThrow(ASHBOUND_WATCHTOWER),
        new RandomSpreadStructurePlacement(30, 12, RandomSpreadType.LINEAR, 424242)));
    context.register(REBEL_CAMP_SET, new StructureSet(structures.getOrThrow(REBEL_CAMP),
        new RandomSpreadStructurePlacement(26, 10, RandomSpreadType.LINEAR, 515151)));
    context.register(ELEMENTAL_VAULT_SET, new StructureSet(structures.getOrThrow(ELEMENTAL_VAULT),
        new RandomSpreadStructurePlacement(22, 9, RandomSpreadType.LINEAR, 777123)));
  }

  // Surface height at (x, z), or null if it lies below sea level or is covered by fluid.
  static Integer findDrySurfaceY(Structure.GenerationContext context, int x, int z) {
    // Uses the worldgen heightmap from the generator's noise, so it works before the chunk exists;
    // y is the topmost occupied block.
    int y = context.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
        context.heightAccessor(), context.randomState());
    if (y < context.chunkGenerator().getSeaLevel()) {
      return null;
    }
    // The base column is sampled again to check for fluid at the surface block and the one above
    // it, which rejects sea floors and lake surfaces that still sit above sea level.
    NoiseColumn col = context.chunkGenerator().getBaseColumn(x, z, context.heightAccessor(), context.randomState());
    if (!col.getBlock(y).getFluidState().isEmpty() || !col.getBlock(y + 1).getFluidState().isEmpty()) {
      return null;
    }
    return y;
  }

  /**
   * postProcess runs once per chunk with a box limited to that chunk's slice, so a write is
   * dropped unless the position falls inside it; the structure is completed by the calls from
   * neighbouring chunks. UPDATE_CLIENTS sends the change to clients without neighbour updates.
   */
  static void setBlockSafe(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state) {
    if (box.isInside(pos)) {
      level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
  }

  /**
   * Fills downward from startBelow through at most maxDepth blocks, replacing air, fluid-holding
   * blocks and non-solid blocks such as plants. It stops at the first solid-rendering block
   * without fluid or at the box edge; with maxDepth 9 the lowest write is startBelow.below(8).
   */
  static void fillColumnDownSafe(WorldGenLevel level, BoundingBox box, BlockPos startBelow, BlockState fill, int maxDepth) {
    for (int dy = 0; dy < maxDepth; dy++) {
      BlockPos p = startBelow.below(dy);
      if (!box.isInside(p)) break;
      BlockState existing = level.getBlockState(p);
      if (!existing.isAir() && existing.getFluidState().isEmpty() && existing.isSolidRender(level, p)) break;
      level.setBlock(p, fill, Block.UPDATE_CLIENTS);
    }
  }

  /**
   * The block is placed first so its block entity exists; the loot table and a seed drawn from
   * random are stored on it, and nothing is written when the position lies outside the box.
   */
  static void placeLootContainer(WorldGenLevel level, BoundingBox box, RandomSource random, BlockPos pos,
                                 ResourceKey<LootTable> lootTable, BlockState state) {
    if (!box.isInside(pos)) return;
    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container) {
      container.setLootTable(lootTable, random.nextLong());
    }
  }

  private static ResourceKey<Structure> structureKey(String name) {
    return ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("ashes", name));
  }

  private static ResourceKey<StructureSet> structureSetKey(String name) {
    return ResourceKey.create(Registries.STRUCTURE_SET, ResourceLocation.fromNamespaceAndPath("ashes", name));
  }

  private static TagKey<Biome> biomeTag(String path) {
    return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("ashes", path));
  }

  private static ResourceKey<LootTable> lootKey(String path) {
    return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("ashes", path));
  }
}
