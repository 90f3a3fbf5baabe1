// Stand-in for the host's Blocks: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import java.util.function.BiFunction;

public class Blocks {
    public static final Block AIR = register("air", new Block(p(0).air().replaceable().noCollission()));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(p(1.5F, 6)));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new AmethystClusterBlock(p(1.5F, 6).noOcclusion()));
    public static final Block ANDESITE = register("andesite", new Block(p(1.5F, 6)));
    /**
     * The game's anvil has a FACING property and falls; here it is one fixed state.
     */
    public static final Block ANVIL = register("anvil", new Block(p(5, 6).noOcclusion()));
    public static final Block AZURE_BLUET = register("azure_bluet", new Block(p(0).noCollission()));
    /**
     * The game's barrel has FACING and OPEN properties, which this block lacks.
     */
    public static final Block BARREL = register("barrel", withEntity(p(2, 3), BarrelBlockEntity::new));
    public static final Block BARRIER = register("barrier", new Block(p(-1, 3600000)));
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(p(1.25F)));
    public static final Block BEDROCK = register("bedrock", new Block(p(-1, 3600000)));
    /**
     * The game's bell has FACING, ATTACHMENT and POWERED properties and a block entity; here it
     * has one state.
     */
    public static final Block BELL = register("bell", new Block(p(5, 6).noOcclusion()));
    public static final Block BLACKSTONE = register("blackstone", new Block(p(1.5F, 6)));
    /**
     * The game's banners have a ROTATION property and a block entity; these have neither.
     */
    public static final Block BLACK_BANNER = register("black_banner", new Block(p(1).noCollission()));
    public static final Block BLACK_BED = register("black_bed", new BedBlock(p(0.2F).noOcclusion()));
    public static final Block BLACK_STAINED_GLASS = register("black_stained_glass", new TransparentBlock(p(0.3F).noOcclusion()));
    public static final Block BLACK_WOOL = register("black_wool", new Block(p(0.8F)));
    public static final Block BLAST_FURNACE = register("blast_furnace", furnace(p(3.5F)));
    public static final Block BLUE_BANNER = register("blue_banner", new Block(p(1).noCollission()));
    public static final Block BLUE_TERRACOTTA = register("blue_terracotta", new Block(p(1.25F)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(p(2, 3)));
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", new Block(p(1.5F, 6)));
    public static final Block BRICKS = register("bricks", new Block(p(2, 6)));
    public static final Block BROWN_BED = register("brown_bed", new BedBlock(p(0.2F).noOcclusion()));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(p(0.8F)));
    /**
     * The game's bubble column has a DRAG property; here there is one state.
     */
    public static final Block BUBBLE_COLUMN = register("bubble_column", liquid(p(100).replaceable().noCollission(), FluidState.WATER));
    /**
     * The game's cactus has an AGE property and grows; here it does neither.
     */
    public static final Block CACTUS = register("cactus", new Block(p(0.4F).noOcclusion()));
    public static final Block CALCITE = register("calcite", new Block(p(0.75F)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(p(2, 3).noOcclusion()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(p(2.5F)));
    /**
     * The game's carved pumpkin has a FACING property, which this block lacks.
     */
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Block(p(1)));
    public static final Block CAULDRON = register("cauldron", new Block(p(2, 3).noOcclusion()));
    public static final Block CHAIN = register("chain", new RotatedPillarBlock(p(5, 6).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(p(2.5F).noOcclusion()));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(p(3.5F, 6)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(p(1.5F, 6)));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(p(0.8F)));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(p(2, 6)));
    public static final Block CHISELED_TUFF_BRICKS = register("chiseled_tuff_bricks", new Block(p(2, 6)));
    public static final Block CLAY = register("clay", new Block(p(0.5F)));
    public static final Block COAL_ORE = register("coal_ore", new Block(p(3)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(p(0.5F)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(p(3.5F, 6)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(p(2, 6)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(p(2, 6).noOcclusion()));
    /**
     * The game's wall has UP, side and WATERLOGGED properties; here it has one state.
     */
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(p(2, 6).noOcclusion()));
    /**
     * The game's copper bulb has LIT and POWERED properties, which this block lacks.
     */
    public static final Block COPPER_BULB = register("copper_bulb", new Block(p(3, 6)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(p(3)));
    public static final Block CORNFLOWER = register("cornflower", new Block(p(0).noCollission()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(p(3.5F, 6)));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(p(2, 6)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(p(2, 6)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(p(2.5F)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(p(50, 1200)));
    public static final Block CYAN_BANNER = register("cyan_banner", new Block(p(1).noCollission()));
    public static final Block CYAN_BED = register("cyan_bed", new BedBlock(p(0.2F).noOcclusion()));
    public static final Block CYAN_WOOL = register("cyan_wool", new Block(p(0.8F)));
    public static final Block DANDELION = register("dandelion", new Block(p(0).noCollission()));
    /**
     * The game's fences have side and WATERLOGGED properties; these fences have one state.
     */
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new Block(p(2, 3).noOcclusion()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(p(2, 3)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(p(2, 3)));
    /**
     * The game's pressure plates have a POWERED property; these have one state.
     */
    public static final Block DARK_OAK_PRESSURE_PLATE = register("dark_oak_pressure_plate", new Block(p(2, 3).noCollission()));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(p(2, 3).noOcclusion()));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(p(2, 3).noOcclusion()));
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor", new TrapDoorBlock(p(2, 3).noOcclusion()));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block(p(1.5F, 6)));
    public static final Block DARK_PRISMARINE_SLAB = register("dark_prismarine_slab", new SlabBlock(p(1.5F, 6).noOcclusion()));
    public static final Block DARK_PRISMARINE_STAIRS = register("dark_prismarine_stairs", new StairBlock(p(1.5F, 6).noOcclusion()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(p(0).replaceable().noCollission()));
    /**
     * The game's deepslate has an AXIS property; here it is a plain block.
     */
    public static final Block DEEPSLATE = register("deepslate", new Block(p(3.5F, 6)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(p(3.5F, 6)));
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", new SlabBlock(p(3.5F, 6).noOcclusion()));
    public static final Block DEEPSLATE_BRICK_STAIRS = register("deepslate_brick_stairs", new StairBlock(p(3.5F, 6).noOcclusion()));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(p(4.5F, 3)));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(p(4.5F, 3)));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(p(4.5F, 3)));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(p(4.5F, 3)));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(p(4.5F, 3)));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(p(4.5F, 3)));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(p(4.5F, 3)));
    /**
     * The game's redstone ores have a LIT property; both here have one state.
     */
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(p(4.5F, 3)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(p(3.5F, 6)));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new StairBlock(p(3.5F, 6).noOcclusion()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(p(3)));
    public static final Block DIORITE = register("diorite", new Block(p(1.5F, 6)));
    public static final Block DIORITE_WALL = register("diorite_wall", new Block(p(1.5F, 6).noOcclusion()));
    public static final Block DIRT = register("dirt", new Block(p(0.5F)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(p(0.5F).noOcclusion()));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(p(3)));
    /**
     * The game's ender chest has FACING and WATERLOGGED properties and a block entity; here it has
     * none.
     */
    public static final Block ENDER_CHEST = register("ender_chest", new Block(p(22.5F, 600).noOcclusion()));
    public static final Block END_GATEWAY = register("end_gateway", new Block(p(-1, 3600000).noCollission()));
    public static final Block END_PORTAL = register("end_portal", new Block(p(-1, 3600000).noCollission()));
    /**
     * The game's frame has FACING and EYE properties, which this block lacks.
     */
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block(p(-1, 3600000).noOcclusion()));
    /**
     * The game's end rod has a FACING property, which this block lacks.
     */
    public static final Block END_ROD = register("end_rod", new Block(p(0).noOcclusion()));
    public static final Block END_STONE = register("end_stone", new Block(p(3, 6)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(p(0.5F).noOcclusion()));
    public static final Block FERN = register("fern", new Block(p(0).replaceable().noCollission()));
    public static final Block FIRE = register("fire", fire(p(0).replaceable().noCollission()));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new Block(p(0.2F).noOcclusion()));
    public static final Block FURNACE = register("furnace", furnace(p(3.5F)));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(p(1.5F, 6)));
    /**
     * The game's panes and iron bars have side and WATERLOGGED properties; these have one state.
     */
    public static final Block GLASS_PANE = register("glass_pane", new Block(p(0.3F).noOcclusion()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(p(3, 6)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(p(3)));
    public static final Block GRANITE = register("granite", new Block(p(1.5F, 6)));
    /**
     * The game's grass block, mycelium and podzol have a SNOWY property; here they have one state.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(p(0.5F)));
    /**
     * The game's gravel, sand and red sand fall; here they are plain blocks that stay put.
     */
    public static final Block GRAVEL = register("gravel", new Block(p(0.5F)));
    public static final Block GRINDSTONE = register("grindstone", new Block(p(2, 3).noOcclusion()));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(p(0.5F)));
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block", new Block(p(1.5F, 6)));
    public static final Block IRON_BARS = register("iron_bars", new Block(p(5, 6).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(p(5, 6)));
    public static final Block IRON_ORE = register("iron_ore", new Block(p(3)));
    /**
     * The game's kelp has an AGE property and grows; here it has one state.
     */
    public static final Block KELP = register("kelp", liquid(p(0).noCollission(), FluidState.WATER));
    public static final Block KELP_PLANT = register("kelp_plant", liquid(p(0).noCollission(), FluidState.WATER));
    public static final Block LANTERN = register("lantern", new LanternBlock(p(3.5F).noOcclusion()));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(p(3)));
    /**
     * The game's large fern and tall grass have a HALF property; here each is a single block.
     */
    public static final Block LARGE_FERN = register("large_fern", new Block(p(0).replaceable().noCollission()));
    public static final Block LAVA = register("lava", liquid(p(100).replaceable().noCollission(), FluidState.LAVA));
    /**
     * The game's lectern has FACING, POWERED and HAS_BOOK properties, which this block lacks.
     */
    public static final Block LECTERN = register("lectern", new Block(p(2, 3).noOcclusion()));
    /**
     * The game's lightning rod has FACING, POWERED and WATERLOGGED properties; here it has one
     * state.
     */
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(p(3, 6).noOcclusion()));
    public static final Block LIGHT_BLUE_BED = register("light_blue_bed", new BedBlock(p(0.2F).noOcclusion()));
    public static final Block LIGHT_BLUE_STAINED_GLASS_PANE = register("light_blue_stained_glass_pane", new Block(p(0.3F).noOcclusion()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(p(0.5F)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(p(2, 6)));
    public static final Block MOSSY_COBBLESTONE_SLAB = register("mossy_cobblestone_slab", new SlabBlock(p(2, 6).noOcclusion()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(p(2, 6)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(p(0.2F)));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(p(0.2F).noOcclusion()));
    public static final Block MUD = register("mud", new Block(p(0.5F)));
    public static final Block MYCELIUM = register("mycelium", new Block(p(0.5F)));
    public static final Block NETHERRACK = register("netherrack", new Block(p(0.4F)));
    /**
     * The game's nether portal has an AXIS property, which this block lacks.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(p(-1, 3600000).noCollission()));
    public static final Block OAK_FENCE = register("oak_fence", new Block(p(2, 3).noOcclusion()));
    /**
     * The game's leaves have DISTANCE, PERSISTENT and WATERLOGGED properties and decay; these have
     * one state.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(p(0.2F).noOcclusion()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(p(2, 3)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(p(2, 3)));
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", new Block(p(2, 3).noCollission()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(p(2, 3).noOcclusion()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(p(2, 3).noOcclusion()));
    public static final Block OBSIDIAN = register("obsidian", new Block(p(50, 1200)));
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block(p(3, 6)));
    public static final Block OXIDIZED_COPPER_GRATE = register("oxidized_copper_grate", new Block(p(3, 6).noOcclusion()));
    public static final Block PODZOL = register("podzol", new Block(p(0.5F)));
    /**
     * The game's dripstone has TIP_DIRECTION, THICKNESS and WATERLOGGED properties; here it has
     * one state.
     */
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block(p(1.5F, 6).noOcclusion()));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(p(1.5F, 6)));
    public static final Block POLISHED_BASALT = register("polished_basalt", new RotatedPillarBlock(p(1.25F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(p(1.5F, 6)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(p(2, 6)));
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", new StairBlock(p(1.5F, 6).noOcclusion()));
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", new SlabBlock(p(1.5F, 6).noOcclusion()));
    public static final Block POLISHED_BLACKSTONE_STAIRS = register("polished_blackstone_stairs", new StairBlock(p(1.5F, 6).noOcclusion()));
    public static final Block POPPY = register("poppy", new Block(p(0).noCollission()));
    public static final Block POTTED_AZURE_BLUET = register("potted_azure_bluet", new Block(p(0).noOcclusion()));
    public static final Block POTTED_CORNFLOWER = register("potted_cornflower", new Block(p(0).noOcclusion()));
    public static final Block POTTED_POPPY = register("potted_poppy", new Block(p(0).noOcclusion()));
    public static final Block PRISMARINE = register("prismarine", new Block(p(1.5F, 6)));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", new Block(p(2, 6)));
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new TransparentBlock(p(0.3F).noOcclusion()));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(p(0.8F)));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(p(0.8F)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(p(0.8F)));
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new StairBlock(p(0.8F).noOcclusion()));
    /**
     * The game's rail has SHAPE and WATERLOGGED properties; here it has one state.
     */
    public static final Block RAIL = register("rail", new Block(p(0.7F).noCollission()));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(p(3)));
    public static final Block RED_BANNER = register("red_banner", new Block(p(1).noCollission()));
    public static final Block RED_BED = register("red_bed", new BedBlock(p(0.2F).noOcclusion()));
    public static final Block RED_CARPET = register("red_carpet", new Block(p(0.2F).noOcclusion()));
    public static final Block RED_SAND = register("red_sand", new Block(p(0.5F)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(p(0.8F)));
    public static final Block RED_WOOL = register("red_wool", new Block(p(0.8F)));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(p(55, 1200)));
    /**
     * The game's respawn anchor has a CHARGE property, which this block lacks.
     */
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(p(50, 1200)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(p(0.5F)));
    public static final Block SAND = register("sand", new Block(p(0.5F)));
    public static final Block SANDSTONE = register("sandstone", new Block(p(0.8F)));
    public static final Block SEAGRASS = register("seagrass", liquid(p(0).replaceable().noCollission(), FluidState.WATER));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(p(0.3F).noOcclusion()));
    /**
     * The game's sea pickle has PICKLES and WATERLOGGED properties; here it has one state.
     */
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(p(0).noOcclusion()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(p(0).replaceable().noCollission()));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(p(1)));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(p(1.25F)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(p(0.8F)));
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", new SlabBlock(p(0.8F).noOcclusion()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(p(1.5F, 6)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(p(2, 3).noOcclusion()));
    public static final Block SOUL_FIRE = register("soul_fire", fire(p(0).replaceable().noCollission()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(p(3.5F).noOcclusion()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(p(0.5F)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(p(0.5F)));
    /**
     * The game's spawner has a block entity; this block has none.
     */
    public static final Block SPAWNER = register("spawner", new Block(p(5, 6).noOcclusion()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new Block(p(2, 3).noOcclusion()));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new Block(p(0.2F).noOcclusion()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(p(2, 3)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(p(2, 3)));
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate", new Block(p(2, 3).noCollission()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(p(2, 3).noOcclusion()));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(p(2, 3).noOcclusion()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(p(2, 3).noOcclusion()));
    public static final Block STONE = register("stone", new Block(p(1.5F, 6)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(p(2, 6)));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(p(1.5F, 6).noOcclusion()));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(p(1.5F, 6).noOcclusion()));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(p(2, 3)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(p(2, 3)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(p(2, 3)));
    /**
     * The game's berry bush has an AGE property and grows; here it does neither.
     */
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(p(0).noCollission()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(p(0).replaceable().noCollission()));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(p(2.5F).noOcclusion()));
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", new Block(p(1.5F, 6)));
    public static final Block TUFF = register("tuff", new Block(p(1.5F, 6)));
    public static final Block TUFF_BRICKS = register("tuff_bricks", new Block(p(2, 6)));
    /**
     * The game's vine has side properties; here it has one state.
     */
    public static final Block VINE = register("vine", new Block(p(0).replaceable().noCollission()));
    public static final Block WATER = register("water", liquid(p(100).replaceable().noCollission(), FluidState.WATER));
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block", new Block(p(3, 6)));
    public static final Block WAXED_COPPER_GRATE = register("waxed_copper_grate", new Block(p(3, 6).noOcclusion()));
    public static final Block WHEAT = register("wheat", new CropBlock(p(0).noCollission()));
    public static final Block WHITE_BANNER = register("white_banner", new Block(p(1).noCollission()));
    public static final Block WHITE_STAINED_GLASS = register("white_stained_glass", new TransparentBlock(p(0.3F).noOcclusion()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(p(1.25F)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(p(0.8F)));
    public static final Block WITHER_ROSE = register("wither_rose", new Block(p(0).noCollission()));
    public static final Block YELLOW_BANNER = register("yellow_banner", new Block(p(1).noCollission()));
    public static final Block YELLOW_BED = register("yellow_bed", new BedBlock(p(0.2F).noOcclusion()));
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", new TransparentBlock(p(0.3F).noOcclusion()));
    public static final Block YELLOW_STAINED_GLASS_PANE = register("yellow_stained_glass_pane", new Block(p(0.3F).noOcclusion()));
    public static final Block YELLOW_WOOL = register("yellow_wool", new Block(p(0.8F)));

    // The vanilla data pack's minecraft:beds entries, as far as these blocks go.
    static {
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addVanillaTag(BlockTags.BEDS,
                BLACK_BED, BROWN_BED, CYAN_BED, LIGHT_BLUE_BED, RED_BED, YELLOW_BED);
    }

    private static BlockBehaviour.Properties p(float destroyTime, float explosionResistance) {
        return BlockBehaviour.Properties.of().strength(destroyTime, explosionResistance);
    }

    private static BlockBehaviour.Properties p(float strength) {
        return BlockBehaviour.Properties.of().strength(strength);
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    private static Block liquid(BlockBehaviour.Properties properties, FluidState fluid) {
        // Every state gives the same fluid and nothing flows; the game's water and lava carry a
        // LEVEL property.
        return new Block(properties) {
            @Override
            protected FluidState getFluidState(BlockState state) {
                return fluid;
            }
        };
    }

    private static Block fire(BlockBehaviour.Properties properties) {
        // The game's fire has AGE and side properties and spreads; here fire and soul fire are a
        // bare BaseFireBlock with one state.
        return new BaseFireBlock(properties) {
        };
    }

    private static Block withEntity(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        return new EntityBlockImpl(properties, factory);
    }

    private static Block furnace(BlockBehaviour.Properties properties) {
        return new AbstractFurnaceBlock(properties) {
            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                // Both furnace and blast furnace get the FURNACE block entity type here, unlike
                // the game, which gives the blast furnace its own.
                return new AbstractFurnaceBlockEntity(BlockEntityType.FURNACE, pos, state) {
                };
            }
        };
    }

    private static class EntityBlockImpl extends Block implements EntityBlock {
        private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

        EntityBlockImpl(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> factory) {
            super(properties);
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.apply(pos, state);
        }

        @Override
        protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
                                                                       net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
            return net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity.open(level, pos, player);
        }
    }
}
