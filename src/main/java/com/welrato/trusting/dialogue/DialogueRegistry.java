/*
 * Holds dialogue nodes by id and runs each player's conversation on the server. Opening a node
 * runs its entry action, marks the player as in dialogue with an expiry, records which node they
 * have open, and sends the client the speaker, the text and the option labels. When a choice comes
 * back, it is checked against the recorded node before its trust, story, objective and action
 * effects are applied. The next node is then opened, or nearby bosses are released when the
 * conversation ends. Ids with the waystone or boss-rush page prefixes go to generated menus
 * instead of stored nodes.
 */
package com.welrato.trusting.dialogue;

import com.welrato.trusting.AshesMod;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2COpenDialoguePacket;
import com.welrato.trusting.network.S2COpenWayfarerPacket;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class DialogueRegistry {
    private static final Map<String, DialogueNode> NODES = new ConcurrentHashMap<>();
    /**
     * Maps each player UUID to a wall-clock expiry in milliseconds. An entry past its expiry
     * counts as absent and is removed only when queried.
     */
    private static final Map<UUID, Long> PLAYERS_IN_DIALOGUE = new ConcurrentHashMap<>();
    /**
     * Node id each player currently has open. handleChoice drops any non-negative choice whose
     * echoed id does not match, so a client can only answer the node it was last sent.
     */
    private static final Map<UUID, String> OPEN_NODES = new ConcurrentHashMap<>();
    private static final long DIALOGUE_TIMEOUT_MS = 600_000L; // 10 minutes

    private DialogueRegistry() {
    }

    public static boolean isPlayerInDialogue(ServerPlayer player) {
        if (player == null) return false;
        Long until = PLAYERS_IN_DIALOGUE.get(player.getUUID());
        if (until == null) return false;
        // The comparison is strict, so a player still counts as in dialogue at exactly the expiry
        // millisecond. Removing the entry here stops expired players piling up in the map.
        if (System.currentTimeMillis() > until) {
            PLAYERS_IN_DIALOGUE.remove(player.getUUID());
            return false;
        }
        return true;
    }

    public static void clearPlayerDialogue(UUID uuid) {
        if (uuid != null) {
            PLAYERS_IN_DIALOGUE.remove(uuid);
            OPEN_NODES.remove(uuid);
        }
    }

    /**
     * Clearing first means nodes dropped from the data files disappear on reload. A later node
     * with a repeated id overwrites the earlier one, and a null list leaves the registry empty.
     */
    public static void replaceReloadedNodes(List<DialogueNode> loaded) {
        NODES.clear();
        if (loaded != null) {
            for (DialogueNode node : loaded) {
                NODES.put(node.id(), node);
            }
        }
    }

    public static void init() {
        AshesMod.LOGGER.info("Dialogue system ready for data-driven reloadable JSON dialogues.");
    }

    public static void register(DialogueNode node) {
        NODES.put(node.id(), node);
    }

    public static DialogueNode getNode(String id) {
        return NODES.get(id);
    }

    public static Set<String> getAllNodeIds() {
        // The view is read-only but live over the map's keys, so it reflects later registrations
        // and reloads.
        return Collections.unmodifiableSet(NODES.keySet());
    }

    /**
     * Returns false when no node is stored under the id. Prefixed menu ids always return true.
     */
    public static boolean openDialogue(ServerPlayer player, String nodeId) {
        if (nodeId != null && nodeId.startsWith("waystone_page_")) {
            // The page number is the suffix after the prefix, so "waystone_page_2" gives 2.
            int page = parsePage(nodeId, "waystone_page_");
            openWaystoneMenu(player, page);
            return true;
        }
        if (nodeId != null && nodeId.startsWith("boss_rush_page_")) {
            int page = parsePage(nodeId, "boss_rush_page_");
            openBossRushMenu(player, page);
            return true;
        }
        DialogueNode node = NODES.get(nodeId);
        if (node == null) {
            return false;
        }
        // The entry action runs inside mutateAndSync before the packet is built. Any state it
        // changes is therefore saved and synced before the player sees the node.
        if (node.onEnter() != null && !node.onEnter().isBlank() && player.getServer() != null) {
            CampaignSavedData.get(player.getServer()).mutateAndSync(player, data ->
                    DialogueActionHandler.execute(node.onEnter(), player, data));
        }
        List<Component> labels = new ArrayList<>();
        for (DialogueOption opt : node.options()) {
            labels.add(Component.translatable(opt.label()));
        }
        // A node with no options still shows a single continue button. handleChoice treats any
        // non-negative choice on such a node as ending the conversation.
        if (labels.isEmpty()) {
            labels.add(Component.translatable("dialogue.ashes.continue"));
        }
        // The expiry and open node are recorded before sending, so the client's reply can be
        // validated against them.
        PLAYERS_IN_DIALOGUE.put(player.getUUID(), System.currentTimeMillis() + DIALOGUE_TIMEOUT_MS);
        OPEN_NODES.put(player.getUUID(), node.id());
        ModNetwork.sendToPlayer(player, new S2COpenDialoguePacket(
                node.id(),
                Component.translatable(node.speaker()),
                node.speakerColor(),
                Component.translatable(node.text()),
                labels));
        return true;
    }

    public static void openWaystoneMenu(ServerPlayer player, int page) {
        if (player == null || player.getServer() == null) return;
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        // Only the busy flag is set here; this menu records no open node id.
        PLAYERS_IN_DIALOGUE.put(player.getUUID(), System.currentTimeMillis() + DIALOGUE_TIMEOUT_MS);
        ModNetwork.sendToPlayer(player, new S2COpenWayfarerPacket(data));
    }

    public static void openBossRushMenu(ServerPlayer player, int page) {
        List<String> bossKeys = List.of(
                "boss_rush.ashes.emberwarden",
                "boss_rush.ashes.tidecaller",
                "boss_rush.ashes.stonebreaker",
                "boss_rush.ashes.galewraith",
                "boss_rush.ashes.cinder");
        int pageSize = 2;
        // Five keys at two per page gives ceil(5 / 2) = 3 pages. Page 7 is clamped to 2, and -1 to
        // 0.
        int totalPages = (int) Math.ceil((double) bossKeys.size() / pageSize);
        int safePage = Math.max(0, Math.min(page, totalPages - 1));

        int start = safePage * pageSize;
        // The last page is short: page 2 gives start 4 and end min(5, 6) = 5, so one entry.
        int end = Math.min(bossKeys.size(), start + pageSize);

        List<Component> labels = new ArrayList<>();
        for (int i = start; i < end; i++) {
            labels.add(Component.translatable("boss_rush.ashes.rematch", Component.translatable(bossKeys.get(i))));
        }

        // The "more" label is always the last option, at an index equal to the number of bosses on
        // the page. It wraps around: page 2 points to page 0, shown as "1/3".
        int nextPage = (safePage + 1) % totalPages;
        labels.add(Component.translatable("boss_rush.ashes.more", nextPage + 1, totalPages));

        PLAYERS_IN_DIALOGUE.put(player.getUUID(), System.currentTimeMillis() + DIALOGUE_TIMEOUT_MS);
        // The clamped page id is both stored and sent, so the id the client echoes back passes
        // handleChoice's check.
        OPEN_NODES.put(player.getUUID(), "boss_rush_page_" + safePage);
        ModNetwork.sendToPlayer(player, new S2COpenDialoguePacket("boss_rush_page_" + safePage,
                Component.translatable("boss_rush.ashes.title"), 0xFFFF6A2B,
                Component.translatable("boss_rush.ashes.desc", safePage + 1, totalPages), labels));
    }

    public static void handleChoice(ServerPlayer player, String nodeId, int optionIndex) {
        if (player == null || player.getServer() == null) {
            return;
        }
        // Read before clearing, because clearPlayerDialogue removes this entry. The dialogue state
        // and reading flag are reset even if the choice is then rejected.
        String openNodeId = OPEN_NODES.get(player.getUUID());
        clearPlayerDialogue(player.getUUID());
        CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID()).setReadingStory(false);

        // Closing the screen skips the node-id check and always releases nearby bosses.
        if (optionIndex < 0) {
            // Dialogue closed: unlock nearby bosses
            unlockNearbyBosses(player);
            return;
        }

        // A stale or mismatched node id is dropped with no effects.
        if (nodeId == null || !nodeId.equals(openNodeId)) {
            return;
        }

        if (nodeId.startsWith("boss_rush_page_")) {
            handleBossRushChoice(player, parsePage(nodeId, "boss_rush_page_"), optionIndex);
            return;
        }

        DialogueNode node = NODES.get(nodeId);
        if (node == null) {
            return;
        }
        if (node.options().isEmpty()) {
            unlockNearbyBosses(player);
            return;
        }
        // An out-of-range index is ignored, but the dialogue state was already cleared above.
        if (optionIndex >= node.options().size()) {
            return;
        }
        DialogueOption chosen = node.options().get(optionIndex);
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        // All effects run in one mutateAndSync, in the order trust, story choice, objective,
        // action. The action therefore sees the earlier changes.
        savedData.mutateAndSync(player, data -> {
            if (chosen.trustDelta() != 0) {
                data.addTrust(chosen.trustDelta());
            }
            if (chosen.storyChoiceKey() != null && !chosen.storyChoiceKey().isBlank()) {
                data.setStoryChoice(chosen.storyChoiceKey(), chosen.storyChoiceValue());
            }
            if (chosen.completeObjectiveId() != null && !chosen.completeObjectiveId().isBlank()) {
                data.completeObjective(chosen.completeObjectiveId());
            }
            if (chosen.actionId() != null && !chosen.actionId().isBlank()) {
                DialogueActionHandler.execute(chosen.actionId(), player, data);
            }
        });
        player.level().playSound(null, player.blockPosition(), ModSounds.DIALOGUE_ADVANCE.get(),
                SoundSource.PLAYERS, 0.5F, 1.0F);
        // The next node opens only after the effects and the sound. With no next node, the
        // conversation ends and nearby bosses are released.
        if (chosen.nextNodeId() != null && !chosen.nextNodeId().isBlank()) {
            openDialogue(player, chosen.nextNodeId());
        } else {
            unlockNearbyBosses(player);
        }
    }

    private static void unlockNearbyBosses(ServerPlayer player) {
        if (player == null || player.getServer() == null) return;
        // Searches the player's bounding box grown by 72 blocks on every side, and lifts the
        // pre-fight dialogue lock of each elemental boss found there.
        ServerLevel level = player.serverLevel();
        for (AbstractElementalBoss boss : level.getEntitiesOfClass(
                AbstractElementalBoss.class,
                player.getBoundingBox().inflate(72.0D))) {
            boss.unlockPreFightDialogue();
        }
    }

    private static void handleBossRushChoice(ServerPlayer player, int page, int optionIndex) {
        int pageSize = 2;
        // Page size and count are fixed here to match the five keys in openBossRushMenu: 2 per
        // page, 3 pages.
        int totalPages = 3;
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        int start = safePage * pageSize;
        int end = Math.min(5, start + pageSize);
        // countOnPage is 2 on pages 0 and 1 and 1 on page 2. The index equal to countOnPage is the
        // "more" button, and higher indexes do nothing.
        int countOnPage = end - start;

        if (optionIndex >= 0 && optionIndex < countOnPage) {
            // The index follows the order of the keys in openBossRushMenu, so page 1, option 1
            // gives 3, Galewraith.
            int bossIdx = start + optionIndex;
            ServerLevel level = player.serverLevel();
            Mob boss = null;
            switch (bossIdx) {
                case 0 -> boss = ModEntities.EMBERWARDEN.get().create(level);
                case 1 -> boss = ModEntities.TIDECALLER.get().create(level);
                case 2 -> boss = ModEntities.STONEBREAKER.get().create(level);
                case 3 -> boss = ModEntities.GALEWRAITH.get().create(level);
                case 4 -> boss = ModEntities.CINDER_BOSS.get().create(level);
            }
            if (boss != null) {
                // The boss is tagged in its persistent data as a boss-rush summon.
                boss.getPersistentData().putBoolean("BossRush", true);
                // It spawns 6 blocks along the look direction but at the player's feet height,
                // turned 180 degrees to face the player.
                Vec3 spawnPos = player.position().add(player.getLookAngle().scale(6.0D));
                boss.moveTo(spawnPos.x, player.getY(), spawnPos.z, player.getYRot() + 180.0F, 0.0F);
                // Placed first: the battle's intro pins its anchor to where Cinder stands.
                if (boss instanceof CinderBossEntity cinder) {
                    cinder.setMasked(false);
                    cinder.engageBattle();
                }
                level.addFreshEntity(boss);
                level.playSound(null, boss.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE,
                        0.9F, 1.0F);
                player.sendSystemMessage(Component.translatable("message.ashes.boss_rush_summoned"));
            }
        } else if (optionIndex == countOnPage) {
            int nextPage = (safePage + 1) % totalPages;
            openBossRushMenu(player, nextPage);
        }
    }

    private static int parsePage(String nodeId, String prefix) {
        // A suffix that is not an integer yields page 0. The boss-rush callers clamp out-of-range
        // values.
        try {
            return Integer.parseInt(nodeId.substring(prefix.length()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}
