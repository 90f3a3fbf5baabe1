/*
 * Lists the campaign stages with a display title and a fallback objective line for each. byName
 * never throws and falls back to the prologue. Localization keys are built from the lowercased
 * constant name.
 */
package com.welrato.trusting.data;

import java.util.Locale;

public enum CampaignAct {
    PROLOGUE("Prologue: Hearth Village", "Explore Hearth Village and speak with Ren"),
    ACT1_FIRE("Act I: Cinder Reach", "Clear the Ash Barriers and confront the Emberwarden"),
    ACT2_WATER("Act II: Drowned Mercy", "Speak with Dax and reclaim the Tidecaller's Shrine"),
    ACT2_EARTH("Act II: Hollowstone", "Aid Sera and shatter the Stonebreaker's hold"),
    ACT3_AIR("Act III: Windless Heights", "Ascend the floating spires and defeat the Galewraith"),
    ACT4_SKY("Act IV: Crown of Sky", "Reach the Crown of Sky and face the final choice"),
    ENDED_LANTERN_RELIT("Ending A: The Lantern Relit", "The sky breathes free; the hearth lantern shines again"),
    ENDED_ASH_THRONE("Ending B: The Ash Throne", "You claimed the Crown of Sky in cinder and silence"),
    ENDED_GOLDEN_LIE("Ending C: The Golden Lie", "Order endures, bound behind Orrin's gilded sky"),
    EPILOGUE("Epilogue: The Settled Sky", "Master all 5 Elements and explore the Realms");

    private final String displayName;
    private final String defaultObjective;

    CampaignAct(String displayName, String defaultObjective) {
        this.displayName = displayName;
        this.defaultObjective = defaultObjective;
    }

    public String getDisplayName() { return displayName; }
    public String getDefaultObjective() { return defaultObjective; }

    /**
     * Built from the constant name, so ACT1_FIRE gives objective.ashes.act.act1_fire; renaming a
     * constant changes its key.
     */
    public String getObjectiveTranslationKey() {
        return "objective.ashes.act." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * True only for the three endings and the epilogue; the prologue and every numbered act return
     * false.
     */
    public boolean isPostStory() {
        return this == EPILOGUE || this == ENDED_LANTERN_RELIT
                || this == ENDED_ASH_THRONE || this == ENDED_GOLDEN_LIE;
    }

    /**
     * Matching ignores case and surrounding spaces, so " act2_water " resolves to ACT2_WATER.
     * Null, blank and unknown names all give PROLOGUE.
     */
    public static CampaignAct byName(String name) {
        if (name == null || name.isBlank()) return PROLOGUE;
        try {
            return CampaignAct.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return PROLOGUE;
        }
    }
}
