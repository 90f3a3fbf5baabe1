/*
 * Generates block-state and model JSON for the "ashes" blocks. Simple blocks get stock cube,
 * carpet or cube-all models. Shaped blocks are assembled from boxes measured in 0–16 pixel units
 * on a parent model named `block/block`. Blocks with a LIT or POWERED property get one model per
 * value, picked by a variant block state, and their item model is pinned to one of those models.
 * Helpers build the pedestal, lantern and cluster shapes that are shared or repeated.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.client.model.generators.BlockModelBuilder;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockStateProvider extends BlockStateProvider {
    public ModBlockStateProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "ashes", existingFileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
        // Every hand-built model inherits from this vanilla parent, which supplies the display
        // transforms but no elements, so all geometry comes from the `box` calls.
        ModelFile blockParent = models().getExistingFile(mcLoc("block/block"));

        simpleCube(ModBlocks.CINDERITE_ORE);
        simpleCube(ModBlocks.HOLLOWSTONE_ORE);

        ModelFile carpet = models().carpet("ash_carpet", modLoc("block/ash_carpet"));
        simpleBlockWithItem(ModBlocks.ASH_CARPET.get(), carpet);

        // The translucent render type is needed so the glass's partial alpha blends instead of
        // rendering opaque or cut out.
        ModelFile skyGlass = models().cubeAll("sky_glass", modLoc("block/sky_glass")).renderType("translucent");
        simpleBlockWithItem(ModBlocks.SKY_GLASS.get(), skyGlass);

        // Texture keys declared here are what `box` references as "#base", "#altar" and so on; a
        // reference to an undeclared key would render as the missing texture.
        BlockModelBuilder shrine = newBlock3D("memory_shrine", blockParent)
                .texture("particle", modLoc("block/memory_shrine"))
                .texture("base", mcLoc("block/stone_bricks"))
                .texture("altar", modLoc("block/memory_shrine"))
                .texture("pillar", mcLoc("block/copper_block"))
                .texture("crystal", modLoc("block/memory_crystal"))
                .renderType("cutout");
        // The layers stack without gaps: base y 0–3, altar y 3–11, crystal y 12–16.
        box(shrine, 1, 0, 1, 15, 3, 15, "#base");
        box(shrine, 3, 3, 3, 13, 11, 13, "#altar");
        box(shrine, 5, 12, 5, 11, 16, 11, "#crystal");
        // These four 2×2 pillars stand at the corners from y 3 to 13, overlapping the edges of the
        // altar box.
        box(shrine, 2, 3, 2, 4, 13, 4, "#pillar");
        box(shrine, 12, 3, 2, 14, 13, 4, "#pillar");
        box(shrine, 2, 3, 12, 4, 13, 14, "#pillar");
        box(shrine, 12, 3, 12, 14, 13, 14, "#pillar");
        simpleBlockWithItem(ModBlocks.MEMORY_SHRINE.get(), shrine);

        BlockModelBuilder altar = newBlock3D("elemental_resonance_altar", blockParent)
                .texture("particle", mcLoc("block/amethyst_block"))
                .texture("base", mcLoc("block/deepslate_bricks"))
                .texture("amethyst", mcLoc("block/amethyst_block"))
                .texture("trim", mcLoc("block/copper_block"))
                .texture("core", modLoc("block/unlit_lantern_lit"))
                .renderType("cutout");
        box(altar, 1, 0, 1, 15, 4, 15, "#base");
        box(altar, 3, 4, 3, 13, 12, 13, "#amethyst");
        box(altar, 2, 12, 2, 14, 15, 14, "#trim");
        box(altar, 5, 15, 5, 11, 16, 11, "#core");
        simpleBlockWithItem(ModBlocks.ELEMENTAL_RESONANCE_ALTAR.get(), altar);

        // The two pedestal models differ only in texture: each gets a texture named after itself,
        // and the prongs are gold when lit and iron otherwise.
        ModelFile pedestalDormant = buildPedestalModel("boss_seal_pedestal_dormant", blockParent, false);
        ModelFile pedestalLit = buildPedestalModel("boss_seal_pedestal_lit", blockParent, true);
        // Each `partialState` covers every state that has that LIT value, so both values must be
        // listed or some states would have no model.
        getVariantBuilder(ModBlocks.BOSS_SEAL_PEDESTAL.get())
                .partialState().with(BlockStateProperties.LIT, false).modelForState()
                .modelFile(pedestalDormant).addModel()
                .partialState().with(BlockStateProperties.LIT, true).modelForState()
                .modelFile(pedestalLit).addModel();
        // The item model reuses the lit pedestal.
        simpleBlockItem(ModBlocks.BOSS_SEAL_PEDESTAL.get(), pedestalLit);

        BlockModelBuilder waystone = newBlock3D("lantern_waystone", blockParent)
                .texture("particle", modLoc("block/lantern_waystone"))
                .texture("base", mcLoc("block/polished_deepslate"))
                .texture("shaft", modLoc("block/lantern_waystone"))
                .texture("cage", modLoc("block/unlit_lantern_lit"))
                .renderType("cutout");
        box(waystone, 2, 0, 2, 14, 3, 14, "#base");
        box(waystone, 4, 3, 4, 12, 12, 12, "#shaft");
        box(waystone, 5, 12, 5, 11, 16, 11, "#cage");
        simpleBlockWithItem(ModBlocks.LANTERN_WAYSTONE.get(), waystone);

        ModelFile unlitLantern = buildLanternModel("unlit_lantern", "block/unlit_lantern", blockParent);
        // The lit lantern's texture path is the same one used by the altar core and the waystone
        // cage.
        ModelFile litLantern = buildLanternModel("unlit_lantern_lit", "block/unlit_lantern_lit", blockParent);
        getVariantBuilder(ModBlocks.UNLIT_LANTERN.get())
                .partialState().with(BlockStateProperties.LIT, false).modelForState()
                .modelFile(unlitLantern).addModel()
                .partialState().with(BlockStateProperties.LIT, true).modelForState()
                .modelFile(litLantern).addModel();
        // Unlike the pedestal, the lantern item shows the unlit model.
        simpleBlockItem(ModBlocks.UNLIT_LANTERN.get(), unlitLantern);

        ModelFile burntLantern = buildLanternModel("burnt_lantern", "block/burnt_lantern", blockParent);
        simpleBlockWithItem(ModBlocks.BURNT_LANTERN.get(), burntLantern);

        // No render type is set here, so the crate uses the default solid rendering.
        BlockModelBuilder crate = newBlock3D("hearth_crate", blockParent)
                .texture("particle", modLoc("block/hearth_crate"))
                .texture("inner", modLoc("block/hearth_crate"))
                .texture("beam", mcLoc("block/oak_log"));
        // The inner cube is inset one pixel on each side. The twelve beams that follow trace the
        // cube's edges: four along the bottom, four along the top and four upright posts. Bottom
        // and top edges along x run the full 0–16, while those along z run only 2–14, so the beams
        // meet at the corners without overlapping.
        box(crate, 1, 1, 1, 15, 15, 15, "#inner");
        box(crate, 0, 0, 0, 16, 2, 2, "#beam");
        box(crate, 0, 0, 14, 16, 2, 16, "#beam");
        box(crate, 0, 0, 2, 2, 2, 14, "#beam");
        box(crate, 14, 0, 2, 16, 2, 14, "#beam");
        box(crate, 0, 14, 0, 16, 16, 2, "#beam");
        box(crate, 0, 14, 14, 16, 16, 16, "#beam");
        box(crate, 0, 14, 2, 2, 16, 14, "#beam");
        box(crate, 14, 14, 2, 16, 16, 14, "#beam");
        box(crate, 0, 2, 0, 2, 14, 2, "#beam");
        box(crate, 14, 2, 0, 16, 14, 2, "#beam");
        box(crate, 0, 2, 14, 2, 14, 16, "#beam");
        box(crate, 14, 2, 14, 16, 14, 16, "#beam");
        simpleBlockWithItem(ModBlocks.HEARTH_CRATE.get(), crate);

        BlockModelBuilder crystal = newBlock3D("memory_crystal", blockParent)
                .texture("particle", modLoc("block/memory_crystal"))
                .texture("crystal", modLoc("block/memory_crystal"))
                .renderType("cutout");
        box(crystal, 4, 0, 4, 12, 2, 12, "#crystal");
        // Rotated elements cannot use the `box` helper, which has no rotation. The game accepts
        // only multiples of 22.5° up to 45° in either direction, on a single axis. `origin` is the
        // pivot: here, the block centre.
        crystal.element().from(6, 1, 6).to(10, 15, 10)
                .rotation().origin(8, 8, 8).axis(Direction.Axis.Y).angle(22.5F).end()
                .allFaces((dir, f) -> f.texture("#crystal")).end();
        // Each side spike pivots near its own base, so it leans outward around the Z axis rather
        // than swinging about the block centre.
        crystal.element().from(2, 0, 5).to(5, 10, 8)
                .rotation().origin(4, 2, 6.5F).axis(Direction.Axis.Z).angle(22.5F).end()
                .allFaces((dir, f) -> f.texture("#crystal")).end();
        crystal.element().from(10, 0, 8).to(14, 12, 12)
                .rotation().origin(12, 2, 10).axis(Direction.Axis.Z).angle(-22.5F).end()
                .allFaces((dir, f) -> f.texture("#crystal")).end();
        simpleBlockWithItem(ModBlocks.MEMORY_CRYSTAL.get(), crystal);

        BlockModelBuilder barrier = newBlock3D("ash_barrier", blockParent)
                .texture("particle", modLoc("block/ash_barrier"))
                .texture("ash", modLoc("block/ash_barrier"))
                .renderType("translucent");
        // Two crossed slabs, one thin in z and one thin in x, plus a smaller inner cube, all drawn
        // with translucent rendering.
        box(barrier, 0, 0, 6, 16, 16, 10, "#ash");
        box(barrier, 6, 0, 0, 10, 16, 16, "#ash");
        box(barrier, 2, 1, 2, 14, 15, 14, "#ash");
        simpleBlockWithItem(ModBlocks.ASH_BARRIER.get(), barrier);

        BlockModelBuilder earthWall = newBlock3D("temp_earth_wall", blockParent)
                .texture("particle", modLoc("block/temp_earth_wall"))
                .texture("rock", modLoc("block/temp_earth_wall"));
        // Three tiers that narrow as they rise: a 14-wide footing, a 12-wide body, and a top cap
        // offset slightly toward +z.
        box(earthWall, 1, 0, 1, 15, 5, 15, "#rock");
        box(earthWall, 2, 5, 2, 14, 14, 14, "#rock");
        box(earthWall, 3, 14, 4, 12, 16, 13, "#rock");
        simpleBlockWithItem(ModBlocks.TEMP_EARTH_WALL.get(), earthWall);

        ModelFile switchOff = models().cubeAll("water_gate_switch", modLoc("block/water_gate_switch"));
        ModelFile switchOn = models().cubeAll("water_gate_switch_powered", modLoc("block/water_gate_switch_powered"));
        getVariantBuilder(ModBlocks.WATER_GATE_SWITCH.get())
                .partialState().with(BlockStateProperties.POWERED, false).modelForState()
                .modelFile(switchOff).addModel()
                .partialState().with(BlockStateProperties.POWERED, true).modelForState()
                .modelFile(switchOn).addModel();
        // The item shows the unpowered switch.
        simpleBlockItem(ModBlocks.WATER_GATE_SWITCH.get(), switchOff);

        // The base texture is passed as a full "minecraft:…" string, because the helper forwards
        // it unchanged instead of wrapping it in `mcLoc`.
        ModelFile tideCluster = buildClusterNodeModel("tidepearl_cluster", blockParent, "block/tidepearl_cluster", "minecraft:block/dark_prismarine");
        simpleBlockWithItem(ModBlocks.TIDEPEARL_CLUSTER.get(), tideCluster);

        ModelFile zephyrCluster = buildClusterNodeModel("zephyr_crystal_block", blockParent, "block/zephyr_crystal_block", "minecraft:block/calcite");
        simpleBlockWithItem(ModBlocks.ZEPHYR_CRYSTAL_BLOCK.get(), zephyrCluster);
    }

    /**
     * For example, name "boss_seal_pedestal_lit" with `lit` true gives the texture
     * "ashes:block/boss_seal_pedestal_lit" and gold prongs.
     */
    private BlockModelBuilder buildPedestalModel(String name, ModelFile blockParent, boolean lit) {
        String texName = "block/" + name;
        BlockModelBuilder model = newBlock3D(name, blockParent)
                .texture("particle", modLoc(texName))
                .texture("dais", mcLoc("block/polished_deepslate"))
                .texture("pedestal", modLoc(texName))
                .texture("prong", mcLoc(lit ? "block/gold_block" : "block/iron_block"))
                .renderType("cutout");
        // A full-width dais at y 0–4, two pedestal tiers up to y 12, and four corner prongs from y
        // 10 to 15.
        box(model, 0, 0, 0, 16, 4, 16, "#dais");
        box(model, 2, 4, 2, 14, 10, 14, "#pedestal");
        box(model, 4, 10, 4, 12, 12, 12, "#pedestal");
        box(model, 2, 10, 2, 4, 15, 4, "#prong");
        box(model, 12, 10, 2, 14, 15, 4, "#prong");
        box(model, 2, 10, 12, 4, 15, 14, "#prong");
        box(model, 12, 10, 12, 14, 15, 14, "#prong");
        return model;
    }

    /**
     * Used three times with different texture paths; the cap and handle always use polished
     * deepslate.
     */
    private BlockModelBuilder buildLanternModel(String name, String texPath, ModelFile blockParent) {
        BlockModelBuilder model = newBlock3D(name, blockParent)
                .texture("particle", modLoc(texPath))
                .texture("body", modLoc(texPath))
                .texture("cap", mcLoc("block/polished_deepslate"))
                .renderType("cutout");
        // The body occupies x/z 5–11 and y 0–7, the cap narrows to 6–10, and the last two thin
        // boxes cross at the centre to form a 3-pixel plus shape from y 9 to 11.
        box(model, 5, 0, 5, 11, 7, 11, "#body");
        box(model, 6, 7, 6, 10, 9, 10, "#cap");
        box(model, 6.5F, 9, 7.5F, 9.5F, 11, 8.5F, "#cap");
        box(model, 7.5F, 9, 6.5F, 8.5F, 11, 9.5F, "#cap");
        return model;
    }

    /**
     * A 12-pixel base topped by three crystal boxes: a central one reaching y 16 and two smaller
     * ones at y 15.
     */
    private BlockModelBuilder buildClusterNodeModel(String name, ModelFile blockParent, String crystalTex, String baseMcTex) {
        BlockModelBuilder model = newBlock3D(name, blockParent)
                .texture("particle", modLoc(crystalTex))
                .texture("base", baseMcTex)
                .texture("crystal", modLoc(crystalTex))
                .renderType("cutout");
        box(model, 0, 0, 0, 16, 12, 16, "#base");
        box(model, 6, 12, 6, 10, 16, 10, "#crystal");
        box(model, 2, 12, 4, 5, 15, 7, "#crystal");
        box(model, 10, 12, 9, 13, 15, 12, "#crystal");
        return model;
    }

    /**
     * Every custom model starts here, so they all share the `blockParent` display settings.
     */
    private BlockModelBuilder newBlock3D(String name, ModelFile parent) {
        return models().getBuilder(name).parent(parent);
    }

    /**
     * All six faces use the same texture reference, and no UVs are given, so the game derives each
     * face's UVs from the element's bounds. `texRef` must be a "#key" declared on the model.
     */
    private static void box(BlockModelBuilder model, float x1, float y1, float z1, float x2, float y2, float z2, String texRef) {
        model.element().from(x1, y1, z1).to(x2, y2, z2)
                .allFaces((dir, face) -> face.texture(texRef)).end();
    }

    /**
     * `cubeAll` textures all faces with the block's own registry-named texture, and
     * `simpleBlockWithItem` also writes an item model with this cube as its parent.
     */
    private void simpleCube(RegistryObject<Block> blockReg) {
        Block block = blockReg.get();
        simpleBlockWithItem(block, cubeAll(block));
    }
}
