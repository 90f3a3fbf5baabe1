/*
 * Defines the castable elements plus a NONE placeholder. Each one carries a display name, two ARGB
 * colors, and per-slot ability names, costs and cooldowns in ticks. Slot lookups go through the
 * nested AbilitySlot enum. Translation and cooldown keys are built from lowercased constant names.
 * CODEC serializes an element as its lowercase name, and STREAM_CODEC sends its ordinal over the
 * network, so constant order is part of the wire format and of ordinal-based bitmasks.
 */
package com.welrato.trusting.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.function.IntFunction;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

public enum ElementType implements StringRepresentable {
    /**
     * All costs and cooldowns are zero and the boss key is empty; isCastable returns false only
     * for this constant.
     */
    NONE("Unawakened", 0xFF8C94A0, 0xFF5A606A,
            "None", "None", "None", "None", "",
            0, 0, 0, 0,
            0, 0, 0, 0),

    FIRE("Fire", 0xFFFF6A2B, 0xFFFFB347,
            "Flame Burst", "Ember Step", "Inferno Ring", "Solar Cataclysm",
            "boss.ashes.speaker.emberwarden",
            12, 20, 45, 65,
            20, 60, 180, 460),

    WATER("Water", 0xFF38B6FF, 0xFF8EE3FF,
            "Tide Surge", "Cleansing Tide", "Tsunami Crash", "Abyssal Maelstrom",
            "boss.ashes.speaker.tidecaller",
            12, 25, 45, 65,
            25, 100, 220, 460),

    EARTH("Earth", 0xFF9C7A4C, 0xFFD2B47C,
            "Stone Lance", "Bulwark Wall", "Seismic Slam", "Tectonic Rupture",
            "boss.ashes.speaker.stonebreaker",
            15, 25, 50, 65,
            30, 120, 200, 480),

    AIR("Air", 0xFF9DE8D8, 0xFFE3FFF9,
            "Gale Cutter", "Cloud Dash", "Tempest Tornado", "Cyclone Ascension",
            "boss.ashes.speaker.galewraith",
            12, 18, 45, 65,
            24, 55, 180, 440),

    SKY("Sky", 0xFFFFE066, 0xFFAEEBFF,
            "Zenith Lances", "Sovereign Halo", "Firmament Collapse", "Astral Judgment",
            "boss.ashes.speaker.sky_finale",
            10, 18, 65, 65,
            12, 150, 240, 520);

    private final String displayName;
    private final int colorHex;
    private final int accentColorHex;
    private final String primaryName;
    private final String utilityName;
    private final String ultimateName;
    private final String masteryName;
    private final String masteryBossKey;
    private final int primaryCost;
    private final int utilityCost;
    private final int ultimateCost;
    private final int masteryCost;
    private final int primaryCooldownTicks;
    private final int utilityCooldownTicks;
    private final int ultimateCooldownTicks;
    private final int masteryCooldownTicks;

    /**
     * The lowercase constant name, such as "fire", is what CODEC writes and what the translation
     * keys embed.
     */
    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getTranslationKey() {
        return "element.ashes." + getSerializedName();
    }

