/*
 * Declares every item of the mod in one Forge DeferredRegister, using the "ashes" namespace. Each
 * field pairs a registry name with a supplier that builds the item, and the supplier runs only
 * when Forge fires its item registration event. Loading the class records the suppliers but builds
 * nothing. Block items call ModBlocks suppliers and several items call ModDataComponents suppliers
 * inside their lambdas, so those registries must be filled before items are built. The mod entry
 * point has to call register with its mod event bus; until then no supplier runs and every
 * RegistryObject here stays empty.
 */
package com.welrato.trusting.registry;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.item.AshTrailCharmItem;
import com.welrato.trusting.item.AwakenedFocusItem;
import com.welrato.trusting.item.BossSigilItem;
import com.welrato.trusting.item.CloudDashCharmItem;
import com.welrato.trusting.item.CrackedLanternItem;
import com.welrato.trusting.item.ElementalBladeItem;
import com.welrato.trusting.item.ElementalGearArmorItem;
import com.welrato.trusting.item.HearthBreadItem;
import com.welrato.trusting.item.PrologueLanternTriggerItem;
import com.welrato.trusting.item.PrologueSparkItem;
import com.welrato.trusting.item.StoneArmorItem;
import com.welrato.trusting.item.TideWingsItem;
import com.welrato.trusting.item.WayfarerLanternItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder of registry handles, never instantiated. Other code reads items through the
 * RegistryObject fields, calling get() only after item registration has finished.
 */
public final class ModItems
{
    /**
     * Every name registered below becomes "ashes:<name>", for example "ashes:awakened_focus".
     * Registering the same name twice on this register is rejected by Forge, so each string passed
     * to ITEMS.register must stay unique.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ashes");

    /**
     * A single unstackable, epic, fire-resistant item. Each new stack starts with the
     * ACTIVE_ELEMENT component set to ElementType.NONE, so code reading the component finds a
     * value even before any element has been chosen. Calling
     * ModDataComponents.ACTIVE_ELEMENT.get() inside the lambda defers that lookup to registration
     * time.
     */
    public static final RegistryObject<Item> AWAKENED_FOCUS = ITEMS.register("awakened_focus", () ->
        new AwakenedFocusItem(new Item.Properties()
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .fireResistant()
            .component(ModDataComponents.ACTIVE_ELEMENT.get(), ElementType.NONE)));

    /**
     * Each fresh stack carries two defaults: LANTERN_LIT true and MEMORY_ID "hearth_lantern".
     * Renaming that string changes the value every newly created stack starts with, while stacks
     * that already exist keep whatever value they already store.
     */
    public static final RegistryObject<Item> CRACKED_LANTERN = ITEMS.register("cracked_lantern", () ->
        new CrackedLanternItem(new Item.Properties()
            .stacksTo(1)
            .rarity(Rarity.RARE)
            .fireResistant()
            .component(ModDataComponents.LANTERN_LIT.get(), true)
            .component(ModDataComponents.MEMORY_ID.get(), "hearth_lantern")));

    /**
     * Shares the LANTERN_LIT default with the cracked lantern but sets no MEMORY_ID default, so
     * new stacks of this item carry no memory id unless one is written later.
     */
    public static final RegistryObject<Item> WAYFARER_LANTERN = ITEMS.register("wayfarer_lantern", () ->
        new WayfarerLanternItem(new Item.Properties()
            .stacksTo(1)
            .rarity(Rarity.RARE)
            .fireResistant()
            .component(ModDataComponents.LANTERN_LIT.get(), true)));

    /**
     * A plain BlockItem placing ModBlocks.ASH_BARRIER. The block is fetched inside the supplier,
     * so it must already be registered when items are built.
     */
    public static final RegistryObject<Item> ASH_BARRIER_ITEM = ITEMS.register("ash_barrier", () ->
        new BlockItem(ModBlocks.ASH_BARRIER.get(), new Item.Properties()));

    public static final RegistryObject<Item> TEMP_EARTH_WALL_ITEM = ITEMS.register("temp_earth_wall", () ->
        new BlockItem(ModBlocks.TEMP_EARTH_WALL.get(), new Item.Properties()));

