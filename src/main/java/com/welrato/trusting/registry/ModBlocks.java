/*
 * Declares the mod's blocks in the "ashes" namespace, each as a supplier that Forge calls during
 * block registration. Each supplier builds its block from properties: map colour, hardness and
 * blast resistance, sound, collision, occlusion and a light function per block state. All but two
 * use their own block subclass; CINDERITE_ORE and HOLLOWSTONE_ORE are plain Block instances.
 * ModBlockEntities and the creative tab reach these blocks through get, which only works after
 * register has attached BLOCKS to the mod event bus and registration has run.
 */
package com.welrato.trusting.registry;

import com.welrato.trusting.block.AshBarrierBlock;
import com.welrato.trusting.block.AshCarpetBlock;
import com.welrato.trusting.block.BossSealPedestalBlock;
import com.welrato.trusting.block.BurntLanternBlock;
import com.welrato.trusting.block.ClusterNodeBlock;
import com.welrato.trusting.block.ElementalResonanceAltarBlock;
import com.welrato.trusting.block.HearthCrateBlock;
import com.welrato.trusting.block.LanternWaystoneBlock;
import com.welrato.trusting.block.MemoryCrystalBlock;
import com.welrato.trusting.block.MemoryShrineBlock;
import com.welrato.trusting.block.SkyGlassBlock;
import com.welrato.trusting.block.TempEarthWallBlock;
import com.welrato.trusting.block.UnlitLanternBlock;
import com.welrato.trusting.block.WaterGateSwitchBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ashes");

    /**
     * Hardness -1 makes the block unbreakable, as with bedrock, and 3_600_000 blast resistance
     * keeps explosions from removing it. MEMORY_CRYSTAL and BOSS_SEAL_PEDESTAL use the same pair.
     * The constant light function gives level 4 in every state.
     */
    public static final RegistryObject<Block> ASH_BARRIER = BLOCKS.register("ash_barrier", () -> new AshBarrierBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.SAND).noOcclusion().lightLevel(state -> 4)));

    /**
     * noOcclusion stops this block from culling the faces of its neighbours, so a model that does
     * not fill the whole cube shows no see-through gaps beside it.
     */
    public static final RegistryObject<Block> TEMP_EARTH_WALL = BLOCKS.register("temp_earth_wall", () -> new TempEarthWallBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 6.0F).noOcclusion().sound(SoundType.STONE)));

    /**
     * Breaks at hardness 4 with blast resistance 12. Light is a fixed 12 whatever the state.
     */
    public static final RegistryObject<Block> LANTERN_WAYSTONE = BLOCKS.register("lantern_waystone", () -> new LanternWaystoneBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(4.0F, 12.0F).noOcclusion().sound(SoundType.LANTERN)
                    .lightLevel(state -> 12)));

    /**
     * Gives the brightest constant light in this class at 14. The AMETHYST sound is shared with
     * MEMORY_CRYSTAL, BOSS_SEAL_PEDESTAL, ZEPHYR_CRYSTAL_BLOCK and the altar.
     */
    public static final RegistryObject<Block> MEMORY_SHRINE = BLOCKS.register("memory_shrine", () -> new MemoryShrineBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(4.0F, 12.0F).noOcclusion().sound(SoundType.AMETHYST)
                    .lightLevel(state -> 14)));

    public static final RegistryObject<Block> HEARTH_CRATE = BLOCKS.register("hearth_crate", () -> new HearthCrateBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5F, 3.0F).noOcclusion().sound(SoundType.WOOD)));

    /**
     * The light function reads LIT from each state, so UnlitLanternBlock's state definition must
     * include BlockStateProperties.LIT or getValue throws. For example, a lit state gives 14 and
     * an unlit one gives 0.
     */
    public static final RegistryObject<Block> UNLIT_LANTERN = BLOCKS.register("unlit_lantern", () -> new UnlitLanternBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.5F, 6.0F).noOcclusion().sound(SoundType.LANTERN)
                    .lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 14 : 0)));

    public static final RegistryObject<Block> BURNT_LANTERN = BLOCKS.register("burnt_lantern", () -> new BurntLanternBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.5F, 6.0F).noOcclusion().sound(SoundType.LANTERN)));

    /**
     * Unbreakable like ASH_BARRIER, but it glows at a fixed 12.
     */
    public static final RegistryObject<Block> MEMORY_CRYSTAL = BLOCKS.register("memory_crystal", () -> new MemoryCrystalBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.AMETHYST).noOcclusion().lightLevel(state -> 12)));

    /**
     * Reads POWERED from the state, so WaterGateSwitchBlock must define that property. A powered
     * state gives 14; otherwise it gives 4, so the switch is never fully dark. Without noOcclusion
     * it culls neighbouring faces like a full cube.
     */
    public static final RegistryObject<Block> WATER_GATE_SWITCH = BLOCKS.register("water_gate_switch", () -> new WaterGateSwitchBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(3.0F, 10.0F).sound(SoundType.STONE)
                    .lightLevel(state -> state.getValue(BlockStateProperties.POWERED) ? 14 : 4)));

    /**
     * noCollission lets entities pass through, and instabreak sets hardness and resistance to
     * zero, so it breaks in one hit with any tool or none.
     */
    public static final RegistryObject<Block> ASH_CARPET = BLOCKS.register("ash_carpet", () -> new AshCarpetBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).noCollission().instabreak()
                    .sound(SoundType.SAND).lightLevel(state -> 3)));

    public static final RegistryObject<Block> SKY_GLASS = BLOCKS.register("sky_glass", () -> new SkyGlassBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.0F, 8.0F).sound(SoundType.GLASS)
                    .noOcclusion().lightLevel(state -> 3)));

    /**
     * Unbreakable like ASH_BARRIER, with light that depends on LIT. A lit pedestal gives 13 and an
     * unlit one gives 3. BossSealPedestalBlock must declare LIT or getValue throws.
     */
    public static final RegistryObject<Block> BOSS_SEAL_PEDESTAL = BLOCKS.register("boss_seal_pedestal", () -> new BossSealPedestalBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(-1.0F, 3_600_000.0F).noOcclusion().sound(SoundType.AMETHYST)
                    .lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 13 : 3)));

    /**
     * requiresCorrectToolForDrops means mining yields no drops unless the tool counts as correct
     * for this block. That is decided by block tags, not by anything in this class.
     */
    public static final RegistryObject<Block> CINDERITE_ORE = BLOCKS.register("cinderite_ore", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(2.5F, 6.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.BASALT).lightLevel(state -> 6)));

    /**
     * ClusterNodeBlock also backs ZEPHYR_CRYSTAL_BLOCK. This one differs by needing the correct
     * tool for drops.
     */
    public static final RegistryObject<Block> TIDEPEARL_CLUSTER = BLOCKS.register("tidepearl_cluster", () -> new ClusterNodeBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(2.0F, 6.0F).noOcclusion()
                    .requiresCorrectToolForDrops().sound(SoundType.AMETHYST_CLUSTER).lightLevel(state -> 8)));

    public static final RegistryObject<Block> HOLLOWSTONE_ORE = BLOCKS.register("hollowstone_ore", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 8.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.DEEPSLATE).lightLevel(state -> 5)));

    /**
     * Same class as TIDEPEARL_CLUSTER but without requiresCorrectToolForDrops, so it drops
     * whatever tool breaks it.
     */
    public static final RegistryObject<Block> ZEPHYR_CRYSTAL_BLOCK = BLOCKS.register("zephyr_crystal_block", () -> new ClusterNodeBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(1.8F, 5.0F).noOcclusion()
                    .sound(SoundType.AMETHYST).lightLevel(state -> 9)));

    /**
     * Light is a fixed 12 in every state, and hardness 4.5 is the highest among the breakable
     * blocks here.
     */
    public static final RegistryObject<Block> ELEMENTAL_RESONANCE_ALTAR = BLOCKS.register("elemental_resonance_altar", () -> new ElementalResonanceAltarBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(4.5F, 12.0F).noOcclusion()
                    .sound(SoundType.AMETHYST).lightLevel(state -> 12)));

    private ModBlocks() {
    }

    /**
     * Must run while the mod is being constructed, before block registration, or every get above
     * fails.
     */
    public static void register(final IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