    /**
     * NONE shares a single key for every slot; other elements give keys such as
     * ability.ashes.fire.ultimate.
     */
    public String getAbilityTranslationKey(AbilitySlot slot) {
        if (this == NONE) {
            return "ability.ashes.none";
        }
        return "ability.ashes." + getSerializedName() + "." + slot.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Within each group of names, costs and cooldowns, the arguments follow slot order PRIMARY,
     * UTILITY, ULTIMATE, MASTERY, and the slot getters depend on that order.
     */
    ElementType(String displayName, int colorHex, int accentColorHex,
                String primaryName, String utilityName, String ultimateName, String masteryName,
                String masteryBossKey,
                int primaryCost, int utilityCost, int ultimateCost, int masteryCost,
                int primaryCooldownTicks, int utilityCooldownTicks, int ultimateCooldownTicks, int masteryCooldownTicks) {
        this.displayName = displayName;
        this.colorHex = colorHex;
        this.accentColorHex = accentColorHex;
        this.primaryName = primaryName;
        this.utilityName = utilityName;
        this.ultimateName = ultimateName;
        this.masteryName = masteryName;
        this.masteryBossKey = masteryBossKey;
        this.primaryCost = primaryCost;
        this.utilityCost = utilityCost;
        this.ultimateCost = ultimateCost;
        this.masteryCost = masteryCost;
        this.primaryCooldownTicks = primaryCooldownTicks;
        this.utilityCooldownTicks = utilityCooldownTicks;
        this.ultimateCooldownTicks = ultimateCooldownTicks;
        this.masteryCooldownTicks = masteryCooldownTicks;
    }

    public String getDisplayName() { return displayName; }
    public int getColorHex() { return colorHex; }
    public int getAccentColorHex() { return accentColorHex; }
    public String getPrimaryName() { return primaryName; }
    public String getUtilityName() { return utilityName; }
    public String getUltimateName() { return ultimateName; }
    public int getPrimaryCost() { return primaryCost; }
    public int getUtilityCost() { return utilityCost; }
    public int getUltimateCost() { return ultimateCost; }
    public int getPrimaryCooldownTicks() { return primaryCooldownTicks; }
    public int getUtilityCooldownTicks() { return utilityCooldownTicks; }
    public int getUltimateCooldownTicks() { return ultimateCooldownTicks; }
    public boolean isCastable() { return this != NONE; }
    public String getMasteryName() { return masteryName; }
    public String getMasteryBossKey() { return masteryBossKey; }

    /**
     * The switch expressions here have no default, so adding an AbilitySlot constant fails to
     * compile until each switch handles it.
     */
    public String getAbilityName(AbilitySlot slot) {
        return switch (slot) {
            case PRIMARY -> primaryName;
            case UTILITY -> utilityName;
            case ULTIMATE -> ultimateName;
            case MASTERY -> masteryName;
        };
    }

    /**
     * For example, WATER with UTILITY returns 25 and SKY with ULTIMATE returns 65.
     */
    public int getCost(AbilitySlot slot) {
        return switch (slot) {
            case PRIMARY -> primaryCost;
            case UTILITY -> utilityCost;
            case ULTIMATE -> ultimateCost;
            case MASTERY -> masteryCost;
        };
    }

    /**
     * For example, AIR with MASTERY returns 440 ticks, which is 22 seconds at the game's 20 ticks
     * per second.
     */
    public int getCooldownTicks(AbilitySlot slot) {
        return switch (slot) {
            case PRIMARY -> primaryCooldownTicks;
            case UTILITY -> utilityCooldownTicks;
            case ULTIMATE -> ultimateCooldownTicks;
            case MASTERY -> masteryCooldownTicks;
        };
    }

    /**
     * EARTH with MASTERY gives "earth_mastery". Unlike the translation key, NONE still gets a
     * per-slot key such as "none_primary".
     */
    public String getCooldownKey(AbilitySlot slot) {
        return name().toLowerCase(Locale.ROOT) + "_" + slot.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Same lookup rules as CampaignAct.byName, but the fallback for null, blank or unknown names
     * is NONE.
     */
    public static ElementType byName(String name) {
        if (name == null || name.isBlank()) return NONE;
        try {
            return ElementType.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }

    /**
     * Each slot carries a default key label, exposed through getDefaultKeyLabel.
     */
    public enum AbilitySlot {
        PRIMARY("R"),
        UTILITY("V"),
        ULTIMATE("G"),
        MASTERY("X");

        private final String defaultKeyLabel;

        AbilitySlot(String defaultKeyLabel) {
            this.defaultKeyLabel = defaultKeyLabel;
        }

        public String getDefaultKeyLabel() {
            return defaultKeyLabel;
        }
    }
    /**
     * Encodes and decodes elements by their lowercase serialized name.
     */
    public static final Codec<ElementType> CODEC = StringRepresentable.fromEnum(ElementType::values);
    /**
     * Maps wire ids to constants by ordinal; with the ZERO strategy, any out-of-range id decodes
     * as the first constant, NONE.
     */
    private static final IntFunction<ElementType> BY_ID = ByIdMap.continuous(ElementType::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO);
    /**
     * Writes the ordinal, so client and server must declare the constants in the same order.
     */
    public static final StreamCodec<ByteBuf, ElementType> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, ElementType::ordinal);
}
