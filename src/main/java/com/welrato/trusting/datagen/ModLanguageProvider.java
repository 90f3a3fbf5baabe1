/*
 * Supplies the English (en_us) text for the ashes namespace when data generation runs. Forge's
 * LanguageProvider, given the pack output, calls addTranslations once, gathers every key/value
 * pair passed to add, addItem, addBlock and addEntityType, and writes them as one language JSON
 * file. Entries come in two kinds. Registry-backed entries take their keys from the registered
 * item, block or entity type. Literal entries must match, character for character, the key strings
 * other code passes to translatable components. Values may contain %s-style arguments and §
 * formatting codes, which are only resolved when the text is shown in game.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;

import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.LanguageProvider;

/**
 * The class is final, so all its output comes from the one addTranslations below. The base class
 * throws IllegalStateException when a key is given a second value, so each key in this file may be
 * added only once, even if the text is identical.
 */
public final class ModLanguageProvider extends LanguageProvider {

    /**
     * Constructing the provider only records the output target, the mod id "ashes" and the locale
     * "en_us"; nothing is written here. The mod id selects the assets/ashes/lang folder and the
     * locale names the file, so generation produces assets/ashes/lang/en_us.json. A second locale
     * would need its own provider instance with different text.
     */
    public ModLanguageProvider(PackOutput output) {
        super(output, "ashes", "en_us");
    }

