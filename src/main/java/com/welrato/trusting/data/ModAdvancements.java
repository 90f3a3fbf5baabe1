/*
 * Grants advancements in the "ashes" namespace. checkMasteryAdvancements decides which ones a
 * player has earned from completed objectives and unlocked elements.
 */
package com.welrato.trusting.data;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ModAdvancements {
    public static final String ROOT = "root";
    public static final String FIRE_MASTERY = "fire_mastery";
    public static final String WATER_MASTERY = "water_mastery";
    public static final String EARTH_MASTERY = "earth_mastery";
    public static final String AIR_MASTERY = "air_mastery";
    public static final String SKY_MASTERY = "sky_mastery";
    public static final String ENDING_LANTERN_RELIT = "ending_lantern_relit";
    public static final String ENDING_ASH_THRONE = "ending_ash_throne";
    public static final String ENDING_GOLDEN_LIE = "ending_golden_lie";
    public static final String REPLAY_BOSS_RUSH = "replay_boss_rush";

    private ModAdvancements() {}

    /**
     * Returns without effect on a null player, a missing server, a blank id, or an id with no
     * loaded advancement. Otherwise it completes the criterion named "triggered", so each
     * advancement's definition must use that criterion name.
     */
    public static void award(ServerPlayer player, String advancementId) {
        if (player == null || player.getServer() == null || advancementId == null || advancementId.isBlank()) return;
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("ashes", advancementId);
        AdvancementHolder holder = player.getServer().getAdvancements().get(loc);
        if (holder != null) {
            player.getAdvancements().award(holder, "triggered");
        }
    }

    /**
     * Each condition is checked on its own, so a single call can grant several advancements at
     * once.
     */
    public static void checkMasteryAdvancements(ServerPlayer player, PlayerCampaignData data) {
        if (data.isPrologueCompleted()) award(player, ROOT);
        if (data.hasObjective("boss_emberwarden") && data.hasObjective("shrine_fire"))
            award(player, FIRE_MASTERY);
        if (data.hasObjective("boss_tidecaller") && data.hasObjective("shrine_water"))
            award(player, WATER_MASTERY);
        if (data.hasObjective("boss_stonebreaker") && data.hasObjective("shrine_earth"))
            award(player, EARTH_MASTERY);
        // Air needs the Galewraith boss objective plus either the confession objective or the
        // flashback objective.
        if (data.hasObjective("boss_galewraith") && (data.hasObjective("sera_confession_done") || data.hasObjective("betrayal_flashback_seen")))
            award(player, AIR_MASTERY);
        if (data.hasElement(ElementType.SKY)) award(player, SKY_MASTERY);
    }
}