    /**
     * Block items differ only in the block they place and optional properties; here rarity
     * UNCOMMON changes only the colour of the item name.
     */
    public static final RegistryObject<Item> LANTERN_WAYSTONE_ITEM = ITEMS.register("lantern_waystone", () ->
        new BlockItem(ModBlocks.LANTERN_WAYSTONE.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> MEMORY_SHRINE_ITEM = ITEMS.register("memory_shrine", () ->
        new BlockItem(ModBlocks.MEMORY_SHRINE.get(), new Item.Properties().rarity(Rarity.RARE)));

    /**
     * Stacks of this item hold at most 16 instead of the default 64; what happens on use is
     * decided by HearthBreadItem.
     */
    public static final RegistryObject<Item> HEARTH_BREAD = ITEMS.register("hearth_bread", () ->
        new HearthBreadItem(new Item.Properties().stacksTo(16)));

    /**
     * Both prologue items are capped at one per stack, so each copy takes its own inventory slot.
     */
    public static final RegistryObject<Item> PROLOGUE_SPARK = ITEMS.register("prologue_spark", () ->
        new PrologueSparkItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> PROLOGUE_LANTERN_TRIGGER = ITEMS.register("prologue_lantern_trigger", () ->
        new PrologueLanternTriggerItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * The crate's block item stacks to 16, the same cap as the bread.
     */
    public static final RegistryObject<Item> HEARTH_CRATE_ITEM = ITEMS.register("hearth_crate", () ->
        new BlockItem(ModBlocks.HEARTH_CRATE.get(), new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> UNLIT_LANTERN_ITEM = ITEMS.register("unlit_lantern", () ->
        new BlockItem(ModBlocks.UNLIT_LANTERN.get(), new Item.Properties()));

    public static final RegistryObject<Item> BURNT_LANTERN_ITEM = ITEMS.register("burnt_lantern", () ->
        new BlockItem(ModBlocks.BURNT_LANTERN.get(), new Item.Properties()));

    /**
     * Rare rarity colours the crystal's name; placement behaviour comes entirely from the
     * registered block.
     */
    public static final RegistryObject<Item> MEMORY_CRYSTAL_ITEM = ITEMS.register("memory_crystal", () ->
        new BlockItem(ModBlocks.MEMORY_CRYSTAL.get(), new Item.Properties().rarity(Rarity.RARE)));

    public static final RegistryObject<Item> WATER_GATE_SWITCH_ITEM = ITEMS.register("water_gate_switch", () ->
        new BlockItem(ModBlocks.WATER_GATE_SWITCH.get(), new Item.Properties()));

    public static final RegistryObject<Item> ASH_CARPET_ITEM = ITEMS.register("ash_carpet", () ->
        new BlockItem(ModBlocks.ASH_CARPET.get(), new Item.Properties()));

    /**
     * Setting durability to 432 gives the item a damage bar with 432 uses and also limits its
     * stack size to one, so no separate stacksTo call is needed. 432 is the same durability
     * vanilla gives the elytra.
     */
    public static final RegistryObject<Item> TIDE_WINGS = ITEMS.register("tide_wings", () ->
        new TideWingsItem(new Item.Properties()
            .durability(432)
            .rarity(Rarity.RARE)));

    /**
     * Each stone armour piece uses the iron armour material with a multiplier of 18. getDurability
     * multiplies it by vanilla's per-slot base of 11, 16, 15 and 13, giving 198 for the helmet,
     * 288 for the chestplate, 270 for the leggings and 234 for the boots.
     */
    public static final RegistryObject<Item> STONE_HELMET = ITEMS.register("stone_helmet", () ->
        new StoneArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET,
            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(18))));
    /**
     * Only the slot type changes between these four registrations; the material and multiplier
     * must be kept in step when editing any one of them.
     */
    public static final RegistryObject<Item> STONE_CHESTPLATE = ITEMS.register("stone_chestplate", () ->
        new StoneArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE,
            new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(18))));
    public static final RegistryObject<Item> STONE_LEGGINGS = ITEMS.register("stone_leggings", () ->
        new StoneArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS,
            new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(18))));
    public static final RegistryObject<Item> STONE_BOOTS = ITEMS.register("stone_boots", () ->
        new StoneArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS,
            new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(18))));

    /**
     * Each sigil receives its entity as the unresolved RegistryObject from ModEntities, together
     * with a literal display name. Passing the handle means the entity type does not need to exist
     * when the item is built. Sigils stack to 16.
     */
    public static final RegistryObject<Item> EMBERWARDEN_SIGIL = ITEMS.register("emberwarden_sigil", () ->
        new BossSigilItem(ModEntities.EMBERWARDEN, "The Emberwarden", new Item.Properties().stacksTo(16)));
    public static final RegistryObject<Item> TIDECALLER_SIGIL = ITEMS.register("tidecaller_sigil", () ->
        new BossSigilItem(ModEntities.TIDECALLER, "The Tidecaller", new Item.Properties().stacksTo(16)));
    public static final RegistryObject<Item> STONEBREAKER_SIGIL = ITEMS.register("stonebreaker_sigil", () ->
        new BossSigilItem(ModEntities.STONEBREAKER, "The Stonebreaker", new Item.Properties().stacksTo(16)));

    /**
     * Sky glass is a plain block item with default properties.
     */
    public static final RegistryObject<Item> SKY_GLASS_ITEM = ITEMS.register("sky_glass", () ->
        new BlockItem(ModBlocks.SKY_GLASS.get(), new Item.Properties()));
    /**
     * The dash charm sets no data component defaults, unlike the ash trail charm below.
     */
    public static final RegistryObject<Item> CLOUD_DASH_CHARM = ITEMS.register("cloud_dash_charm", () ->
        new CloudDashCharmItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * New ash trail charms start with CHARM_ENABLED false, so any on-off state lives on the stack
     * itself and begins switched off.
     */
    public static final RegistryObject<Item> ASH_TRAIL_CHARM = ITEMS.register("ash_trail_charm", () ->
        new AshTrailCharmItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
            .component(ModDataComponents.CHARM_ENABLED.get(), false)));

    /**
     * Three more sigils follow the same pattern; the display strings appear as written in the
     * literals, including the comma-separated titles.
     */
    public static final RegistryObject<Item> GALEWRAITH_SIGIL = ITEMS.register("galewraith_sigil", () ->
        new BossSigilItem(ModEntities.GALEWRAITH, "The Galewraith", new Item.Properties().stacksTo(16)));
    public static final RegistryObject<Item> CINDER_BOSS_SIGIL = ITEMS.register("cinder_boss_sigil", () ->
        new BossSigilItem(ModEntities.CINDER_BOSS, "Cinder, The King of Ash", new Item.Properties().stacksTo(16)));
    public static final RegistryObject<Item> ORRIN_BOSS_SIGIL = ITEMS.register("orrin_boss_sigil", () ->
        new BossSigilItem(ModEntities.ORRIN_BOSS, "Orrin, The Gilded Elder", new Item.Properties().stacksTo(16)));

    /**
     * The pedestal's block item is the only block item marked epic.
     */
    public static final RegistryObject<Item> BOSS_SEAL_PEDESTAL_ITEM = ITEMS.register("boss_seal_pedestal", () ->
        new BlockItem(ModBlocks.BOSS_SEAL_PEDESTAL.get(), new Item.Properties().rarity(Rarity.EPIC)));
    /**
     * Ore and cluster block items use default properties and stack to 64.
     */
    public static final RegistryObject<Item> CINDERITE_ORE_ITEM = ITEMS.register("cinderite_ore", () ->
        new BlockItem(ModBlocks.CINDERITE_ORE.get(), new Item.Properties()));
    public static final RegistryObject<Item> TIDEPEARL_CLUSTER_ITEM = ITEMS.register("tidepearl_cluster", () ->
        new BlockItem(ModBlocks.TIDEPEARL_CLUSTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> HOLLOWSTONE_ORE_ITEM = ITEMS.register("hollowstone_ore", () ->
        new BlockItem(ModBlocks.HOLLOWSTONE_ORE.get(), new Item.Properties()));
    public static final RegistryObject<Item> ZEPHYR_CRYSTAL_BLOCK_ITEM = ITEMS.register("zephyr_crystal_block", () ->
        new BlockItem(ModBlocks.ZEPHYR_CRYSTAL_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ELEMENTAL_RESONANCE_ALTAR_ITEM = ITEMS.register("elemental_resonance_altar", () ->
        new BlockItem(ModBlocks.ELEMENTAL_RESONANCE_ALTAR.get(), new Item.Properties().rarity(Rarity.RARE)));

    /**
     * Items built directly as Item have no custom behaviour and default to stacks of 64, no rarity
     * colour and normal fire damage; they serve only as plain materials.
     */
    public static final RegistryObject<Item> CINDERITE_SHARD = ITEMS.register("cinderite_shard", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> CHARRED_ASH = ITEMS.register("charred_ash", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> TIDEPEARL = ITEMS.register("tidepearl", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> SUNKEN_PRISM = ITEMS.register("sunken_prism", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> RAW_HOLLOWSTONE = ITEMS.register("raw_hollowstone", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> HOLLOWSTONE_INGOT = ITEMS.register("hollowstone_ingot", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMORY_SHARD = ITEMS.register("memory_shard", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> ZEPHYR_CRYSTAL = ITEMS.register("zephyr_crystal", () ->
        new Item(new Item.Properties()));
    public static final RegistryObject<Item> STORM_FEATHER = ITEMS.register("storm_feather", () ->
        new Item(new Item.Properties()));

    /**
     * Four seal items, each rare and stacking to 16. Only the ember seal is fire-resistant, so
     * only it survives as a dropped item in fire or lava.
     */
    public static final RegistryObject<Item> EMBER_SEAL = ITEMS.register("ember_seal", () ->
        new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE).fireResistant()));
    public static final RegistryObject<Item> TIDE_SEAL = ITEMS.register("tide_seal", () ->
        new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final RegistryObject<Item> QUAKE_SEAL = ITEMS.register("quake_seal", () ->
        new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final RegistryObject<Item> TEMPEST_SEAL = ITEMS.register("tempest_seal", () ->
        new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    /**
     * Each blade is built from a blade type, a vanilla tier, an integer and a float, all passed to
     * ElementalBladeItem's constructor. Along the list the tier rises from iron to diamond to
     * netherite and the integer from 3 to 6, while the float stays between -2.5 and -2.1.
     */
    public static final RegistryObject<Item> CINDER_BLADE = ITEMS.register("cinder_blade", () ->
        new ElementalBladeItem(ElementalBladeItem.BladeType.CINDER, Tiers.IRON, 3, -2.4f,
            new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant()));
    public static final RegistryObject<Item> TIDECREST_BLADE = ITEMS.register("tidecrest_blade", () ->
        new ElementalBladeItem(ElementalBladeItem.BladeType.TIDE, Tiers.IRON, 4, -2.3f,
            new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * The quake cleaver shares the diamond tier with the gale edge but gets the smaller integer, 4
     * against 5, and the lowest float, -2.5.
     */
    public static final RegistryObject<Item> QUAKE_CLEAVER = ITEMS.register("quake_cleaver", () ->
        new ElementalBladeItem(ElementalBladeItem.BladeType.QUAKE, Tiers.DIAMOND, 4, -2.5f,
            new Item.Properties().rarity(Rarity.RARE)));
    public static final RegistryObject<Item> GALE_EDGE = ITEMS.register("gale_edge", () ->
        new ElementalBladeItem(ElementalBladeItem.BladeType.GALE, Tiers.DIAMOND, 5, -2.1f,
            new Item.Properties().rarity(Rarity.RARE)));
    /**
     * The strongest blade combines the netherite tier, the largest integer, epic rarity and fire
     * resistance.
     */
    public static final RegistryObject<Item> AWAKENED_BLADE = ITEMS.register("awakened_blade", () ->
        new ElementalBladeItem(ElementalBladeItem.BladeType.AWAKENED, Tiers.NETHERITE, 6, -2.2f,
            new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    /**
     * Cinderforged armour uses the iron material with a multiplier of 20, giving 220, 320, 300 and
     * 260 durability for helmet, chestplate, leggings and boots. All four pieces are
     * fire-resistant.
     */
    public static final RegistryObject<Item> CINDERFORGED_HELMET = ITEMS.register("cinderforged_helmet", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.CINDERFORGED, ArmorMaterials.IRON, ArmorItem.Type.HELMET,
            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(20)).fireResistant()));
    public static final RegistryObject<Item> CINDERFORGED_CHESTPLATE = ITEMS.register("cinderforged_chestplate", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.CINDERFORGED, ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE,
            new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(20)).fireResistant()));
    public static final RegistryObject<Item> CINDERFORGED_LEGGINGS = ITEMS.register("cinderforged_leggings", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.CINDERFORGED, ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS,
            new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(20)).fireResistant()));
    public static final RegistryObject<Item> CINDERFORGED_BOOTS = ITEMS.register("cinderforged_boots", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.CINDERFORGED, ArmorMaterials.IRON, ArmorItem.Type.BOOTS,
            new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(20)).fireResistant()));

    /**
     * Tideweave keeps the iron material with a multiplier of 22, giving 242, 352, 330 and 286. No
     * rarity or fire resistance is set.
     */
    public static final RegistryObject<Item> TIDEWEAVE_HELMET = ITEMS.register("tideweave_helmet", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.TIDEWEAVE, ArmorMaterials.IRON, ArmorItem.Type.HELMET,
            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(22))));
    public static final RegistryObject<Item> TIDEWEAVE_CHESTPLATE = ITEMS.register("tideweave_chestplate", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.TIDEWEAVE, ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE,
            new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(22))));
    public static final RegistryObject<Item> TIDEWEAVE_LEGGINGS = ITEMS.register("tideweave_leggings", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.TIDEWEAVE, ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS,
            new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(22))));
    public static final RegistryObject<Item> TIDEWEAVE_BOOTS = ITEMS.register("tideweave_boots", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.TIDEWEAVE, ArmorMaterials.IRON, ArmorItem.Type.BOOTS,
            new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(22))));

    /**
     * Bastion switches to the diamond material with a multiplier of 26, giving 286, 416, 390 and
     * 338, and marks every piece uncommon.
     */
    public static final RegistryObject<Item> BASTION_HELMET = ITEMS.register("bastion_helmet", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.BASTION, ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET,
            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(26)).rarity(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> BASTION_CHESTPLATE = ITEMS.register("bastion_chestplate", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.BASTION, ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE,
            new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(26)).rarity(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> BASTION_LEGGINGS = ITEMS.register("bastion_leggings", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.BASTION, ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS,
            new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(26)).rarity(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> BASTION_BOOTS = ITEMS.register("bastion_boots", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.BASTION, ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS,
            new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(26)).rarity(Rarity.UNCOMMON)));

    /**
     * Galecloth uses the diamond material with a multiplier of 28, giving 308, 448, 420 and 364,
     * and marks every piece rare.
     */
    public static final RegistryObject<Item> GALECLOTH_HELMET = ITEMS.register("galecloth_helmet", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.GALECLOTH, ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET,
            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(28)).rarity(Rarity.RARE)));
    public static final RegistryObject<Item> GALECLOTH_CHESTPLATE = ITEMS.register("galecloth_chestplate", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.GALECLOTH, ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE,
            new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(28)).rarity(Rarity.RARE)));
    public static final RegistryObject<Item> GALECLOTH_LEGGINGS = ITEMS.register("galecloth_leggings", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.GALECLOTH, ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS,
            new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(28)).rarity(Rarity.RARE)));
    public static final RegistryObject<Item> GALECLOTH_BOOTS = ITEMS.register("galecloth_boots", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.GALECLOTH, ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS,
            new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(28)).rarity(Rarity.RARE)));

    /**
     * Awakened regalia uses the netherite material with a multiplier of 37, giving 407, 592, 555
     * and 481. Every piece is epic and fire-resistant, matching the awakened blade.
     */
    public static final RegistryObject<Item> AWAKENED_REGALIA_HELMET = ITEMS.register("awakened_regalia_helmet", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.AWAKENED_REGALIA, ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET,
            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(37)).rarity(Rarity.EPIC).fireResistant()));
    public static final RegistryObject<Item> AWAKENED_REGALIA_CHESTPLATE = ITEMS.register("awakened_regalia_chestplate", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.AWAKENED_REGALIA, ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE,
            new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(37)).rarity(Rarity.EPIC).fireResistant()));
    public static final RegistryObject<Item> AWAKENED_REGALIA_LEGGINGS = ITEMS.register("awakened_regalia_leggings", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.AWAKENED_REGALIA, ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS,
            new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(37)).rarity(Rarity.EPIC).fireResistant()));
    public static final RegistryObject<Item> AWAKENED_REGALIA_BOOTS = ITEMS.register("awakened_regalia_boots", () ->
        new ElementalGearArmorItem(ElementalGearArmorItem.GearSet.AWAKENED_REGALIA, ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS,
            new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(37)).rarity(Rarity.EPIC).fireResistant()));

    /**
     * Private, so the class is never instantiated; all access goes through its static members.
     */
    private ModItems()
    {
    }

    /**
     * Must be called once from the mod's constructor with the mod event bus, before registration
     * events fire. Calling it late means the suppliers never run and get() on these fields fails.
     */
    public static void register(IEventBus modEventBus)
    {
        // Hands the deferred register to the bus, where Forge runs every supplier above during
        // item registration.
        ITEMS.register(modEventBus);
    }
}