    /**
     * The base provider calls this once per generation run. Every entry below lands in one flat
     * key-to-text map, so the grouping comments and the order of calls only organise the source;
     * in-game lookup is by key alone. A key that no entry defines is shown raw. Renaming a key
     * here without renaming it where the text is requested therefore puts the bare key on screen.
     */
    @Override
    protected void addTranslations() {
        // This is a literal key, not a registry lookup. It has to equal the key the creative tab
        // uses for its title, or the tab shows itemGroup.ashes.ashes_tab verbatim.
        add("itemGroup.ashes.ashes_tab", "Ashes of the Trusting");

        // Items
        addItem(ModItems.AWAKENED_FOCUS, "Awakened Focus");
        // addItem resolves the registry supplier while this method runs and uses the item's own
        // description id as the key. For example, an item registered as ashes:cracked_lantern gets
        // item.ashes.cracked_lantern. Every item referenced here must therefore already be
        // registered when the data generator runs, and changing a registry path changes the
        // generated key with no edit needed here.
        addItem(ModItems.CRACKED_LANTERN, "Cracked Lantern");
        addItem(ModItems.WAYFARER_LANTERN, "Wayfarer Lantern");
        addItem(ModItems.ASH_TRAIL_CHARM, "Ash Trail Charm");
        addItem(ModItems.HEARTH_BREAD, "Hearth Bread");
        // Display text and field name are independent: only the string given here reaches the
        // player. The field just picks which item's key is filled, so PROLOGUE_SPARK is shown as
        // Hearth Spark.
        addItem(ModItems.PROLOGUE_SPARK, "Hearth Spark");
        // The parenthesised hint is part of the item name itself, so it appears wherever the name
        // does, for example in tooltips and on dropped-item labels.
        addItem(ModItems.PROLOGUE_LANTERN_TRIGGER, "Lantern of Hearth (Begin Prologue)");
        addItem(ModItems.TIDE_WINGS, "Tide Wings");
        addItem(ModItems.CLOUD_DASH_CHARM, "Cloud Dash Charm");
        addItem(ModItems.STONE_HELMET, "Hollowstone Helmet");
        addItem(ModItems.STONE_CHESTPLATE, "Hollowstone Chestplate");
        addItem(ModItems.STONE_LEGGINGS, "Hollowstone Leggings");
        addItem(ModItems.STONE_BOOTS, "Hollowstone Boots");

        // The sigils get their names here. The tooltip shared by sigils is a separate literal key
        // further down that takes the boss name as an argument, so renaming a boss does not touch
        // these item names.
        addItem(ModItems.EMBERWARDEN_SIGIL, "Emberwarden Sigil");
        addItem(ModItems.TIDECALLER_SIGIL, "Tidecaller Sigil");
        addItem(ModItems.STONEBREAKER_SIGIL, "Stonebreaker Sigil");
        addItem(ModItems.GALEWRAITH_SIGIL, "Galewraith Sigil");
        addItem(ModItems.CINDER_BOSS_SIGIL, "Cinder Boss Sigil");
        addItem(ModItems.ORRIN_BOSS_SIGIL, "Orrin Boss Sigil");

        // Crafting & Smelting Materials
        addItem(ModItems.CINDERITE_SHARD, "Cinderite Shard");
        // These materials are also named inside the literal pedestal hint messages further down.
        // Those hints are plain text, not built from these entries, so renaming an item here
        // leaves the old name in the hints until they are edited by hand.
        addItem(ModItems.CHARRED_ASH, "Charred Ash");
        addItem(ModItems.TIDEPEARL, "Tidepearl");
        addItem(ModItems.SUNKEN_PRISM, "Sunken Prism");
        addItem(ModItems.RAW_HOLLOWSTONE, "Raw Hollowstone");
        addItem(ModItems.HOLLOWSTONE_INGOT, "Hollowstone Ingot");
        addItem(ModItems.MEMORY_SHARD, "Memory Shard");
        addItem(ModItems.ZEPHYR_CRYSTAL, "Zephyr Crystal");
        addItem(ModItems.STORM_FEATHER, "Storm Feather");
        
        // Seals
        addItem(ModItems.EMBER_SEAL, "Ember Seal");
        // The four seal names appear again, spelled out, inside the Boss Rush, forge and objective
        // texts. None of those texts reads this entry, so each place needs its own edit.
        addItem(ModItems.TIDE_SEAL, "Tide Seal");
        addItem(ModItems.QUAKE_SEAL, "Quake Seal");
        addItem(ModItems.TEMPEST_SEAL, "Tempest Seal");

        // Forged Weapons
        addItem(ModItems.CINDER_BLADE, "Cinder Blade");
        // The blade names are paired with tooltip.ashes.blade.* lines further down. Those lines
        // state effects in words and fixed numbers, such as 1.5 HP, that no code feeds in, so any
        // balance change needs a matching text edit there.
        addItem(ModItems.TIDECREST_BLADE, "Tidecrest Blade");
        addItem(ModItems.QUAKE_CLEAVER, "Quake Cleaver");
        addItem(ModItems.GALE_EDGE, "Gale Edge");
        addItem(ModItems.AWAKENED_BLADE, "Awakened Blade");

        // Forged Armor Sets
        addItem(ModItems.CINDERFORGED_HELMET, "Cinderforged Helmet");
        addItem(ModItems.CINDERFORGED_CHESTPLATE, "Cinderforged Chestplate");
        addItem(ModItems.CINDERFORGED_LEGGINGS, "Cinderforged Leggings");
        addItem(ModItems.CINDERFORGED_BOOTS, "Cinderforged Boots");
        addItem(ModItems.TIDEWEAVE_HELMET, "Tideweave Helmet");
        addItem(ModItems.TIDEWEAVE_CHESTPLATE, "Tideweave Chestplate");
        addItem(ModItems.TIDEWEAVE_LEGGINGS, "Tideweave Leggings");
        addItem(ModItems.TIDEWEAVE_BOOTS, "Tideweave Boots");
        addItem(ModItems.BASTION_HELMET, "Bastion Helmet");
        addItem(ModItems.BASTION_CHESTPLATE, "Bastion Chestplate");
        addItem(ModItems.BASTION_LEGGINGS, "Bastion Leggings");
        addItem(ModItems.BASTION_BOOTS, "Bastion Boots");
        addItem(ModItems.GALECLOTH_HELMET, "Galecloth Helmet");
        addItem(ModItems.GALECLOTH_CHESTPLATE, "Galecloth Chestplate");
        addItem(ModItems.GALECLOTH_LEGGINGS, "Galecloth Leggings");
        addItem(ModItems.GALECLOTH_BOOTS, "Galecloth Boots");
        // The last set says Helm, Cuirass and Greaves while the fields keep HELMET, CHESTPLATE and
        // LEGGINGS. Only the shown text differs; the key still follows each item's description id.
        addItem(ModItems.AWAKENED_REGALIA_HELMET, "Awakened Regalia Helm");
        addItem(ModItems.AWAKENED_REGALIA_CHESTPLATE, "Awakened Regalia Cuirass");
        addItem(ModItems.AWAKENED_REGALIA_LEGGINGS, "Awakened Regalia Greaves");
        addItem(ModItems.AWAKENED_REGALIA_BOOTS, "Awakened Regalia Boots");

        // Blocks
        addBlock(ModBlocks.ASH_BARRIER, "Ash Barrier");
        // The value spells out Temporary while the field abbreviates it. Players see only the
        // value, and the field only locates the block whose key is filled.
        addBlock(ModBlocks.TEMP_EARTH_WALL, "Temporary Earth Wall");
        addBlock(ModBlocks.LANTERN_WAYSTONE, "Lantern Waystone");
        addBlock(ModBlocks.MEMORY_SHRINE, "Memory Shrine");
        addBlock(ModBlocks.HEARTH_CRATE, "Hearth Supply Crate");
        addBlock(ModBlocks.UNLIT_LANTERN, "Unlit Village Lantern");
        addBlock(ModBlocks.BURNT_LANTERN, "Burnt Lantern");
        addBlock(ModBlocks.MEMORY_CRYSTAL, "Memory Crystal");
        addBlock(ModBlocks.WATER_GATE_SWITCH, "Water-Gate Switch");
        addBlock(ModBlocks.ASH_CARPET, "Smoldering Ash Carpet");
        addBlock(ModBlocks.SKY_GLASS, "Sky Glass");
        addBlock(ModBlocks.BOSS_SEAL_PEDESTAL, "Boss Seal Pedestal");
        
        // Resources / Ore Blocks & Altars
        addBlock(ModBlocks.CINDERITE_ORE, "Cinderite Ore");
        addBlock(ModBlocks.TIDEPEARL_CLUSTER, "Tidepearl Cluster");
        addBlock(ModBlocks.HOLLOWSTONE_ORE, "Hollowstone Ore");
        addBlock(ModBlocks.ZEPHYR_CRYSTAL_BLOCK, "Zephyr Crystal Block");
        addBlock(ModBlocks.ELEMENTAL_RESONANCE_ALTAR, "Elemental Resonance Altar");

        // Entities
        addEntityType(ModEntities.ELEMENT_PROJECTILE, "Elemental Bolt");
        addEntityType(ModEntities.EARTH_BOULDER, "Earth Boulder");
        addEntityType(ModEntities.REBEL_SCOUT, "Rebel Outpost Scout");
        addEntityType(ModEntities.HEARTH_VILLAGER, "Hearth Villager");
        addEntityType(ModEntities.ORRIN_NPC, "Orrin");
        addEntityType(ModEntities.DAX_NPC, "Dax");
        addEntityType(ModEntities.SERA_NPC, "Sera");
        addEntityType(ModEntities.LANTERN_GUARD, "Lantern Guard");
        addEntityType(ModEntities.TRAINING_DUMMY, "Training Dummy");
        // ASHBOUND_SOLDIER is shown as Muzzled Scout. Only the text differs from the field name;
        // the registry-derived key is not affected.
        addEntityType(ModEntities.ASHBOUND_SOLDIER, "Muzzled Scout");
        // From here, literal entity.ashes.* keys sit next to the registry-derived ones. They are
        // not tied to any registered type, so they only appear if other code asks for these exact
        // strings. Two keys may carry the same value, as scout.crown_of_sky and muzzled.gilt both
        // do here.
        add("entity.ashes.scout.crown_of_sky", "Gilt-Muzzled");
        add("entity.ashes.muzzled.slag", "Slag-Muzzled");
        add("entity.ashes.muzzled.brine", "Brine-Muzzled");
        add("entity.ashes.muzzled.stone", "Stone-Muzzled");
        add("entity.ashes.muzzled.gale", "Gale-Muzzled");
        add("entity.ashes.muzzled.gilt", "Gilt-Muzzled");
        // This is added as a literal key rather than through addEntityType, so it needs no
        // registry entry to resolve. If some entity type ever produced this same description id
        // and were also added through addEntityType, the two entries would collide and generation
        // would stop with a duplicate-key error.
        add("entity.ashes.ashbound_raider", "Ashbound Raider");
        addEntityType(ModEntities.ASHBOUND_DREADKNIGHT, "Muzzled Dreadknight");
        // Spawn-egg names are given as literal item keys. Each must equal its egg item's
        // description id; for a registry name ashes:ashbound_soldier_spawn_egg that is
        // item.ashes.ashbound_soldier_spawn_egg. A mismatch shows the raw key on the egg.
        add("item.ashes.ashbound_soldier_spawn_egg", "Muzzled Scout Spawn Egg");
        add("item.ashes.ashbound_dreadknight_spawn_egg", "Muzzled Dreadknight Spawn Egg");
        // The leading "The" belongs to the boss display name. Shorter forms used in the boss HUD
        // and by dialogue speakers are separate keys further down and do not read this one.
        addEntityType(ModEntities.EMBERWARDEN, "The Emberwarden");
        addEntityType(ModEntities.TIDECALLER, "The Tidecaller");
        addEntityType(ModEntities.STONEBREAKER, "The Stonebreaker");
        addEntityType(ModEntities.GALEWRAITH, "The Galewraith");
        // Commas and other punctuation inside a value are plain characters. The provider escapes
        // the value when writing JSON, so nothing here needs manual quoting.
        addEntityType(ModEntities.CINDER_BOSS, "Cinder, The King of Ash");
        addEntityType(ModEntities.ORRIN_BOSS, "Orrin, The Gilded Elder");

        // Keybinds
        add("key.categories.ashes", "Ashes of the Trusting");
        add("key.ashes.primary_ability", "Primary Elemental Ability");
        add("key.ashes.utility_ability", "Utility / Movement Ability");
        add("key.ashes.ultimate_ability", "Ultimate Elemental Ability");
        // The [X] is literal text, not read from the binding. If the mapping's default key
        // changes, this label still shows X until it is edited here. The same holds for the
        // bracketed keys inside tooltips and dialogue.
        add("key.ashes.mastery_ability", "Elemental Mastery Art [X]");
        add("key.ashes.cycle_element", "Cycle Active Element");

        // Advancements
        add("advancement.ashes.root.title", "Hearth Village Memory");
        add("advancement.ashes.root.description", "Complete the Hearth Village Prologue and awaken Fire.");
        add("advancement.ashes.fire_mastery.title", "Fire Does Not Betray");
        add("advancement.ashes.fire_mastery.description", "Defeat the Emberwarden and witness the Fire Memory.");
        add("advancement.ashes.water_mastery.title", "Drowned Mercy");
        add("advancement.ashes.water_mastery.description", "Defeat the Tidecaller and witness Dax's visit beneath the grate.");
        add("advancement.ashes.earth_mastery.title", "Price of a Thousand");
        add("advancement.ashes.earth_mastery.description", "Defeat the Stonebreaker and uncover Orrin's bargain.");
        add("advancement.ashes.air_mastery.title", "The Cracked Lantern");
        add("advancement.ashes.air_mastery.description", "Hear Sera's confession and defeat the Galewraith.");
        add("advancement.ashes.sky_mastery.title", "All Five Sparks");
        add("advancement.ashes.sky_mastery.description", "Unlock the fused Sky element in the Crown of Sky.");
        add("advancement.ashes.ending_lantern_relit.title", "The Lantern Relit");
        // The ending descriptions name endings A, B and C as plain text; no trust value or ending
        // id is substituted into them.
        add("advancement.ashes.ending_lantern_relit.description", "Achieve Ending A with high Trust.");
        add("advancement.ashes.ending_ash_throne.title", "The Ash Throne");
        add("advancement.ashes.ending_ash_throne.description", "Achieve Ending B.");
        add("advancement.ashes.ending_golden_lie.title", "The Golden Lie");
        add("advancement.ashes.ending_golden_lie.description", "Achieve Ending C.");
        add("advancement.ashes.replay_boss_rush.title", "Echoes of the Muzzled");
        add("advancement.ashes.replay_boss_rush.description", "Defeat any rematched boss via Waystone Boss Rush mode.");

        // Elements and Abilities
        add("element.ashes.none", "Unawakened");
        add("element.ashes.fire", "Fire");
        add("element.ashes.water", "Water");
        add("element.ashes.earth", "Earth");
        add("element.ashes.air", "Air");
        add("element.ashes.sky", "Sky");

        // The none entry gives a label for an empty ability, matching element.ashes.none for the
        // unawakened state. It has no .desc companion, unlike the named abilities.
        add("ability.ashes.none", "None");
        // Fire
        add("ability.ashes.fire.primary", "Flame Burst");
        add("ability.ashes.fire.utility", "Ember Step");
        add("ability.ashes.fire.ultimate", "Inferno Ring");
        add("ability.ashes.fire.mastery", "Solar Cataclysm");
        // Water
        add("ability.ashes.water.primary", "Tide Surge");
        add("ability.ashes.water.utility", "Cleansing Tide");
        add("ability.ashes.water.ultimate", "Tsunami Crash");
        add("ability.ashes.water.mastery", "Abyssal Maelstrom");
        // Earth
        add("ability.ashes.earth.primary", "Stone Lance");
        add("ability.ashes.earth.utility", "Bulwark Wall");
        add("ability.ashes.earth.ultimate", "Seismic Slam");
        add("ability.ashes.earth.mastery", "Tectonic Rupture");
        // Air
        add("ability.ashes.air.primary", "Gale Cutter");
        add("ability.ashes.air.utility", "Cloud Dash");
        add("ability.ashes.air.ultimate", "Tempest Tornado");
        add("ability.ashes.air.mastery", "Cyclone Ascension");

        // Sky
        add("ability.ashes.sky.primary", "Zenith Lances");
        add("ability.ashes.sky.utility", "Sovereign Halo");
        add("ability.ashes.sky.ultimate", "Firmament Collapse");
        add("ability.ashes.sky.mastery", "Astral Judgment");
        add("ability.ashes.sky.passive", "Crown of Convergence");

        // Isles & Areas
        add("isle.ashes.hearth_village", "Hearth Village");
        add("isle.ashes.rebel_citadel", "Rebel Citadel (Hub)");
        add("isle.ashes.cinder_reach", "Act 1: Cinder Reach");
        add("isle.ashes.drowned_mercy", "Act 2: Drowned Mercy");
        add("isle.ashes.hollowstone", "Act 2: Hollowstone");
        add("isle.ashes.windless_heights", "Sky Isle: Windless Heights");
        add("isle.ashes.crown_of_sky", "Sky Isle: Crown of Sky");

        // Alternative names for the cinder boss live under extra literal keys beside its
        // registered entity key. Which one is shown is left to the caller, and the em dash in the
        // allied form is part of the value.
        add("entity.ashes.cinder_boss.unmasked", "Ren, The King of Ash");
        add("entity.ashes.cinder_boss.name_short", "Ren (Cinder)");
        add("entity.ashes.cinder_boss.allied", "Cinder (Ren) — Allied");

        // Villagers
        add("entity.ashes.villager.crate_receiver", "Alden (Miller)");
        add("entity.ashes.villager.bread_receiver", "Mira (Baker's Apprentice)");
        add("entity.ashes.villager.elder", "Elder Rowan");
        add("entity.ashes.villager.citadel_scout", "Scout Corin");
        add("entity.ashes.villager.lamplighter", "Lamplighter Bram");
        add("entity.ashes.villager.refugee", "Refugee Elin");
        add("entity.ashes.villager.forge_master", "Forge Master Tarek");

        // These suffixes match isle.ashes.* ids (cinder_reach, drowned_mercy, hollowstone,
        // windless_heights), so a scout name can be formed from an isle id. crown_of_sky's scout
        // key was added earlier with the Muzzled variants. hearth_village and rebel_citadel have
        // no scout entry.
        add("entity.ashes.scout.cinder_reach", "Slag-Muzzled");
        add("entity.ashes.scout.drowned_mercy", "Brine-Muzzled");
        add("entity.ashes.scout.hollowstone", "Stone-Muzzled");
        add("entity.ashes.scout.windless_heights", "Gale-Muzzled");

        // HUD & Objectives
        add("hud.ashes.objective", "OBJECTIVE");
        add("hud.ashes.playing_as_ren", "FLASHBACK MEMORY — PLAYING AS: REN (Age 16)");
        add("objective.ashes.crate", "Crate");
        // Each chore has a plain form and a .done form that differ only by the leading check mark.
        // The shown state comes from choosing the key, not from adding the symbol at display time.
        add("objective.ashes.crate.done", "✓Crate");
        add("objective.ashes.bread", "Bread");
        add("objective.ashes.bread.done", "✓Bread");
        add("objective.ashes.lantern", "Lantern");
        add("objective.ashes.lantern.done", "✓Lantern");
        // This takes four %s arguments, filled in order: a count, then three chore labels. For
        // example, 2, ✓Crate, ✓Bread and Lantern give "Hearth Chores (2/3): ✓Crate, ✓Bread,
        // Lantern". The 3 is fixed text, so a fourth chore means editing this value and passing
        // one more argument.
        add("objective.ashes.hearth_chores", "Hearth Chores (%s/3): %s, %s, %s");
        // hearth_cave and follow_orrin hold identical text under separate keys, so either can
        // change without affecting the other.
        add("objective.ashes.hearth_cave", "Follow Orrin down the stone stairs beneath Hearth");
        add("objective.ashes.follow_orrin", "Follow Orrin down the stone stairs beneath Hearth");
        // The _dist variants add one %s before a fixed "m". An argument of 12 gives "(12m)", so
        // the caller should pass a bare number without a unit.
        add("objective.ashes.follow_orrin_dist", "Follow Orrin down the stone stairs beneath Hearth (%sm)");
        add("objective.ashes.speak_orrin_citadel", "Speak to Orrin in the Rebel Citadel");
        add("objective.ashes.speak_orrin_citadel_dist", "Speak to Orrin in the Rebel Citadel (%sm)");
        add("objective.ashes.speak_dax", "Speak with Dax in the Hidden Cave");
        add("objective.ashes.fire_tutorial", "Speak to Sera & hit the Training Dummies with Flame Burst [R]");
        add("objective.ashes.clear_ambush", "Defeat the Muzzled Scout patrol!");
        add("objective.ashes.prologue_begin", "Right-click the Lantern of Hearth to enter its memory.");
        // Key prefixes such as message or screen carry no meaning for the provider; they only
        // group keys for readers. This entry sits among the objectives but is still looked up by
        // its full key.
        add("message.ashes.prologue_activate_lantern", "Activate the Lantern of Hearth to begin this memory.");
        add("screen.ashes.codex.act.unstarted", "Hearth Memory — Not Started");
        add("objective.ashes.travel_citadel", "Travel to Rebel Citadel & speak to Orrin");

        add("objective.ashes.gear_ok", "✓Gear");
        // Four arguments in order: current level, required level, current armor, required armor.
        // For example, 3, 5, 8, 10 give "Lv3/5 Arm8/10".
        add("objective.ashes.gear_req", "Lv%s/%s Arm%s/%s");
        add("objective.ashes.shrine", "Shrine");
        add("objective.ashes.shrine_ok", "✓Shrine");
        add("objective.ashes.sera", "Sera");
        add("objective.ashes.sera_ok", "✓Sera");
        add("objective.ashes.seal", "Seal");
        add("objective.ashes.seal_ok", "✓Seal");
        add("objective.ashes.cinder_pedestal", "Cinder Reach: Break Ember Seal at Arena Pedestal");
        // Four %s arguments separated by fixed " | " bars, with the third being a scout count out
        // of a fixed 8. For example, ✓Gear, Shrine, 5, Seal give "Ember Prep: ✓Gear | Shrine |
        // Scouts 5/8 | Seal". The tide, quake and tempest prep lines share this shape, with fixed
        // totals of 10, 10 and 12.
        add("objective.ashes.ember_prep", "Ember Prep: %s | %s | Scouts %s/8 | %s");
        // The level and armor thresholds in the start texts are plain words. If a requirement
        // changes in game logic, these values must be edited to match; nothing links them.
        add("objective.ashes.tide_start", "Tidecaller Prep: Overworld grind to Lv 12, Armor 12+, then Wayfarer to Drowned Mercy");
        add("objective.ashes.tide_pedestal", "Drowned Mercy: Break Tide Seal at Arena Pedestal");
        add("objective.ashes.tide_prep", "Tide Prep: %s | %s | Guards %s/10 | %s");
        add("objective.ashes.quake_start", "Stonebreaker Prep: Grind Lv 18, Armor 15+, then Wayfarer to Hollowstone");
        add("objective.ashes.quake_pedestal", "Hollowstone: Break Quake Seal at Arena Pedestal");
        add("objective.ashes.quake_prep", "Quake Prep: %s | %s | Quarry %s/10 | %s");
        add("objective.ashes.tempest_start", "Galewraith Prep: Grind Lv 24, Armor 16+, then Wayfarer to Windless Heights");
        add("objective.ashes.tempest_pedestal", "Windless Heights: Break Tempest Seal at Summit");
        add("objective.ashes.tempest_prep", "Tempest Prep: %s | %s | Sky %s/12 | %s");
        // One %s for the current level against a fixed 30. For example, 22 gives "Crown of Sky: Lv
        // 22/30, Awakened Regalia & Cracked Lantern".
        add("objective.ashes.crown_prep", "Crown of Sky: Lv %s/30, Awakened Regalia & Cracked Lantern");
        add("objective.ashes.citadel_orrin_debrief", "Return to Rebel Citadel & speak with Elder Orrin");
        // objective.ashes.act.<act> keys cover the prologue, four act stages, three ended_*
        // outcomes and the epilogue. An act identifier that has no matching suffix here shows its
        // raw key.
        add("objective.ashes.act.prologue", "Explore Hearth Village and speak with Ren");
        add("objective.ashes.act.act1_fire", "Clear the Ash Barriers and confront the Emberwarden");
        add("objective.ashes.act.act2_water", "Speak with Dax and reclaim the Tidecaller's Shrine");
        add("objective.ashes.act.act2_earth", "Aid Sera and shatter the Stonebreaker's hold");
        add("objective.ashes.act.act3_air", "Ascend the floating spires and defeat the Galewraith");
        add("objective.ashes.act.act4_sky", "Reach the Crown of Sky and face the final choice");
        add("objective.ashes.act.ended_lantern_relit", "The sky breathes free; the hearth lantern shines again");
        add("objective.ashes.act.ended_ash_throne", "You claimed the Crown of Sky in cinder and silence");
        add("objective.ashes.act.ended_golden_lie", "Order endures, bound behind Orrin's gilded sky");
        add("objective.ashes.act.epilogue", "Master all 5 Elements and explore the Realms");
        // One %s for mastered elements against a fixed 5. For example, 3 gives "Epilogue: Master
        // All 5 Elements (3/5) & Explore the Realms".
        add("objective.ashes.epilogue_live", "Epilogue: Master All 5 Elements (%s/5) & Explore the Realms");

        // Item Tooltips
        add("tooltip.ashes.awakened_focus.active", "Active Element: %s");
        add("tooltip.ashes.awakened_focus.cast", "Right-Click: Cast Primary [R]");
        add("tooltip.ashes.awakened_focus.cycle", "Shift + Right-Click: Cycle Element [Z]");
        // The escaped quotes are Java string escapes, so the shown text contains ordinary double
        // quotes around REN.
        add("tooltip.ashes.cracked_lantern.engraving", "Engraved on the brass base: \"REN\"");
        add("tooltip.ashes.cracked_lantern.flavor", "Its glass is fractured, yet an ember still breathes inside.");
        add("tooltip.ashes.cracked_lantern.memory", "Tethered Memory: %s");
        // The two-second hold appears as fixed text here and again in later messages. Changing the
        // actual channel time needs edits at each mention.
        add("tooltip.ashes.wayfarer_lantern.use", "Hold Right-Click (2s) to open the Waystone Menu.");
        add("tooltip.ashes.wayfarer_lantern.desc", "Travel freely between Overworld Home, Rebel Citadel & unlocked Shattered Realms.");
        add("tooltip.ashes.ash_trail.desc", "Right-click to toggle glowing ash & ember footsteps.");
        // The ON and OFF state lines are generic keys, not tied to one item, so any tooltip can
        // reuse them. The chat toggle messages further down are separate keys.
        add("tooltip.ashes.state.active", "State: ON");
        add("tooltip.ashes.state.inactive", "State: OFF");
        // One %s, the boss name. For example, a name argument of The Emberwarden gives
        // "Right-click to summon The Emberwarden."
        add("tooltip.ashes.boss_sigil", "Right-click to summon %s.");
        add("tooltip.ashes.cloud_dash.flavor", "Condensed from Windless Heights' updrafts.");
        add("tooltip.ashes.cloud_dash.use", "Right-click to launch upward with Cloud Dash.");
        // The blade tooltip suffixes cinder, tide, quake, gale and awakened are keys of their own
        // and do not follow the blade item ids. A lookup built from an item's registry path would
        // not find them.
        add("tooltip.ashes.blade.cinder", "Ignites foes & erupts with Cinderite sparks");
        add("tooltip.ashes.blade.tide", "Slows targets & restores 1.5 HP on strike");
        add("tooltip.ashes.blade.quake", "Crushes armor with tremor knockback & Weakness");
        add("tooltip.ashes.blade.gale", "Slices fast & grants an agile Wind Surge burst");
        add("tooltip.ashes.blade.awakened", "Strikes with all five sparks: Fire, Thunder & Barrier");
        // The set-bonus thresholds such as 2+ pcs are text only. They must be kept in step by hand
        // with whatever piece count the armor logic checks.
        add("tooltip.ashes.armor.cinderforged", "Ember-Forged Set (2+ pcs): Fire Resistance & Ash Resilience");
        add("tooltip.ashes.armor.tideweave", "Tide-Woven Set (2+ pcs): Water Breathing & Aqua Agility");
        add("tooltip.ashes.armor.bastion", "Bastion Set: +18% Knockback Resistance per piece");
        add("tooltip.ashes.armor.galecloth", "Galecloth Set (2+ pcs): Speed Boost & Feather-Light Stride");
        add("tooltip.ashes.armor.awakened_regalia", "Awakened Regalia (2+ pcs): Resistance, Fire Immunity & Speed");

        // Items without a shared pattern get flavor and use lines as separate keys, so one item
        // can show two tooltip lines that are ordered by the caller.
        add("tooltip.ashes.hearth_bread.flavor", "Freshly baked in Hearth Village.");
        add("tooltip.ashes.hearth_bread.use", "Right-click a hungry villager to share it.");
        add("tooltip.ashes.prologue_trigger", "Right-click to enter the Hearth Village memory.");
        add("tooltip.ashes.prologue_spark.flavor", "A small, harmless hearth spark.");
        add("tooltip.ashes.prologue_spark.use", "Right-click Unlit Lanterns to repair and light them.");
        add("tooltip.ashes.stone_armor.flavor", "Carved from Hollowstone's deepest seam.");
        add("tooltip.ashes.stone_armor.bonus", "+15% Knockback Resistance");
        add("tooltip.ashes.tide_wings.flavor", "Woven from Drowned Mercy's tide foam.");
        add("tooltip.ashes.tide_wings.use", "Equip in chest slot to glide across canyons & Floating Sanctuaries.");

        // Chat Messages
        add("message.ashes.no_elements_yet", "No element awakened yet.");
        add("message.ashes.active_element", "Active Element: %s");
        // Two arguments: the ability name, then the remaining time. For example, Flame Burst and
        // 3s give "Flame Burst cooling down (3s)".
        add("message.ashes.cooldown", "%s cooling down (%s)");
        add("message.ashes.not_enough_focus", "Not enough Focus (%s needed).");
        add("message.ashes.ash_trail.on", "Ash Trail: ON");
        add("message.ashes.ash_trail.off", "Ash Trail: OFF");
        // %% is the escape for a literal percent sign, so an argument of 50 gives "Channeling
        // Wayfarer Lantern (50%)...". A single % right after %s would instead be read as the start
        // of another placeholder.
        add("message.ashes.wayfarer_channel", "Channeling Wayfarer Lantern (%s%%)...");
        add("message.ashes.hearth_crate_pickup", "Picked up Hearth Crate.");
        add("message.ashes.water_gate_hint", "Strike this Water-Gate Switch with Water's Tide Surge [R]!");
        // Two arguments: the shrine label in brackets, then the awakened element. For example,
        // Fire and Fire give "Memory Shrine resonated [Fire] — Fire awakened!".
        add("message.ashes.shrine_awakened", "Memory Shrine resonated [%s] — %s awakened!");
        add("message.ashes.lantern.need_spark", "Use your Spark or Awakened Focus to light this lantern.");
        add("message.ashes.lantern.hearth_lit", "You repaired and lit the village lantern!");
        add("message.ashes.lantern.citadel_lit", "Citadel Beacon relit! (+2 Trust)");
        // § followed by a code character is Minecraft's legacy formatting: §e yellow, §6 gold, §a
        // green, §c red and §f white. A colour lasts until the next code, so the §f in later lines
        // turns the text after the status mark white.
        add("message.ashes.pedestal.already_awake", "§e[Seal Pedestal] The Guardian of this Sanctuary is already awakened!");
        add("message.ashes.pedestal.locked_header", "§6=== Boss Seal Locked (%s) ===");
        // Three arguments: current armor, required armor, and the count of qualifying pieces
        // against a fixed 2. For example, 8, 10, 1 give "Armor 8/10 (1/2 Iron+ pcs)".
        add("message.ashes.pedestal.armor_with_pcs", "Armor %s/%s (%s/2 Iron+ pcs)");
        add("message.ashes.pedestal.armor_simple", "Armor %s/%s");
        // These two weapon fragments start with ", " so they can be appended directly after
        // another fragment. Each colours only its mark and carries no placeholders.
        add("message.ashes.pedestal.weapon_ok", ", Weapon/Focus: §a✓");
        add("message.ashes.pedestal.weapon_needed", ", Weapon/Focus: §c✗ Stone/Iron+ Sword/Axe or Focus");
        // Four arguments: current level, required level, then two fragments. The fourth %s
        // directly follows the third, so a fragment placed there needs its own leading comma, as
        // the weapon fragments have. For example, 4, 5, "Armor 8/10" and the weapon_needed text
        // give "✗ Survival Prep: XP Lv 4/5, Armor 8/10, Weapon/Focus: ✗ …" in red and white.
        add("message.ashes.pedestal.survival_ok", "§a✓ Survival Prep: §fXP Lv %s/%s, %s%s");
        add("message.ashes.pedestal.survival_fail", "§c✗ Survival Prep: §fXP Lv %s/%s, %s%s");
        // The shrine status fragments carry no § codes, so they take whatever colour is active
        // where they are inserted.
        add("message.ashes.pedestal.shrine_ok", "✓ Shrine/Story");
        add("message.ashes.pedestal.shrine_fail", "✗ Shrine/Story");
        // Three arguments: a status fragment, then patrols cleared and the patrols required. For
        // example, ✓ Shrine/Story, 3, 5 give "✓ Island Prep: ✓ Shrine/Story | Patrols 3/5".
        add("message.ashes.pedestal.island_ok", "§a✓ Island Prep: §f%s | Patrols %s/%s");
        add("message.ashes.pedestal.island_fail", "§c✗ Island Prep: §f%s | Patrols %s/%s");
        // Two arguments: the seal name shown in brackets, then a recipe hint. A hint.* value below
        // can fill the second slot.
        add("message.ashes.pedestal.seal_ok", "§a✓ Crafted Key: §fHold [%s] — %s");
        add("message.ashes.pedestal.seal_fail", "§c✗ Crafted Key: §fHold [%s] — %s");
        // Recipe hints are fixed text listing quantities and items. They are not read from recipe
        // data, so changing a seal recipe needs a matching edit here.
        add("message.ashes.pedestal.hint.ember", "4 Cinderite Shard + 2 Charred Ash + 2 Iron Ingot + 1 Gold Ingot.");
        add("message.ashes.pedestal.hint.tide", "4 Tidepearl + 2 Sunken Prism + 2 Diamond + 1 Lapis Block.");
        add("message.ashes.pedestal.hint.quake", "4 Hollowstone Ingot + 2 Memory Shard + 2 Obsidian + 1 Iron Block.");
        add("message.ashes.pedestal.hint.tempest", "4 Zephyr Crystal + 2 Storm Feather + 2 Blaze Powder + 1 Ender Pearl.");
        add("message.ashes.pedestal.shattered", "§c[Boss Seal Shattered] §f%s has awakened!");
        // Three arguments: an area or patrol name, the count cleared and the total. For example,
        // Cinder Reach, 8, 8 give "Cinder Reach patrols cleared (8/8)! …".
        add("message.ashes.patrol_cleared", "§a%s patrols cleared (%s/%s)! Muzzled presence thinned—Boss Seal ready.");
        add("message.ashes.patrol_defeated", "Patrol Defeated (%s/%s)");
        // The dummy hit counts 1/2 and 2/2 are fixed text in two separate keys, so a different
        // number of required hits would need new keys or new values.
        add("message.ashes.dummy_hit_1", "Training Dummy hit (1/2) — strike once more!");
        add("message.ashes.dummy_hit_2", "Training Dummy hit (2/2) — Fire training complete!");
        add("message.ashes.respawn_isle", "Returned to %s.");
        add("message.ashes.isle_checkpoint", "Returned to %s Checkpoint");
        // One %s for the place the player returns to. The respawn_isle and isle_checkpoint keys
        // just above word the same event differently.
        add("message.ashes.updraft_net", "Caught by the updraft net and returned to %s.");
        add("message.ashes.prologue_pacifism", "There is no need to fight in Hearth Village.");
        // The speaker tag [Orrin] is typed into the value itself, unlike boss lines, which receive
        // the speaker through boss.ashes.broadcast.
        add("message.ashes.orrin_follow_stairs", "[Orrin] Ren. Come with me. I want to show you something beneath the square.");
        // One %s for the granted effect. The duration "(10m)" is fixed text and does not follow
        // the real effect length.
        add("message.ashes.altar_blessing", "Elemental Resonance grants %s (10m)!");
        // The s right after %s is a literal unit. An argument of 12 gives "wait 12s before
        // channeling again".
        add("message.ashes.altar_cooldown", "Altar resonating — wait %ss before channeling again.");
        // The scout hints are numbered from 0 with no gaps, so a hint can be chosen by index.
        // Index 3 or above has no entry and would show the raw key.
        add("message.ashes.rebel_scout.hint.0", "[Rebel Scout] Keep your lantern lit—Orrin's Citadel lies high above the Overworld clouds.");
        add("message.ashes.rebel_scout.hint.1", "[Rebel Scout] We spotted Muzzled watchtowers across the ridges. Clear them to weaken their patrol strength.");
        add("message.ashes.rebel_scout.hint.2", "[Rebel Scout] Miners whisper of sunken amethyst vaults deep beneath Y=42 holding Cinderite and Hollowstone.");
        add("message.ashes.furnace_ignited", "Ignited with Flame Burst!");
        add("message.ashes.smelted_drop", "Smelted %s!");
        add("message.ashes.fire_training_complete", "Fire training complete! Speak with Sera at the Rebel Safehouse.");
        add("message.ashes.defeat_ambush", "Defeat the Muzzled Scout patrol!");

        // A closing message stands alone here; its key does not depend on which ending was
        // reached.
        add("message.ashes.thank_you", "Thank you for playing Ashes of the Trusting!");

        // Two messages report an unavailable dimension. Only target_dim_missing takes the
        // dimension id as its %s argument.
        add("message.ashes.dimension_not_loaded", "Shattered Realms dimension is not loaded.");
        add("message.ashes.overworld_return", "Returned to Overworld Home. Hold Wayfarer Lantern (2s) anytime to return to the Shattered Realms!");
        add("message.ashes.perimeter_mist", "The valley mist grows too thick to travel further.");
        add("message.ashes.target_dim_missing", "Target dimension %s could not be loaded.");
        // One %s for the current level. The other requirements are written out in the text and are
        // not substituted.
        add("message.ashes.crown_locked", "§c[Crown of Sky Locked] Requires Level 30+ (Current: %s), all 4 Elemental Masteries, and Ren's Cracked Lantern in your inventory!");
        add("message.ashes.arrived", "Arrived at %s.");
        add("message.ashes.boss_rush_summoned", "Boss Rush rematch summoned!");
        // Each reward message is keyed by the defeated boss and names what unlocks as plain text.
        // If the unlock order changes, these values must be rewritten to match.
        add("message.ashes.reward.emberwarden", "Water element & Ash Trail cosmetic unlocked! Drowned Mercy is now open.");
        add("message.ashes.reward.tidecaller", "Earth element & Tide Wings unlocked! Hollowstone is now open on the Waystone.");
        add("message.ashes.reward.stonebreaker", "Air element & Stone Armor unlocked! Windless Heights is now open on the Waystone.");
        add("message.ashes.reward.galewraith", "Cloud Dash Charm acquired! Crown of Sky is now open.");
        // A single fixed message with no arguments, so it reads the same whatever Mastery Art was
        // interrupted.
        add("message.ashes.orrin_mastery_sealed", "Storm-Seal disrupts your Mastery Art!");

        // Lore
        add("lore.ashes.crystal.0", "Memory Shard: \"The vessel won't survive all five infusions.\" — \"He only needs to hold until the wall breaks.\"");
        add("lore.ashes.crystal.1", "Memory Shard: \"Dax, guard the lower stairs. Keep the boy from hearing the war council.\"");
        add("lore.ashes.crystal.2", "Memory Shard: \"The Ashbound were promised their families' release if they captured the five sparks.\"");

        // Dialogue System
        add("dialogue.ashes.continue", "Continue");
        add("dialogue.ashes.skip_hint", "[Left-click to continue]");

        // Waystone & Screens
        add("waystone.ashes.title", "Lantern Waystone");
        // The long and short Overworld labels are separate keys, so the menu can use whichever
        // fits its space.
        add("waystone.ashes.overworld", "Return to Overworld (Home / Spawn)");
        add("waystone.ashes.overworld_short", "Overworld Home");
        add("waystone.ashes.travel", "Travel: %s");
        // The value keeps two spaces between the destination name and [LOCKED]. For example,
        // Hollowstone gives "Hollowstone  [LOCKED]".
        add("waystone.ashes.locked_entry", "%s  [LOCKED]");
        add("waystone.ashes.unlocked_hint", "Click to travel to %s");
        // Two arguments: unlocked count, then total. For example, 3 and 6 give "Realms Unlocked: 3
        // / 6".
        add("waystone.ashes.header_count", "Realms Unlocked: %s / %s");
        // Each lock.* key explains one destination's requirement in fixed words, with sky split
        // into boss and debrief stages.
        add("waystone.ashes.lock.citadel", "Locked — Complete the Hearth Village Prologue");
        add("waystone.ashes.lock.fire", "Locked — Begin Act I on Cinder Reach");
        add("waystone.ashes.lock.water", "Locked — Defeat Emberwarden on Cinder Reach");
        add("waystone.ashes.lock.earth", "Locked — Defeat Tidecaller on Drowned Mercy");
        add("waystone.ashes.lock.air", "Locked — Defeat Stonebreaker in Hollowstone");
        add("waystone.ashes.lock.sky_boss", "Locked — Defeat Galewraith on Windless Heights");
        add("waystone.ashes.lock.sky_debrief", "Locked — Speak with Elder Orrin at Rebel Citadel after Air victory");
        add("waystone.ashes.next_destinations", "Next Destinations (%s/%s)");
        add("waystone.ashes.close", "Close Waystone");
        add("waystone.ashes.boss_rush", "Rematch Bosses (Boss Rush)");
        // Four arguments in order: unlocked count, total, page number and page count. For example,
        // 3, 6, 1, 2 give "(3/6) — Page 1 of 2.".
        add("waystone.ashes.desc", "The Lantern Waystone hums with tethered light. Return to the Overworld anytime, or visit unlocked Shattered Realms & Sky Isles (%s/%s) — Page %s of %s.");

        add("boss_rush.ashes.title", "Echoes of the Muzzled");
        // Two arguments for the current page and page count. For example, 1 and 2 give "(Page
        // 1/2)".
        add("boss_rush.ashes.desc", "Boss Rush Mode — Summon any defeated elemental boss at your current arena (Page %s/%s).");
        // Each rematch label names its boss and element in one value. Combine one with
        // boss_rush.ashes.rematch to get, for example, "Rematch: Emberwarden (Fire)".
        add("boss_rush.ashes.emberwarden", "Emberwarden (Fire)");
        add("boss_rush.ashes.tidecaller", "Tidecaller (Water)");
        add("boss_rush.ashes.stonebreaker", "Stonebreaker (Earth)");
        add("boss_rush.ashes.galewraith", "Galewraith (Air)");
        add("boss_rush.ashes.cinder", "Cinder, King of Ash (Sky)");
        add("boss_rush.ashes.rematch", "Rematch: %s");
        add("boss_rush.ashes.more", "More Bosses (%s/%s)");

        // Boss HUD
        add("boss.ashes.broadcast", "[%s] %s");
        add("boss.ashes.abyss_defeat", "§e%s was claimed by the Abyss!");
        // Speaker names here are shorter than the entity names. The entity names start with "The",
        // while these do not, so broadcasts read "[Tidecaller]" rather than "[The Tidecaller]".
        add("boss.ashes.speaker.emberwarden", "Emberwarden");
        add("boss.ashes.speaker.tidecaller", "Tidecaller");
        add("boss.ashes.speaker.stonebreaker", "Stonebreaker");
        add("boss.ashes.speaker.galewraith", "Galewraith");
        add("boss.ashes.speaker.cinder", "Cinder");
        add("boss.ashes.speaker.orrin", "Orrin");
        // Boss lines use boss.ashes.<boss>.<stage>. engage, phase2 and phase3 exist for the four
        // guardians and cinder, while orrin has engage, phase2 and ren_fallen_taunt but no phase3.
        // A phase3 key built for orrin has no value.
        add("boss.ashes.emberwarden.engage", "Stay back, rebel. Fire remembers every betrayal.");
        add("boss.ashes.emberwarden.phase2", "Ash pillars, rise! Burn them down if you dare!");
        add("boss.ashes.emberwarden.phase3", "You carry Cinder's spark... then take ALL of it!");
        // qte_timeout exists only for the emberwarden and shield_break only for the galewraith, so
        // these stages cannot be built generically for every boss.
        add("boss.ashes.emberwarden.qte_timeout", "Enough... finish this!");
        add("boss.ashes.tidecaller.engage", "Do you hear them, Awakened? The drowned? Every one of them begged the rebels for mercy.");
        add("boss.ashes.tidecaller.phase2", "Rise, sunken tide! Take the high ground or drown with the rest!");
        add("boss.ashes.tidecaller.phase3", "The current pulls everything down in the end!");
        add("boss.ashes.stonebreaker.engage", "Hollowstone crushes everything built on lies! Raise your walls if you can!");
        add("boss.ashes.stonebreaker.phase2", "Feel the quarry split beneath your boots!");
        add("boss.ashes.stonebreaker.phase3", "My armor cracks—let the Memory Crystals guard what remains!");
        add("boss.ashes.galewraith.engage", "No blade pierces the upper wind! Only Air's Gale Cutter can shatter my barrier!");
        add("boss.ashes.galewraith.phase2", "Let the cyclones tear you from the spires!");
        add("boss.ashes.galewraith.phase3", "You cannot catch the sky itself!");
        add("boss.ashes.galewraith.shield_break", "My Wind Shield—shattered!");
        add("boss.ashes.cinder.engage", "Then let the sky burn clean—element against element!");
        add("boss.ashes.cinder.phase2", "Earth and Air—tear this throne room apart!");
        add("boss.ashes.cinder.phase3", "All five elements—Sky, answer me!");
        add("boss.ashes.orrin.engage", "Witness the Ancient Hearth-Storm! History remembers those who kept order—Lantern Guards, seize them!");
        add("boss.ashes.orrin.phase2", "Stand behind the Sovereign Light! Do not let the ash reach the throne!");
        add("boss.ashes.orrin.ren_fallen_taunt", "Even together, you could not save him.");
        // The title keeps §6 for gold while the subtitle has no code, so the subtitle uses the
        // default colour of wherever it is shown.
        add("message.ashes.ren_fallen_title", "§6LAST EMBER OF HEARTH");
        add("message.ashes.ren_fallen_subtitle", "Ren falls beside you... his final ember surges into your veins.");

        // Cutscenes
        add("cutscene.ashes.prologue.title", "HEARTH VILLAGE MEMORY");
        add("cutscene.ashes.prologue.subtitle", "Flashback Memory — Playing as Ren (Age 16)");
        add("cutscene.ashes.prologue.line", "There was a boy once who believed everyone was good.");
        add("cutscene.ashes.hearth.subtitle", "Flashback: Hearth Village (Playing as Ren, Age 16)");
        add("cutscene.ashes.hearth.line", "There was a boy once who believed everyone was good. He believed it the way other people believe in morning.");
        add("cutscene.ashes.prologue_rewind", "Memory fractures... That isn't how Ren's story ended.");
        add("cutscene.ashes.night.title", "NIGHT OF HEARTH");
        add("cutscene.ashes.night.subtitle", "It didn't matter. It never mattered.");
        add("cutscene.ashes.night.line", "Black banners crest the ridge as thunder splits the sky...");
        add("cutscene.ashes.act1.title", "ASHES OF THE TRUSTING");
        add("cutscene.ashes.act1.subtitle", "Act I: Cinder Reach");
        add("cutscene.ashes.act1.line", "The first ember refuses to go out.");
        add("cutscene.ashes.years_later.title", "YEARS LATER...");
        add("cutscene.ashes.years_later.subtitle", "Act I — A Stranger Awakes");
        add("cutscene.ashes.years_later.line", "Years later... You awaken as someone else. A stranger carrying all five sparks.");
        add("cutscene.ashes.act1_enter.title", "ASHES OF THE TRUSTING");
        add("cutscene.ashes.act1_enter.line", "Years later, only embers remember your name.");
        add("cutscene.ashes.ambush.title", "AMBUSH!");
        add("cutscene.ashes.ambush.subtitle", "Muzzled Scouts");
        add("cutscene.ashes.ambush.line", "Sera: Watch out! Muzzled scouts found the safehouse!");
        add("cutscene.ashes.betrayal.title", "NIGHT OF THE BETRAYAL");
        add("cutscene.ashes.betrayal.subtitle", "Memory Recovered");
        // The figure 50,000 and its comma are fixed text; this value takes no argument.
        add("cutscene.ashes.betrayal.line", "50,000 gold. One boy. One burning village.");
        add("cutscene.ashes.ending_a.title", "ENDING A: THE LANTERN RELIT");
        add("cutscene.ashes.ending_a.subtitle", "Mercy Outlives the Ash");
        add("cutscene.ashes.ending_a.line", "Golden light replaces the falling ash across the Crown of Sky.");
        add("cutscene.ashes.ending_b.title", "ENDING B: THE ASH THRONE");
        add("cutscene.ashes.ending_b.subtitle", "A World Without Lies");
        add("cutscene.ashes.ending_b.line", "Only embers remain where warmth once lived.");
        add("cutscene.ashes.ending_c.title", "ENDING C: THE GOLDEN LIE");
        add("cutscene.ashes.ending_c.subtitle", "Order Preserved");
        add("cutscene.ashes.ending_c.line", "A golden statue shines above an unforgotten truth.");
        add("cutscene.ashes.post_credits.title", "SEASON 2: SHADOW OF THE SIXTH SKY");
        // The escaped quotes give the subtitle visible quotation marks. The same sentence appears
        // again under hearth_memory.line and in a prologue dialogue option, each as a separate
        // copy.
        add("cutscene.ashes.post_credits.subtitle", "\"Somebody will help me when I need it. They always do.\"");
        add("cutscene.ashes.post_credits.line", "A dark winged shadow crosses the sun above a drifting lantern...");
        add("cutscene.ashes.hearth_memory.title", "HEARTH MEMORY");
        add("cutscene.ashes.hearth_memory.subtitle", "Bread, Laughter, and Warm Lanterns");
        add("cutscene.ashes.hearth_memory.line", "\"Somebody will help me when I need it. They always do.\"");
        add("cutscene.ashes.emberwarden_qte.title", "ABSORB THE FLAME");
        add("cutscene.ashes.emberwarden_qte.subtitle", "Quick-Time Event");
        // Two arguments: presses so far and presses needed. For example, 3 and 10 give "(3/10)".
        // The progress key after it has the same shape.
        add("cutscene.ashes.emberwarden_qte.prompt", "Press [R] rapidly near the Emberwarden to absorb its flame! (%s/%s)");
        add("cutscene.ashes.emberwarden_qte.progress", "Keep pressing [R]! Absorbing Emberwarden's flame (%s/%s)");
        add("cutscene.ashes.shrine_fire.title", "MEMORY SHRINE: FIRE");
        add("cutscene.ashes.shrine_fire.line", "Vargo throws chained Ren onto burning stone... yet the fire refuses to burn him.");
        add("cutscene.ashes.shrine_water.title", "MEMORY SHRINE: WATER");
        add("cutscene.ashes.shrine_water.line", "Chained beneath the waterline... Dax brings water, then walks away.");
        add("cutscene.ashes.shrine_earth.title", "MEMORY SHRINE: EARTH");
        add("cutscene.ashes.shrine_earth.line", "Orrin stands in Vargo's war room while young Ren listens behind a pillar...");
        // A fallback line under the cutscene prefix with no arguments. Any cutscene lacking its
        // own .line can use it.
        add("cutscene.ashes.command_default_line", "Memory echoes across the ash-lit sky.");

        // Commands
        add("command.ashes.act_set", "Set campaign act to %s and unlocked prerequisite elements.");
        add("command.ashes.unlock_all", "Unlocked all 5 elements, all cosmetics, and all Waystone destinations.");
        add("command.ashes.unknown_element", "Unknown element: %s");
        add("command.ashes.unlock_element", "Unlocked and selected %s.");
        add("command.ashes.focus_set", "Focus set to %s.");
        add("command.ashes.unknown_dialogue", "Unknown dialogue node: %s");
        add("command.ashes.unknown_isle", "Unknown Shattered Realm: %s");
        add("command.ashes.teleported_isle", "Teleported to %s.");
        add("command.ashes.teleported_hearth_cave", "Teleported to Hearth Cave Entrance (%s).");
        add("command.ashes.trust_now", "Trust Score is now %s.");
        add("command.ashes.trust_set", "Trust Score set to %s.");
        add("command.ashes.starter_kit", "Granted Awakened Focus and Cracked Lantern.");
        // The equipment list and "+35 XP levels" are fixed text; the command's real grant is not
        // read into this message.
        add("command.ashes.gear_qa", "Equipped Awakened Regalia, +35 XP levels, Awakened Blade, Lanterns & all 4 Boss Seals.");
        add("command.ashes.waystones_unlocked", "All Realm Waystones unlocked.");
        // Six arguments in order: act, trust, active element, elements, choices and objectives.
        // Passing fewer than six leaves placeholders without a value.
        add("command.ashes.status", "Act=%s | Trust=%s | Active=%s | Elements=%s | Choices=%s | Objectives=%s");
        // Three arguments: the place name, then two positions. The same rebuild family has
        // rebuilt_isle with one argument and rebuilt_all with a count.
        add("command.ashes.rebuilt_hearth", "Rebuilt %s (Cave Archway at %s, Chamber at %s).");
        add("command.ashes.rebuilt_isle", "Rebuilt %s.");
        add("command.ashes.rebuilt_all", "Cleared and rebuilt all %s Shattered Realms & Floating Sky Isles cleanly.");
        add("command.ashes.unknown_boss", "Unknown boss: %s");
        add("command.ashes.summoned_boss", "Summoned %s.");
        add("command.ashes.reset_campaign", "Reset player campaign state to PROLOGUE.");

        // Death Messages
        add("death.attack.ashes.cinder_burn", "%1$s was reduced to cinders by %2$s");
        add("death.attack.ashes.cinder_burn.player", "%1$s was reduced to cinders by %2$s");
        add("death.attack.ashes.tidal_crush", "%1$s was dragged beneath the tide by %2$s");
        add("death.attack.ashes.tidal_crush.player", "%1$s was dragged beneath the tide by %2$s");
        add("death.attack.ashes.seismic_shatter", "%1$s was crushed under Hollowstone by %2$s");
        add("death.attack.ashes.seismic_shatter.player", "%1$s was crushed under Hollowstone by %2$s");
        add("death.attack.ashes.gale_rend", "%1$s was torn apart by the gale of %2$s");
        add("death.attack.ashes.gale_rend.player", "%1$s was torn apart by the gale of %2$s");
        add("death.attack.ashes.sovereign_thunder", "%1$s was smited by Sovereign Thunder from %2$s");
        add("death.attack.ashes.sovereign_thunder.player", "%1$s was smited by Sovereign Thunder from %2$s");
        // The base ashbound_strike text uses only %1$s. The second argument, if passed, is not
        // shown, while the .player variant includes it.
        add("death.attack.ashes.ashbound_strike", "%1$s fell to the Muzzled");
        add("death.attack.ashes.ashbound_strike.player", "%1$s fell to the Muzzled while fighting %2$s");

        // Subtitles
        add("subtitles.ashes.cast_fire", "Fire spark erupts");
        add("subtitles.ashes.cast_water", "Tidal current surges");
        add("subtitles.ashes.cast_earth", "Hollowstone rumbles");
        add("subtitles.ashes.cast_air", "Wind gale slashes");
        add("subtitles.ashes.cast_sky", "Sovereign thunder cracks");
        add("subtitles.ashes.shrine_activate", "Memory Shrine resonates");
        add("subtitles.ashes.seal_shatter", "Boss Seal shatters");
        add("subtitles.ashes.dialogue_advance", "Dialogue advances");
        add("subtitles.ashes.boss_phase_roar", "Elemental Boss roars");
        add("subtitles.ashes.boss_telegraph", "Boss gathers elemental power");

        // Dialogue Speakers
        add("dialogue.ashes.speaker.narrator", "Narrator");
        add("dialogue.ashes.speaker.ren", "Ren");
        add("dialogue.ashes.speaker.ren_cinder", "Ren (Cinder)");
        add("dialogue.ashes.speaker.cinder", "Cinder");
        add("dialogue.ashes.speaker.orrin", "Orrin");
        add("dialogue.ashes.speaker.dax", "Dax");
        add("dialogue.ashes.speaker.sera", "Sera");
        add("dialogue.ashes.speaker.vargo", "Vargo Dusk");
        add("dialogue.ashes.speaker.alden", "Alden (Miller)");
        add("dialogue.ashes.speaker.mira", "Mira");
        add("dialogue.ashes.speaker.rowan", "Elder Rowan");
        add("dialogue.ashes.speaker.corin", "Scout Corin");
        add("dialogue.ashes.speaker.bram", "Lamplighter Bram");
        add("dialogue.ashes.speaker.elin", "Refugee Elin");
        add("dialogue.ashes.speaker.tarek", "Forge Master Tarek");
        add("dialogue.ashes.speaker.emberwarden", "The Emberwarden");
        add("dialogue.ashes.speaker.tidecaller", "The Tidecaller");

        // Prologue Dialogue
        add("dialogue.ashes.prologue_intro.text", "Before the sky shattered into drifting ash, you are sixteen-year-old Ren living in quiet Hearth Village.");
        add("dialogue.ashes.prologue_intro.opt.0", "Look toward the lantern square (Ren)");
        add("dialogue.ashes.ren_lantern_test.text", "You're finally awake. Orrin's patrol is already sweeping the ridge—keep your voice low. Did you still want to try awakening the Focus?");
        add("dialogue.ashes.ren_lantern_test.opt.0", "I trust you, Ren. Teach me the spark.");
        add("dialogue.ashes.ren_lantern_test.opt.1", "Tell Dax what Orrin is hiding first.");
        add("dialogue.ashes.ren_lantern_test.opt.2", "Step back and observe the sky in silence.");
        // The bracketed keys [R], [V], [G] and [Z] are fixed text. They will not follow a player's
        // rebinding of the matching key mappings.
        add("dialogue.ashes.ren_fire_gift.text", "Hold the Awakened Focus steady. Press [R] for Flame Burst, [V] for Ember Step, and [G] for Inferno Ring—and [Z] to shift elements once you earn more.");
        add("dialogue.ashes.ren_fire_gift.opt.0", "Step through the Lantern Waystone to Cinder Reach");
        add("dialogue.ashes.dax_warning_test.text", "If Orrin really sealed the upper shrines, then the rebellion needs more than steel. Take my word—Sera and I will hold the Citadel gate.");
        add("dialogue.ashes.dax_warning_test.opt.0", "Return to Ren");
        add("dialogue.ashes.sera_observe_test.text", "Careful eyes keep people alive longer than loud vows. Whenever you are ready, the shrines are still listening.");
        add("dialogue.ashes.sera_observe_test.opt.0", "Speak with Ren again");

        // Hearth Village Posts
        add("dialogue.ashes.hearth_alden_prompt.text", "Morning, Ren! Could you carry a Hearth Crate of grain over to me? There are stacks right by the square—just hold one and hand it here.");
        add("dialogue.ashes.hearth_alden_prompt.opt.0", "I'll grab a crate right away. (Ren)");
        add("dialogue.ashes.hearth_crate_done.text", "Thank you, Ren! You're always the first one lending a hand before the sun's even up.");
        add("dialogue.ashes.hearth_crate_done.opt.0", "Glad to help! (Ren)");
        add("dialogue.ashes.hearth_mira_prompt.text", "My little brother didn't get breakfast yet... Do you have any Hearth Bread to spare, Ren?");
        add("dialogue.ashes.hearth_mira_prompt.opt.0", "Let me get my bread loaf. (Ren)");
        add("dialogue.ashes.hearth_bread_mira.text", "Ren, you gave me your last loaf yesterday. You'll starve!");
        // The "(Ren)" suffix on options is part of the option text, not a speaker marker read by
        // any code.
        add("dialogue.ashes.hearth_bread_mira.opt.0", "Somebody will help me when I need it. They always do. (Ren)");
        add("dialogue.ashes.hearth_mira_after.text", "Bless you, Ren. Nobody in Hearth has a heart like yours.");
        add("dialogue.ashes.hearth_mira_after.opt.0", "Take care, Mira. (Ren)");
        add("dialogue.ashes.hearth_elder_talk.text", "Good morning, Ren. Help Alden with the crate, share bread with Mira, and light the Unlit Lantern in the square with your Spark. Orrin and Dax are waiting.");
        add("dialogue.ashes.hearth_elder_talk.opt.0", "I'll see to the village first. (Ren)");
        add("dialogue.ashes.hearth_orrin_greet.text", "Steady your Focus, Ren. Five sparks in one chest will tear you apart if you do not anchor them. Watch my Hearth-Light and match its rhythm, my student.");
        add("dialogue.ashes.hearth_orrin_greet.opt.0", "I'll follow your lead, Master Orrin. (Ren)");
        add("dialogue.ashes.hearth_dax_greet.text", "Don't let Orrin fry your brain with those drills, Ren. We grew up sparring by that lantern post. You still owe me a rematch—and best friends watch each other's backs.");
        add("dialogue.ashes.hearth_dax_greet.opt.0", "I never duck a spar, Dax. I'll watch your back. (Ren)");
        
        // The two options of this node have identical text but remain distinct keys, .opt.0 and
        // .opt.1.
        add("dialogue.ashes.hearth_chores_done_dax.text", "Ren. Come with me. I want to show you something down the stone stairs beneath the square.");
        add("dialogue.ashes.hearth_chores_done_dax.opt.0", "Follow Orrin down the stone stairs");
        add("dialogue.ashes.hearth_chores_done_dax.opt.1", "Follow Orrin down the stone stairs");

        add("dialogue.ashes.hearth_cave_orrin.text", "Look at the shrine walls, Ren. You don't merely carry Fire—you hold all five elemental sparks inside you. Listen closely: Tell no one else. Not even Dax.");
        add("dialogue.ashes.hearth_cave_orrin.opt.0", "I swear it, Orrin. What happens now? (Ren)");
        add("dialogue.ashes.hearth_dax_secret.text", "Orrin looked pale just now, Ren. We've bled together for this village—whatever he showed you at that shrine, you can tell me.");
        add("dialogue.ashes.hearth_dax_secret.opt.0", "Tell Dax everything about the five sparks. (Ren)");
        add("dialogue.ashes.hearth_dax_secret.opt.1", "Keep the secret. Tell Dax it was nothing. (Ren)");
        add("dialogue.ashes.hearth_dax_secret_after.text", "It didn't matter. It never mattered.");
        add("dialogue.ashes.hearth_dax_secret_after.opt.0", "Step back toward the cave stairs... (Ren)");

        // Night of Hearth, Cinder Reach & Citadel Dialogue
        add("dialogue.ashes.vargo_cinder_altar_memory.text", "[coldly] The boy has five elements. Burn him until he gives them to me.");
        add("dialogue.ashes.vargo_cinder_altar_memory.opt.0", "...");
        add("dialogue.ashes.night_vargo_arrival.text", "[voice booming above the black banners] People of Hearth! I am Vargo Dusk, and this is war. Hand over the five-spark boy—or my Ashbound Raiders will leave nothing standing but smoke!");
        add("dialogue.ashes.night_vargo_arrival.opt.0", "Stand beside Orrin...");
        add("dialogue.ashes.night_orrin_betrayal.text", "[coldly, stepping aside and gesturing to Vargo's raiders] Lower your weapons, all of you. Take the boy, Vargo—he is yours. Just leave Hearth standing.");
        add("dialogue.ashes.night_orrin_betrayal.opt.0", "Orrin...?! Turn to Dax...");
        add("dialogue.ashes.night_dax_apology.text", "[dropping his sword and backing away behind Orrin] Don't look at me like that, Ren... Orrin said we'll all die if we fight them! Let them take you—I'm sorry! I'm sorry!");
        add("dialogue.ashes.night_dax_apology.opt.0", "Watch Vargo's men close in as Hearth burns...");
        // Long values are allowed: the provider stores any length. Line wrapping is up to the
        // screen that renders the text.
        add("dialogue.ashes.sera_cinder_wakeup.text", "Easy—stay down a second. [quietly] I was sent to Cinder Reach to investigate where the missing rebels went, and to learn more about Cinder's elemental bosses. Out in the ash I found a wrecked rebel supply ship—and pulled you, amnesia and all, from the wreckage. [voice shaking] And then I saw glowing elemental glyphs drifting off you... you're the Awakened. Try [R] Flame Burst on those two Training Dummies outside, and melt the Ash Barrier.");
        add("dialogue.ashes.sera_cinder_wakeup.opt.0", "I'm ready. Let's test Fire.");
        add("dialogue.ashes.sera_ambush_active.text", "Good control on that flame! Wait—Muzzled scouts are closing in outside the southern yard. Clear them with [R] Flame Burst, [V] Ember Step, and [G] Inferno Ring!");
        add("dialogue.ashes.sera_ambush_active.opt.0", "On it!");
        add("dialogue.ashes.sera_cinder_to_citadel.text", "Clean work—the scouts are down! Orrin and Dax are assembling the rebellion at the Rebel Citadel. Let's head there right now.");
        add("dialogue.ashes.sera_cinder_to_citadel.opt.0", "Travel to the Rebel Citadel");
        add("dialogue.ashes.sera_cinder_to_citadel.opt.1", "Stay here a moment longer.");

        // Citadel nodes are keyed by speaker and stage, for example mission1, idle and post_fire.
        // A missing stage key shows raw text rather than falling back to another stage.
        add("dialogue.ashes.citadel_orrin_mission1.text", "You carry the spark, child, but you are far too fragile for a Muzzled General. Go down to the Overworld. Mine, forge armor, grow stronger—and use the Wayfarer Lantern to return to Cinder Reach only when you are ready.");
        add("dialogue.ashes.citadel_orrin_mission1.opt.0", "Speak with Dax before descending");
        add("dialogue.ashes.citadel_dax_mission1.text", "Orrin's right for once, kid—don't rush a Muzzled General in rags. Take this Wayfarer Lantern, build a base down in the Overworld, mine iron & gold, hit Level 5+, and gear up first.");
        add("dialogue.ashes.citadel_dax_mission1.opt.0", "Descend to Overworld Survival (Receive Wayfarer Lantern)");
        add("dialogue.ashes.citadel_dax_mission1.opt.1", "Stay at Rebel Citadel (Receive Wayfarer Lantern)");
        add("dialogue.ashes.citadel_orrin_idle.text", "Prepare in the Overworld first—forge armor, reach Level 5, craft the Ember Seal, and use your Wayfarer Lantern whenever you are ready to march on Cinder Reach.");
        add("dialogue.ashes.citadel_orrin_idle.opt.0", "Understood.");
        add("dialogue.ashes.citadel_orrin_idle.opt.1", "Return to Overworld Home");
        add("dialogue.ashes.citadel_orrin_post_fire.text", "Emberwarden has fallen, and Water answers your Focus now. Gear up in the Overworld, then march on Drowned Mercy via your Wayfarer Lantern.");
        add("dialogue.ashes.citadel_orrin_post_fire.opt.0", "I will reclaim Drowned Mercy.");
        add("dialogue.ashes.citadel_orrin_post_water.text", "Tidecaller's whispers of sunken fleets are Muzzled lies meant to turn you against us. Descend into Hollowstone and shatter Stonebreaker's hold.");
        add("dialogue.ashes.citadel_orrin_post_water.opt.0", "I'll head to Hollowstone next.");
        add("dialogue.ashes.citadel_orrin_post_earth.text", "You carry the weight of the Earth shrine on your brow... Leave buried shadows behind. Ascend Windless Heights and bring down Galewraith.");
        add("dialogue.ashes.citadel_orrin_post_earth.opt.0", "Windless Heights awaits.");
        add("dialogue.ashes.citadel_orrin_post_air.text", "So Galewraith has fallen, and Air joined your Focus. I see Sera already placed that ledger in your hands...");
        // The two options offer different wording for the same confrontation. Each option key
        // stands alone, with no shared text.
        add("dialogue.ashes.citadel_orrin_post_air.opt.0", "You sold young Ren to Vargo Dusk for 50,000 gold.");
        add("dialogue.ashes.citadel_orrin_post_air.opt.1", "Tell me why Hearth Village had to burn, Orrin.");
        add("dialogue.ashes.citadel_orrin_post_air_truth.text", "I raised Ren and taught him to hold his power. Then I sold my own student to Vargo Dusk for gold, and Hearth paid for my choice. The Crown of Sky is open now; the truth waits there.");
        add("dialogue.ashes.citadel_orrin_post_air_truth.opt.0", "Crown of Sky is unlocked. We finish this at the throne.");
        add("dialogue.ashes.citadel_dax_confession.text", "Ren was my best friend. I sold him out, then brought water to his cell because I couldn't bear hearing him suffer. I stood outside that door and did nothing. Orrin taught him how to hold his power; I was supposed to help him keep it.");
        add("dialogue.ashes.citadel_dax_confession.opt.0", "Then help us free the people Cinder took.");
        add("dialogue.ashes.muzzled_healing_question.text", "Sera looks toward the silent figures below the Crown. Ren remembers the villagers from Hearth and the Isles.");
        add("dialogue.ashes.muzzled_healing_question.opt.0", "Wait—if they're still villagers under Cinder's spell, can't we heal them and bring them back?");
        add("dialogue.ashes.muzzled_healing_answer.text", "I wish we could. We tried—even Orrin's Hearth-Light couldn't reach them. When Cinder sealed their mouths, he burned their voices and souls away. There's nobody left inside to save; only the bodies remain.");
        add("dialogue.ashes.muzzled_healing_answer.opt.0", "I understand. I'll remember who they were.");
        add("dialogue.ashes.prison_ren_cell.text", "Scratched into the wall: REN — 37 DAYS. An empty water bowl sits beneath it. Dax brought water to this cell, but never opened the door. This is where Ren's five sparks fractured into Cinder.");
        add("dialogue.ashes.prison_ren_cell.opt.0", "Leave the bowl where it is.");
        add("dialogue.ashes.citadel_orrin_act4_ready.text", "Crown of Sky stands open through your Wayfarer Lantern. Forged Awakened Regalia and my Ancient Hearth-Storm await the reckoning.");
        add("dialogue.ashes.citadel_orrin_act4_ready.opt.0", "I am heading for Crown of Sky.");
        add("dialogue.ashes.citadel_orrin_epilogue.text", "All five sparks have settled across the heavens. Explore the realms, master every resonance, and remember what the lantern cost.");
        add("dialogue.ashes.citadel_orrin_epilogue.opt.0", "Until next time, Elder.");
        add("dialogue.ashes.sera_citadel_guide.text", "This is the Rebel Citadel. Use the central Lantern Waystone to travel between unlocked realms, or talk to Corin, Bram, and Elin on the east wing to lend a hand.");
        add("dialogue.ashes.sera_citadel_guide.opt.0", "Thanks, Sera.");

        // Branching Villager Dialogues
        add("dialogue.ashes.citadel_scout_ask.text", "Ugh... took a cinder lance to the shoulder escaping Reach. Have any Hearth Bread or an Awakened Focus to help steady me?");
        add("dialogue.ashes.citadel_scout_ask.opt.0", "I'll come back with Focus or Hearth Bread.");
        add("dialogue.ashes.citadel_scout_helped.text", "That warmth eased the burn right away... Thank you, Ren. The rebellion remembers who cares for its people.");
        add("dialogue.ashes.citadel_scout_helped.opt.0", "Rest up, Corin.");
        add("dialogue.ashes.citadel_lantern_ask.text", "The east rampart beacon went dark when the gale hit. Could you light the Unlit Lantern behind me with your Fire spark?");
        add("dialogue.ashes.citadel_lantern_ask.opt.0", "I'll light the Citadel beacon right away.");
        add("dialogue.ashes.citadel_lantern_done.text", "Look at that flame! Everyone in the sky can see the Citadel still stands.");
        add("dialogue.ashes.citadel_lantern_done.opt.0", "Glad to keep the light burning.");
        add("dialogue.ashes.citadel_refugee_ask.text", "Our family lost our provisions on the flight up here. There are spare Hearth Crates stacked by the south wall—could you bring me one?");
        add("dialogue.ashes.citadel_refugee_ask.opt.0", "I'll fetch a Hearth Crate for you.");
        add("dialogue.ashes.citadel_refugee_helped.text", "Oh, thank you! This food and wool will keep my children warm tonight.");
        add("dialogue.ashes.citadel_refugee_helped.opt.0", "Stay safe, Elin.");
        add("dialogue.ashes.citadel_forge_master.text", "Welcome to the Citadel Forge! Each Shattered Realm hides Elemental Ores in its cliffs and Muzzled Soldiers guarding the paths. Bring those spoils back to craft Armor, Blades, and the Boss Seal needed to awaken each Guardian!");
        add("dialogue.ashes.citadel_forge_master.opt.0", "How do Boss Seals work?");
        add("dialogue.ashes.citadel_forge_master.opt.1", "Tell me about Armor & Weapons.");
        add("dialogue.ashes.citadel_forge_master.opt.2", "Thanks, Tarek.");
        // The numbered steps (1) to (3) are plain text; nothing counts or generates them.
        add("dialogue.ashes.citadel_forge_seals.text", "To challenge a Realm's Boss: (1) Inspect its Memory Shrine (or Sera at the Summit), (2) Mine its ore & hunt Muzzled Soldiers, (3) Craft the matching Seal here at the Forge—Ember, Tide, Quake, or Tempest Seal—then touch the Pedestal!");
        add("dialogue.ashes.citadel_forge_seals.opt.0", "Got it!");
        add("dialogue.ashes.citadel_forge_gear.text", "Every realm unlocks stronger smithing: Cinderforged resists fire, Tideweave grants water-breathing, Bastion braces against knockback, Galecloth boosts speed, and in the final Act you can forge the Awakened Regalia & Blade!");
        add("dialogue.ashes.citadel_forge_gear.opt.0", "I'll gear up before fighting!");

        // Flashbacks & Boss Dialogues
        add("dialogue.ashes.shrine_fire_flashback.text", "Vargo hurls chained Ren onto white-hot basalt. The flames lick across your sleeves—and bend around your skin harmlessly. \"Fire does not betray. It only does what it is.\"");
        add("dialogue.ashes.shrine_fire_flashback.opt.0", "Step back from the shrine");
        add("dialogue.ashes.shrine_fire_sera.text", "Did it show you Vargo again? Be careful, Ren—the Elder says Cinder's memories are traps meant to rattle us before battle.");
        add("dialogue.ashes.shrine_fire_sera.opt.0", "Keep moving toward the Emberwarden Arena.");
        add("dialogue.ashes.emberwarden_prefight.text", "[crackling through a scorched visor] Another lantern-bearer sent by the Elder? Tell me—do you even know what he traded to keep his Citadel standing?");
        add("dialogue.ashes.emberwarden_prefight.opt.0", "What did they do?");
        add("dialogue.ashes.emberwarden_prefight.opt.1", "It doesn't matter. Stand aside.");
        add("dialogue.ashes.emberwarden_reply_betrayal.text", "[quietly, embers falling like ash] They betrayed the first light, and the light burned them for it. Now draw your blade—before the fire judges you too.");
        add("dialogue.ashes.emberwarden_reply_betrayal.opt.0", "Then face me.");
        add("dialogue.ashes.tidecaller_prefight.text", "[hollow, echoing over the surf] Another rebel stepping onto sunken stone... Do you hear them beneath the dark water? Every soul in Drowned Mercy begged your Elder for rescue—and watched the sails pull away without turning back.");
        add("dialogue.ashes.tidecaller_prefight.opt.0", "The rebels left you to drown?");
        add("dialogue.ashes.tidecaller_prefight.opt.1", "I wasn't there. Let me pass.");
        add("dialogue.ashes.tidecaller_reply_drowned.text", "[bitterly, the tide surging] He chose who was worth saving and sealed the rest beneath the waves. Wait... why does the sea remember your face? No matter—the current claims everyone in the end.");
        add("dialogue.ashes.tidecaller_reply_drowned.opt.0", "Stand your ground.");
        add("dialogue.ashes.emberwarden_death.text", "Cinder... forgive me. I could not... find them for you.");
        add("dialogue.ashes.emberwarden_death.opt.0", "Listen as the ember fades...");
        add("dialogue.ashes.emberwarden_death_sera.text", "Wait... did you hear his voice beneath the helmet? The Muzzled... they were people once. Water answered your Focus, and Drowned Mercy is unlocked! Return to Overworld or Citadel to craft & gear up, or use your Wayfarer Lantern when ready.");
        add("dialogue.ashes.emberwarden_death_sera.opt.0", "Continue exploring & preparing.");
        add("dialogue.ashes.shrine_water_flashback.text", "Water rises past your ribs beneath Drowned Mercy's docks. Dax kneels at the grate with a flask. \"I forgive you. I do. Just get me out of here.\" Dax sets the water down—and walks away.");
        add("dialogue.ashes.shrine_water_flashback.opt.0", "Rise out of the memory");
        add("dialogue.ashes.tidecaller_death.text", "[hollow, echoing] Tell the Elder... the tide still remembers the night the rebels never came. We watched the sails pull away into the dark while the waters rose. He knows what he left behind.");
        add("dialogue.ashes.tidecaller_death.opt.0", "Look to Sera...");
        add("dialogue.ashes.tidecaller_death_sera.text", "Sails pulling away in the dark... why would the Elder abandon Drowned Mercy? Something about this war isn't adding up... Hollowstone is now unlocked! Return to Overworld or Citadel to smelt & craft gear before ascending.");
        add("dialogue.ashes.tidecaller_death_sera.opt.0", "Continue exploring & preparing.");
        add("dialogue.ashes.shrine_earth_flashback.text", "In Vargo's war room, a younger Orrin slides a ledger across the table while young Ren listens behind a stone pillar: \"I sell one child to save a thousand. History will call it wisdom.\"");
        add("dialogue.ashes.shrine_earth_flashback.opt.0", "Break from the vision");
        add("dialogue.ashes.shrine_earth_sera_choice.text", "Ren! Your hands are shaking—what did the Earth Shrine show you?");
        add("dialogue.ashes.shrine_earth_sera_choice.opt.0", "I saw Orrin.");
        add("dialogue.ashes.shrine_earth_sera_choice.opt.1", "Nothing.");
        add("dialogue.ashes.shrine_earth_sera_plea.text", "...Don't tell the Elder you saw anything. Please. If the rebellion tears itself apart now, none of us survive.");
        add("dialogue.ashes.shrine_earth_sera_plea.opt.0", "Keep quiet and face the Stonebreaker.");
        add("dialogue.ashes.stonebreaker_prefight.text", "[growling] You are a rebel dog wearing a lantern. I will break you where you stand.");
        add("dialogue.ashes.stonebreaker_prefight.opt.0", "Why do you still fight for Cinder?");
        add("dialogue.ashes.stonebreaker_prefight.opt.1", "Then come and try.");
        add("dialogue.ashes.stonebreaker_reply_oath.text", "[heavily] Because stone does not lie, and the Elder's gold bought our silence. Cinder only tore open what your master buried!");
        add("dialogue.ashes.stonebreaker_reply_oath.opt.0", "Enough talk. Show me your strength.");
        add("dialogue.ashes.stonebreaker_death.text", "The Stonebreaker is down—and Air answered your call! Windless Heights is now unlocked on your Wayfarer Lantern. Return to Overworld or Citadel to forge stronger gear whenever you're ready.");
        add("dialogue.ashes.stonebreaker_death.opt.0", "Continue exploring & preparing.");
        // Some nodes use a named option suffix, .opt.continue, instead of an index. An index-only
        // lookup of opt.0 on this node finds nothing.
        add("dialogue.ashes.galewraith_intro.text", "[howling through the gale] You know now. Do you see why he rages? Do you see why the world must burn?");
        add("dialogue.ashes.galewraith_intro.opt.continue", "Continue...");
        add("dialogue.ashes.galewraith_intro_2.text", "[bitterly, wind coiling around the spires] The Elder calls us Muzzled monsters while hiding the blood beneath his own lantern. If you still carry his light up here, prove it can survive the storm!");
        add("dialogue.ashes.galewraith_intro_2.opt.0", "I'll settle this with Cinder myself.");
        add("dialogue.ashes.galewraith_dying.text", "[voice fading into the wind] I am the last. Beyond me is only the Sky... and him.");
        add("dialogue.ashes.galewraith_dying.opt.0", "...");
        add("dialogue.ashes.sera_windless_confession.text", "Wait before you face the Galewraith... I have to tell you the truth. [bitterly] The wrecked ship I found you on in Cinder Reach is the exact same vessel from Drowned Mercy. Years ago, Orrin ordered that ship to leave the drowning civilians behind.");
        add("dialogue.ashes.sera_windless_confession.opt.continue", "Continue...");
        add("dialogue.ashes.sera_windless_confession_2.text", "You were a surviving Awakened child aboard that ship—which is why your amnesia matters, and why Orrin kept you so close: he was terrified you might remember what he did. And I wasn't just guarding you—Orrin ordered me to spy on you and report every shrine you touched.");
        // These three numbered options are keyed under sera_windless_confession, the same node
        // that has .opt.continue. sera_windless_confession_2 has no option keys of its own.
        add("dialogue.ashes.sera_windless_confession.opt.0", "Why did you spy on me?");
        add("dialogue.ashes.sera_windless_confession.opt.1", "I understand why you had to.");
        add("dialogue.ashes.sera_windless_confession.opt.2", "I trusted you, Sera.");
        add("dialogue.ashes.sera_windless_lantern.text", "I found this in Orrin's archive. Turn the base over—someone scratched the name 'REN' into the brass. Take it... and see what really happened that night.");
        add("dialogue.ashes.sera_windless_lantern.opt.0", "Hold the Cracked Lantern...");

        // The betrayal sequence uses beat_1 to beat_3 in the node id, and each beat carries a
        // single option.
        add("dialogue.ashes.betrayal_beat_1.text", "\"Fifty thousand gold in Citadel relief—and the vessel walks out to us tonight. Do we have an accord, Elder Orrin?\"");
        add("dialogue.ashes.betrayal_beat_1.opt.0", "Listen to Orrin's reply...");
        add("dialogue.ashes.betrayal_beat_2.text", "\"Take him. Who are we losing? Nobody important.\" — Gold clinks on stone as the gates of Hearth unbar.");
        add("dialogue.ashes.betrayal_beat_2.opt.0", "Watch the ridge above Hearth...");
        add("dialogue.ashes.betrayal_beat_3.text", "Below the cliffside, Hearth Village burns against the midnight clouds while Dax collapses to his knees, sobbing into the dirt. Now the truth stands bare.");
        add("dialogue.ashes.betrayal_beat_3.opt.0", "Step forward toward the Galewraith.");

        // Act III Major Decision Dialogues
        add("dialogue.ashes.act3_major_choice.text", "The Galewraith is defeated! Return to the Rebel Citadel and speak with Elder Orrin to debrief and unseal Crown of Sky, then forge Awakened Regalia & carry Ren's Cracked Lantern.");
        add("dialogue.ashes.act3_major_choice.opt.0", "Return to Citadel to confront Orrin");
        add("dialogue.ashes.act3_major_choice.opt.1", "Prepare first, then debrief Orrin & seek Cinder");
        add("dialogue.ashes.citadel_confront_orrin.text", "Enough of these Muzzled hallucinations! I saved this sky from ruin! Lantern Guard—follow them to the Crown of Sky and end Cinder before this madness spreads!");
        add("dialogue.ashes.citadel_confront_orrin.opt.0", "Watch Orrin storm off... Turn to Dax.");

        // Act IV Throne Dialogues
        add("dialogue.ashes.throne_cinder_intro.text", "You climbed all five skies carrying that cracked lantern. Orrin was my mentor; he taught me how to hold the five sparks, then sold his own student to Vargo for gold. Did he tell you what he paid?");
        add("dialogue.ashes.throne_cinder_intro.opt.0", "Tell me what happened.");
        add("dialogue.ashes.throne_cinder_intro.opt.1", "Then why are you hurting everyone?");
        add("dialogue.ashes.throne_cinder_reply_sold.text", "[bitterly] Hurting everyone? I have hurt only those who sold me. The Ashbound were Vargo's soldiers and the villagers who watched me being taken. Not one of them stepped forward.");
        add("dialogue.ashes.throne_cinder_reply_sold.opt.0", "...");
        add("dialogue.ashes.throne_cinder_reply_nobody.text", "[quietly] Nobody has asked me that in a very long time.");
        add("dialogue.ashes.throne_cinder_reply_nobody.opt.0", "...");
        add("dialogue.ashes.throne_cinder_confession.text", "[voice shaking] I wanted a world where nobody could betray anyone again. A world where trust does not exist, so it can't be broken.");
        // The confession's option and the next node's text hold the same bracketed sentence under
        // two separate keys.
        add("dialogue.ashes.throne_cinder_confession.opt.0", "[The throne room shakes. ORRIN and DAX burst in with the Lantern Guard.]");
        add("dialogue.ashes.throne_room_shake.text", "[The throne room shakes. ORRIN and DAX burst in with the Lantern Guard.]");
        add("dialogue.ashes.throne_room_shake.opt.0", "...");
        add("dialogue.ashes.throne_orrin_stand_back.text", "[shouting] Stand back, child! He has been poisoning your mind!");
        add("dialogue.ashes.throne_orrin_stand_back.opt.0", "...");
        add("dialogue.ashes.throne_orrin_monster.text", "[shouting] Do not speak to him! He is a monster!");
        add("dialogue.ashes.throne_orrin_monster.opt.0", "...");
        add("dialogue.ashes.throne_cinder_unmask.text", "Cinder reaches up and unclasps his ash-stained mask—revealing Ren's scarred face. Before another word can fall, thunder shakes the cathedral doors!");
        add("dialogue.ashes.throne_cinder_unmask.opt.0", "Turn toward the cathedral doors...");
        add("dialogue.ashes.throne_orrin_burst.text", "\"Hello, teacher.\"  \"Hello, Dax. You brought me water once.\"  Golden Sovereign Light arcs from Orrin's Ancient Hearth-Storm staff: \"Look at what you've become, Ren.\"  \"I became one. Because of you.\"");
        add("dialogue.ashes.throne_orrin_burst.opt.0", "Make your final stand...");
        // The final choice has exactly three indexed options, 0 to 2. A fourth path would need a
        // new .opt.3 entry.
        add("dialogue.ashes.throne_final_choice.text", "All five elements hum in the black-glass hall. Who do you stand with at the Crown of Sky?");
        add("dialogue.ashes.throne_final_choice.opt.0", "Stand with Cinder — Expose the rebels and fight Orrin.");
        add("dialogue.ashes.throne_final_choice.opt.1", "Stand with the rebels — Defeat Cinder.");
        add("dialogue.ashes.throne_final_choice.opt.2", "Stand between them — End the war without killing anyone.");

        add("dialogue.ashes.cinder_midfight_choice.text", "Why do you fight so hard for people who would sell you?!");
        add("dialogue.ashes.cinder_midfight_choice.opt.0", "Because someone has to believe.");
        add("dialogue.ashes.cinder_midfight_choice.opt.1", "I don't know.");

        // Endings
        add("dialogue.ashes.ending_a_dialogue.text", "Ren's sword dips toward the black glass, shaking. \"I'm not going to hurt you.\" — \"I know. I'll prove it.\" Dax lowers his blade, and the Lantern Guards step in front of Orrin so he cannot flee.");
        add("dialogue.ashes.ending_a_dialogue.opt.0", "Accept the glowing Cracked Lantern...");
        add("dialogue.ashes.ending_a_epilogue.text", "For the first time since Hearth burned, the sky breathes without smoke. Ren was given one last chance to begin again.");
        add("dialogue.ashes.ending_a_epilogue.opt.0", "Watch the horizon...");
        add("dialogue.ashes.ending_b_dialogue.text", "Ren ascends the steps alone beneath a quiet sky of drifting ash. \"At last. A world without lies.\" Yet the throne of burnt brass remains cold.");
        add("dialogue.ashes.ending_b_dialogue.opt.0", "Look out over the silent sky...");
        add("dialogue.ashes.ending_b_alone_dialogue.text", "Orrin falls across the cracked black glass while one lone golden ember lingers where Ren fell at your side. You claim the Crown of Sky alone in Ren's memory—swearing the sky will never forget him.");
        add("dialogue.ashes.ending_b_alone_dialogue.opt.0", "Stand watch in Ren's memory...");
        add("dialogue.ashes.ending_c_dialogue.text", "In rebuilt Hearth Square, a golden statue of Elder Orrin towers beside a glowing cracked lantern on the stones. Sera stares at it quietly: \"We won. So why does it feel like we lost?\"");
        add("dialogue.ashes.ending_c_dialogue.opt.0", "Return to Hearth Square...");

        // Credits
        add("credits.ashes.author", "By Lantern Workshop");

        // Floating HUD Overlays
        add("hud.ashes.flight_thruster", "FLIGHT / THRUST");
        // Three arguments: a destination name, a direction label and a distance in metres. For
        // example, Hearth Village, NE and 40 give "Hearth Village [NE, 40m]".
        add("message.ashes.lantern_compass", "%s [%s, %sm]");
        // Whispers are keyed by campaign stage: prologue, act1, act2_water, act2_earth, act3, act4
        // and epilogue. A stage id outside that list has no whisper text.
        add("whisper.ashes.prologue", "The cracked brass warms toward Hearth Square...");
        add("whisper.ashes.act1", "Embers pull softly toward Cinder Reach...");
        add("whisper.ashes.act2_water", "Distant tides hum toward Drowned Mercy...");
        add("whisper.ashes.act2_earth", "Deep tremors resonate beneath Hollowstone...");
        add("whisper.ashes.act3", "High winds call upward toward Windless Heights...");
        add("whisper.ashes.act4", "All five sparks point toward the Crown of Sky...");
        add("whisper.ashes.epilogue", "The lantern hums softly with every memory you kept.");
        // There are eight compass abbreviations, 45 degrees apart clockwise from north, plus here.
        // Code choosing a label must produce one of these nine suffixes.
        add("direction.ashes.north", "N");
        add("direction.ashes.northeast", "NE");
        add("direction.ashes.east", "E");
        add("direction.ashes.southeast", "SE");
        add("direction.ashes.south", "S");
        add("direction.ashes.southwest", "SW");
        add("direction.ashes.west", "W");
        add("direction.ashes.northwest", "NW");
        add("direction.ashes.here", "Here");

        // Orrin Arrives Cutscene
        add("cutscene.ashes.orrin_arrives.title", "ELDER ORRIN");
        add("cutscene.ashes.orrin_arrives.subtitle", "Orrin steps onto the Crown of Sky to face Cinder");
        add("cutscene.ashes.orrin_arrives.line", "Golden light parts the cathedral ash as Orrin draws his weapon.");

        // Sky Finale
        add("cutscene.ashes.sky_awakened.title", "SKY AWAKENED");
        add("cutscene.ashes.sky_awakened.subtitle", "All Five Sparks United");
        add("cutscene.ashes.sky_awakened.line", "Storm-gold lightning binds Fire, Water, Earth, Air, and Sky into one.");
        // The number of guardians, 4, is fixed text here and in the sky unlock entry further down.
        add("message.ashes.crown_unlocked_guide", "All 4 Guardians defeated! Speak with Elder Orrin at Rebel Citadel to unseal Crown of Sky on your Wayfarer Lantern.");
        add("objective.ashes.awaken_sky_altar", "Awaken Sky at the Crown of Sky Altar");
        // A key-mapping label placed outside the keybind group still works, because only the key
        // string matters.
        add("key.ashes.open_codex", "Open Awakened Codex");
        add("screen.ashes.codex.title", "Awakened Codex");
        add("screen.ashes.codex.combos_tab", "Combos");
        add("screen.ashes.codex.goals_tab", "Goals");
        add("screen.ashes.codex.goals_header", "Post-Story Goals & Exploration");
        add("screen.ashes.codex.route.ending_a", "Ending A: The Lantern Relit");
        add("screen.ashes.codex.route.ending_b", "Ending B: The Ash Throne");
        add("screen.ashes.codex.route.ending_c", "Ending C: The Golden Lie");
        add("screen.ashes.codex.route.complete", "Campaign Complete");
        // The leading numbers 1. to 4. and the totals 5 and 4 are fixed text. Each title fills
        // only its %s placeholders; for example, 3 gives "1. Elemental Masteries: 3 / 5 Unlocked".
        add("screen.ashes.codex.goal.masteries.title", "1. Elemental Masteries: %s / 5 Unlocked");
        add("screen.ashes.codex.goal.masteries.desc", "Use the Element tabs above to Equip any awakened spark & chain Flow combos.");
        add("screen.ashes.codex.goal.rematches.title", "2. Boss Rematches: %s / 4 Guardians & Boss Rush");
        add("screen.ashes.codex.goal.rematches.desc", "Challenge guardians at Seal Pedestals or open Boss Rush in your Wayfarer Lantern.");
        // Two arguments: shrines found against a fixed 4, then a kill count. For example, 2 and 37
        // give "2/4 Shrines | 37 Muzzled Defeated".
        add("screen.ashes.codex.goal.explore.title", "3. Overworld & Shrines: %s/4 Shrines | %s Muzzled Defeated");
        add("screen.ashes.codex.goal.explore.desc", "Clear Muzzled Watchtowers, Sunken Elemental Vaults, Fallen Shrines & Ambushes.");
        add("screen.ashes.codex.goal.endings.title", "4. Finale Recorded: %s");
        add("screen.ashes.codex.goal.endings.desc", "Replay Act IV Throne choices (or Boss Rush) to explore Endings A, B & C.");
        add("screen.ashes.codex.equip", "Equip Element");
        add("screen.ashes.codex.active_badge", "Active");
        add("screen.ashes.codex.locked_badge", "Locked");
        add("screen.ashes.codex.close", "X");
        add("screen.ashes.codex.persona.ren", "Ren (Age 16)");
        add("screen.ashes.codex.persona.awakened", "The Awakened");
        // Three arguments: current focus, maximum and regeneration per second. For example, 40,
        // 100 and 2 give "Focus: 40/100 (+2/s)".
        add("screen.ashes.codex.focus", "Focus: %s/%s (+%s/s)");
        // Two arguments: the trust value, then a label shown in parentheses.
        add("screen.ashes.codex.trust", "Trust: %s (%s)");
        add("screen.ashes.codex.seals", "Boss Seals: %s / 4");
        add("screen.ashes.codex.kills", "Muzzled Defeated: %s");
        add("screen.ashes.codex.flow_active", "Flow State: ACTIVE");
        add("screen.ashes.codex.flow_idle", "Flow State: Ready");
        add("screen.ashes.codex.flow_hint", "Swap element <3.5s: -20% Cost");
        // The four status labels are separate keys, so the codex picks the state by choosing a
        // key. The ★ symbol is part of the mastered value.
        add("screen.ashes.codex.status_active", "ACTIVE");
        add("screen.ashes.codex.status_unlocked", "UNLOCKED");
        add("screen.ashes.codex.status_mastered", "★ MASTERED");
        add("screen.ashes.codex.status_locked", "LOCKED");
        add("screen.ashes.codex.mastered_sub", "Essence Siphoned — [X] Mastery Art Ready");
        // One %s naming the boss to defeat. message.ashes.mastery_locked further down takes two
        // arguments, boss and element.
        add("screen.ashes.codex.mastery_locked", "Locked — Defeat %s to siphon Mastery");

        add("boss.ashes.speaker.sky_finale", "Cinder / Elder Orrin");

        add("message.ashes.overworld_ambush", "The air scorches—a Muzzled hunting party warps in!");
        add("message.ashes.mastery_locked", "Defeat %s to master %s!");
        // The banner title, subtitle and chat line each take their own arguments. The chat form
        // takes two, the mastered name and the art name, framed by ✦ symbols in the value.
        add("mastery.ashes.banner.title", "%s MASTERED");
        add("mastery.ashes.banner.subtitle", "Unlocked: [X] %s");
        add("mastery.ashes.banner.chat", "✦ %s MASTERED — Unlocked: [X] %s ✦");
        // The unlock texts cover fire, water, earth, air and sky, matching the element.ashes.*
        // names except none, which has no unlock entry.
        add("screen.ashes.codex.unlock.fire", "Awakened in the Hearth Hidden Cave during the Prologue.");
        add("screen.ashes.codex.unlock.water", "Awakened by defeating Emberwarden on Cinder Reach (Act 1).");
        add("screen.ashes.codex.unlock.earth", "Awakened by defeating Tidecaller on Drowned Mercy (Act 2).");
        add("screen.ashes.codex.unlock.air", "Awakened by defeating Stonebreaker in Hollowstone (Act 2).");
        add("screen.ashes.codex.unlock.sky", "Awakened at the Crown of Sky Altar after defeating all 4 Guardians.");

        // Descriptions add .desc to each ability name key. Every one of the 21 named abilities has
        // one, while ability.ashes.none has none, so a desc lookup built for none shows its raw
        // key.
        add("ability.ashes.fire.primary.desc", "Hurls a burning cinder bolt that ignites foes & smelts ores.");
        add("ability.ashes.fire.utility.desc", "Blazing dash with brief invulnerability that primes enemies.");
        add("ability.ashes.fire.ultimate.desc", "Erupts an AoE fire ring melting ash barriers & knocking back.");
        add("ability.ashes.fire.mastery.desc", "Hovers briefly then slams a molten meteor erupting into 3 fire waves.");
        add("ability.ashes.water.primary.desc", "Fires a crushing tide bolt that soaks foes & quenches fire.");
        add("ability.ashes.water.utility.desc", "Healing geyser that cures allies, hardens lava & pushes enemies.");
        add("ability.ashes.water.ultimate.desc", "Surges a 5-wide tidal wave sweeping & soaking all in its path.");
        add("ability.ashes.water.mastery.desc", "Conjures a 4s whirlpool dragging foes inward before a healing geyser.");
        add("ability.ashes.earth.primary.desc", "Launches a heavy boulder shattering Memory Crystals & staggering foes.");
        add("ability.ashes.earth.utility.desc", "Raises a temporary stone shield wall directly in front of you.");
        add("ability.ashes.earth.ultimate.desc", "Crushes the earth in a seismic ring dealing heavy AoE shockwaves.");
        add("ability.ashes.earth.mastery.desc", "Slams the earth to erupt 5 obsidian-deepslate spike shockwave lines.");
        add("ability.ashes.air.primary.desc", "Slices enemies with a high-speed wind blade at long range.");
        add("ability.ashes.air.utility.desc", "Launches skyward on an updraft with brief fall-damage immunity.");
        add("ability.ashes.air.ultimate.desc", "Summons a wandering cyclone that pulls, lifts & shreds enemies.");
        add("ability.ashes.air.mastery.desc", "Launches into a towering cyan tornado slicing & slamming foes down.");
        // Numbers in the descriptions, such as three lances, three hits, 6 strikes and a 4-mote
        // halo, are fixed words. They must be edited if the ability values change.
        add("ability.ashes.sky.primary.desc", "Fires three storm-gold lances in a precision volley; three hits on one target trigger Fulmination Snap.");
        add("ability.ashes.sky.utility.desc", "Orbits a projectile-deflecting golden halo; recast to launch a cleaving chakram.");
        add("ability.ashes.sky.ultimate.desc", "Lifts foes in a Zero-G astrolabe, then inverts gravity into a crushing slam.");
        add("ability.ashes.sky.mastery.desc", "Calls a Celestial Orbital Beam + 6 strikes triggering ALL synergies.");
        add("ability.ashes.sky.passive.desc", "Detonates primed foes into a Convergence Burst and grants Weightless Stride with a 4-mote halo.");

        // Combos use matching suffixes in two families: combo.ashes.desc.<name> for the codex and
        // combo.ashes.callout.<name> for in-fight callouts. Both families have the same eight
        // names, firestorm through apex.
        add("screen.ashes.codex.combos_header", "Elemental Resonance & Flow");
        add("combo.ashes.desc.firestorm", "Ignited + Air -> Explosive Firestorm AoE (+10 Focus)");
        add("combo.ashes.desc.vaporize", "Ignited + Water -> 1.5x Steam Burst & Knockback (+10 Focus)");
        add("combo.ashes.desc.magma", "Ignited + Earth -> Molten Magma Shatter (+10 Focus)");
        add("combo.ashes.desc.electro", "Soaked + Sky -> Chain Lightning up to 3 foes (+10 Focus)");
        add("combo.ashes.desc.quagmire", "Soaked + Earth -> Slowness IV + Weakness Mud Root (+10 Focus)");
        add("combo.ashes.desc.dust", "Fractured + Air -> Uplift + 20% Vulnerability for 3s (+10 Focus)");
        add("combo.ashes.desc.tempest", "Uplifted + Sky -> Cyclone & Halve [V] Utility Cooldown (+10 Focus)");
        add("combo.ashes.desc.apex", "Sky + Ignited/Fractured -> Golden Beam & AoE Stun (+15 Focus)");
        // The prefix ends with a space and the flow suffix starts with one. This lets them join
        // around an element name in the order prefix, name, suffix without extra spacing.
        add("message.ashes.active_element.prefix", "Element: ");
        add("message.ashes.active_element_flow", " [FLOW STATE: -20% Cost, +15% Dmg]");
        // Callout values repeat the focus gain from the matching desc entry as fixed text, +10 for
        // seven combos and +15 for apex.
        add("combo.ashes.callout.firestorm", "RESONANCE: FIRESTORM! (+10 Focus)");
        add("combo.ashes.callout.vaporize", "RESONANCE: VAPORIZE! 1.5x Steam (+10 Focus)");
        add("combo.ashes.callout.magma", "RESONANCE: MAGMA SHATTER! (+10 Focus)");
        add("combo.ashes.callout.electro", "RESONANCE: ELECTRO-CONDUCT! (+10 Focus)");
        add("combo.ashes.callout.quagmire", "RESONANCE: QUAGMIRE LOCK! (+10 Focus)");
        add("combo.ashes.callout.dust", "RESONANCE: DUST STORM REND! +20% Vuln (+10 Focus)");
        add("combo.ashes.callout.tempest", "RESONANCE: TEMPEST SURGE! [V] CD Halved (+10 Focus)");
        add("combo.ashes.callout.apex", "RESONANCE: APEX RESONANCE! (+15 Focus)");
        // The siphon screen keys take their names as %s. The prompt takes three arguments: core
        // name, clicks done and clicks needed, for example Fire, 1, 3 giving "Absorb the Fire
        // Core! (1/3)".
        add("qte.ashes.title", "Core Essence Siphon");
        add("qte.ashes.header", "%s CORE RESONANCE");
        add("qte.ashes.prompt", "Right-Click 3 times to Absorb the %s Core! (%s/%s)");
        add("qte.ashes.reward_preview", "Unlocks Mastery Art: [X] %s");
        add("qte.ashes.click_hint", "[Right-Click or Left-Click anywhere to Siphon]");
        // Another command feedback key placed outside the commands group. Like every entry here,
        // it is found by its full key wherever it sits.
        add("command.ashes.resetcd", "All elemental cooldowns reset & Focus restored.");

        // Boss titles have a generic fallback plus one key per boss: emberwarden, tidecaller,
        // stonebreaker, galewraith, cinder and orrin. A title built for any other boss id has no
        // value, so the generic key is the only text that covers one.
        add("title.ashes.boss.generic", "Guardian of the Shattered Realm");
        add("title.ashes.boss.emberwarden", "The Ashen Warden");
        add("title.ashes.boss.tidecaller", "Sovereign of the Drowned Tide");
        add("title.ashes.boss.stonebreaker", "Breaker of the Hollowstone");
        add("title.ashes.boss.galewraith", "Phantom of Windless Heights");
        add("title.ashes.boss.cinder", "The King of Ash");
        add("title.ashes.boss.orrin", "The Gilded Elder");

    }
}
