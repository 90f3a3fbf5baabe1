/*
 * Registers one creative mode tab in the "ashes" namespace, with a title from a translation key,
 * AWAKENED_FOCUS as its icon and a fixed list of ModItems entries. The builder runs during
 * registration, but the icon and displayItems callbacks run only later, when the game needs them.
 * Every ModItems entry named here must be registered by the time the callback runs. register must
 * attach CREATIVE_TABS to the mod event bus for the tab to exist.
 */
package com.welrato.trusting.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "ashes");

    /**
     * If a language file has no entry for the translation key, the raw key shows as the title. The
     * icon supplier defers the call to ModItems.AWAKENED_FOCUS.get() until the icon is first
     * drawn.
     */
    public static final RegistryObject<CreativeModeTab> ASHES_TAB = CREATIVE_TABS.register("ashes_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.ashes.ashes_tab"))
            .icon(() -> new ItemStack(ModItems.AWAKENED_FOCUS.get()))
            .displayItems((params, output) -> {
                // Items appear in the tab in the order these accept calls run, so moving a line
                // moves the item on screen. Each item should be passed only once, since the
                // vanilla display builder throws on a stack added twice. Any ModItems entry not
                // listed here does not show in this tab.
                output.accept(ModItems.AWAKENED_FOCUS.get());
                output.accept(ModItems.CRACKED_LANTERN.get());
                output.accept(ModItems.WAYFARER_LANTERN.get());
                output.accept(ModItems.ASH_TRAIL_CHARM.get());
                output.accept(ModItems.TIDE_WINGS.get());
                output.accept(ModItems.CLOUD_DASH_CHARM.get());
                // The four STONE_ pieces run helmet, chestplate, leggings, boots. Every armour run
                // further down keeps that same order.
                output.accept(ModItems.STONE_HELMET.get());
                output.accept(ModItems.STONE_CHESTPLATE.get());
                output.accept(ModItems.STONE_LEGGINGS.get());
                output.accept(ModItems.STONE_BOOTS.get());
                output.accept(ModItems.PROLOGUE_LANTERN_TRIGGER.get());
                output.accept(ModItems.PROLOGUE_SPARK.get());
                output.accept(ModItems.HEARTH_BREAD.get());
                // From here to TEMP_EARTH_WALL_ITEM, each entry carries the name of a block in
                // ModBlocks with an _ITEM suffix.
                output.accept(ModItems.HEARTH_CRATE_ITEM.get());
                output.accept(ModItems.LANTERN_WAYSTONE_ITEM.get());
                output.accept(ModItems.MEMORY_SHRINE_ITEM.get());
                output.accept(ModItems.MEMORY_CRYSTAL_ITEM.get());
                output.accept(ModItems.WATER_GATE_SWITCH_ITEM.get());
                output.accept(ModItems.SKY_GLASS_ITEM.get());
                output.accept(ModItems.UNLIT_LANTERN_ITEM.get());
                output.accept(ModItems.BURNT_LANTERN_ITEM.get());
                output.accept(ModItems.ASH_BARRIER_ITEM.get());
                output.accept(ModItems.ASH_CARPET_ITEM.get());
                output.accept(ModItems.TEMP_EARTH_WALL_ITEM.get());
                // The six sigil entries sit together, and BOSS_SEAL_PEDESTAL_ITEM follows directly
                // after them.
                output.accept(ModItems.EMBERWARDEN_SIGIL.get());
                output.accept(ModItems.TIDECALLER_SIGIL.get());
                output.accept(ModItems.STONEBREAKER_SIGIL.get());
                output.accept(ModItems.GALEWRAITH_SIGIL.get());
                output.accept(ModItems.CINDER_BOSS_SIGIL.get());
                output.accept(ModItems.ORRIN_BOSS_SIGIL.get());
                output.accept(ModItems.BOSS_SEAL_PEDESTAL_ITEM.get());
                // These four _ITEM entries match, in order, the four ModBlocks entries
                // CINDERITE_ORE, TIDEPEARL_CLUSTER, HOLLOWSTONE_ORE and ZEPHYR_CRYSTAL_BLOCK.
                output.accept(ModItems.CINDERITE_ORE_ITEM.get());
                output.accept(ModItems.TIDEPEARL_CLUSTER_ITEM.get());
                output.accept(ModItems.HOLLOWSTONE_ORE_ITEM.get());
                output.accept(ModItems.ZEPHYR_CRYSTAL_BLOCK_ITEM.get());
                // A run of plain named items comes next, before the four _SEAL entries.
                output.accept(ModItems.CINDERITE_SHARD.get());
                output.accept(ModItems.CHARRED_ASH.get());
                output.accept(ModItems.TIDEPEARL.get());
                output.accept(ModItems.SUNKEN_PRISM.get());
                output.accept(ModItems.RAW_HOLLOWSTONE.get());
                output.accept(ModItems.HOLLOWSTONE_INGOT.get());
                output.accept(ModItems.MEMORY_SHARD.get());
                output.accept(ModItems.ZEPHYR_CRYSTAL.get());
                output.accept(ModItems.STORM_FEATHER.get());
                output.accept(ModItems.EMBER_SEAL.get());
                output.accept(ModItems.TIDE_SEAL.get());
                output.accept(ModItems.QUAKE_SEAL.get());
                output.accept(ModItems.TEMPEST_SEAL.get());
                // The five blade and cleaver entries come before all the set armour.
                output.accept(ModItems.CINDER_BLADE.get());
                output.accept(ModItems.TIDECREST_BLADE.get());
                output.accept(ModItems.QUAKE_CLEAVER.get());
                output.accept(ModItems.GALE_EDGE.get());
                output.accept(ModItems.AWAKENED_BLADE.get());
                // Five four-piece sets follow: CINDERFORGED, TIDEWEAVE, BASTION, GALECLOTH and
                // AWAKENED_REGALIA, each listed helmet first and boots last.
                output.accept(ModItems.CINDERFORGED_HELMET.get());
                output.accept(ModItems.CINDERFORGED_CHESTPLATE.get());
                output.accept(ModItems.CINDERFORGED_LEGGINGS.get());
                output.accept(ModItems.CINDERFORGED_BOOTS.get());
                output.accept(ModItems.TIDEWEAVE_HELMET.get());
                output.accept(ModItems.TIDEWEAVE_CHESTPLATE.get());
                output.accept(ModItems.TIDEWEAVE_LEGGINGS.get());
                output.accept(ModItems.TIDEWEAVE_BOOTS.get());
                output.accept(ModItems.BASTION_HELMET.get());
                output.accept(ModItems.BASTION_CHESTPLATE.get());
                output.accept(ModItems.BASTION_LEGGINGS.get());
                output.accept(ModItems.BASTION_BOOTS.get());
                output.accept(ModItems.GALECLOTH_HELMET.get());
                output.accept(ModItems.GALECLOTH_CHESTPLATE.get());
                output.accept(ModItems.GALECLOTH_LEGGINGS.get());
                output.accept(ModItems.GALECLOTH_BOOTS.get());
                output.accept(ModItems.AWAKENED_REGALIA_HELMET.get());
                output.accept(ModItems.AWAKENED_REGALIA_CHESTPLATE.get());
                output.accept(ModItems.AWAKENED_REGALIA_LEGGINGS.get());
                // This is the last accept call, so a line added after it shows at the end of the
                // tab.
                output.accept(ModItems.AWAKENED_REGALIA_BOOTS.get());
            })
            .build());

    private ModCreativeTabs() {
    }

    /**
     * Must run during mod construction, before the creative tab registry is processed, or
     * ASHES_TAB never exists.
     */
    public static void register(final IEventBus modEventBus) {
        CREATIVE_TABS.register(modEventBus);
    }
}
