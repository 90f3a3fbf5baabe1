/*
 * Holds campaign state for the whole world: per-player progress keyed by UUID, a set of built
 * island ids, a hearth timeline mode and two world flags. It is stored in the overworld's data
 * storage and round-trips through NBT via load and save. Most setters call setDirty only on a real
 * change, so the storage rewrites the data when needed. Player progress reaches clients as sync
 * packets: syncIfDirty compares a compact snapshot with the last one sent and skips unchanged
 * players, while syncToPlayer and mutateAndSync always send.
 */
package com.welrato.trusting.data;

import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CSyncCampaignPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public class CampaignSavedData extends SavedData {
    private static final String DATA_NAME = "ashes_campaign";

    private final Map<UUID, PlayerCampaignData> players = new HashMap<>();
    private final Set<String> builtIslands = new HashSet<>();
    private String hearthTimelineMode = "bright";
    private boolean orrinDefeated;
    private boolean season2DarkSky;

    /**
     * Fingerprint of the fields that clients are synced with; record equality compares it
     * component by component.
     */
    private record SyncSnapshot(
            int focus,
            ElementType activeElement,
            CampaignAct currentAct,
            int unlockedMask,
            int objectivesHash,
            int trustScore,
            boolean prologueCompleted
    ) {
        static SyncSnapshot capture(PlayerCampaignData data) {
            // Packs unlocked elements into a bitmask by ordinal, so FIRE (ordinal 1) plus AIR
            // (ordinal 4) gives 2 + 16 = 18; reordering ElementType changes every mask.
            int mask = 0;
            for (ElementType el : data.getUnlockedElements()) {
                mask |= 1 << el.ordinal();
            }
            // Only the hash code of the completed objectives is kept, so the snapshot holds no
            // reference to the collection itself.
            return new SyncSnapshot(
                    data.getFocus(),
                    data.getActiveElement(),
                    data.getCurrentAct(),
                    mask,
                    data.getCompletedObjectives().hashCode(),
                    data.getTrustScore(),
                    data.isPrologueCompleted()
            );
        }
    }

    /**
     * In memory only and not written by save, so it is empty after a load and the first
     * syncIfDirty for each player always sends.
     */
    private final Map<UUID, SyncSnapshot> lastSyncedSnapshots = new HashMap<>();

    /**
     * Returns the stored instance, creating an empty one on first use or loading it from disk
     * through load.
     */
    public static CampaignSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(
                        CampaignSavedData::new,
                        CampaignSavedData::load,
                        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
                ),
                DATA_NAME
        );
    }

    /**
     * Absent tags read back as empty or false, so older saves keep the defaults. Player keys that
     * are not valid UUIDs are skipped, as is any entry whose loader throws
     * IllegalArgumentException.
     */
    public static CampaignSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CampaignSavedData data = new CampaignSavedData();
        CompoundTag playersTag = tag.getCompound("Players");
        for (String key : playersTag.getAllKeys()) {
            try {
                UUID uuid = UUID.fromString(key);
                PlayerCampaignData playerData = PlayerCampaignData.loadFromTag(playersTag.getCompound(key));
                data.players.put(uuid, playerData);
            } catch (IllegalArgumentException ignored) {
            }
        }
        ListTag builtTag = tag.getList("BuiltIslands", Tag.TAG_STRING);
        for (int i = 0; i < builtTag.size(); i++) {
            data.builtIslands.add(builtTag.getString(i));
        }
        // A missing or blank mode keeps the default "bright".
        String mode = tag.getString("HearthTimelineMode");
        if (!mode.isBlank()) {
            data.hearthTimelineMode = mode;
        }
        data.orrinDefeated = tag.getBoolean("OrrinDefeated");
        data.season2DarkSky = tag.getBoolean("Season2DarkSky");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag playersTag = new CompoundTag();
        // Players are keyed by the UUID's string form, which load parses back with
        // UUID.fromString.
        for (Map.Entry<UUID, PlayerCampaignData> entry : players.entrySet()) {
            playersTag.put(entry.getKey().toString(), entry.getValue().saveToTag());
        }
        tag.put("Players", playersTag);

        ListTag builtTag = new ListTag();
        for (String islandId : builtIslands) {
            builtTag.add(StringTag.valueOf(islandId));
        }
        tag.put("BuiltIslands", builtTag);
        tag.putString("HearthTimelineMode", hearthTimelineMode);
        tag.putBoolean("OrrinDefeated", orrinDefeated);
        tag.putBoolean("Season2DarkSky", season2DarkSky);
        return tag;
    }

    public boolean isOrrinDefeated() { return orrinDefeated; }
    /**
     * The setter compares before writing, so setDirty fires only when the flag actually flips.
     */
    public void setOrrinDefeated(boolean defeated) {
        if (this.orrinDefeated != defeated) {
            this.orrinDefeated = defeated;
            setDirty();
        }
    }

    public boolean isSeason2DarkSky() { return season2DarkSky; }
    public void setSeason2DarkSky(boolean darkSky) {
        if (this.season2DarkSky != darkSky) {
            this.season2DarkSky = darkSky;
            setDirty();
        }
    }

    public String getHearthTimelineMode() { return hearthTimelineMode; }

    public void setHearthTimelineMode(String mode) {
        // Null or blank resets to "bright", the same default that load keeps.
        String next = mode == null || mode.isBlank() ? "bright" : mode;
        if (!next.equals(hearthTimelineMode)) {
            hearthTimelineMode = next;
            setDirty();
        }
    }

    public boolean isIslandBuilt(String islandId) {
        return builtIslands.contains(islandId);
    }

    /**
     * Set.add returns false for a duplicate, so marking an island twice does not dirty the data;
     * clearIslandBuilt likewise dirties only on a real removal.
     */
    public void markIslandBuilt(String islandId) {
        if (builtIslands.add(islandId)) setDirty();
    }

    public void clearIslandBuilt(String islandId) {
        if (builtIslands.remove(islandId)) setDirty();
    }

    /**
     * Marks dirty only when a new entry is created, so the new player gets saved; lookups of
     * existing players change nothing.
     */
    public PlayerCampaignData getOrCreatePlayerData(UUID uuid) {
        return players.computeIfAbsent(uuid, k -> {
            setDirty();
            return new PlayerCampaignData();
        });
    }

    /**
     * Sends unconditionally and records the snapshot, so a following syncIfDirty with no changes
     * sends nothing.
     */
    public void syncToPlayer(ServerPlayer player) {
        PlayerCampaignData data = getOrCreatePlayerData(player.getUUID());
        lastSyncedSnapshots.put(player.getUUID(), SyncSnapshot.capture(data));
        ModNetwork.sendToPlayer(player, new S2CSyncCampaignPacket(data));
    }

    /**
     * A changed snapshot means the player data was changed in place, possibly without a setter
     * here, so this also marks the data dirty before sending.
     */
    public void syncIfDirty(ServerPlayer player) {
        PlayerCampaignData data = getOrCreatePlayerData(player.getUUID());
        SyncSnapshot current = SyncSnapshot.capture(data);
        SyncSnapshot last = lastSyncedSnapshots.get(player.getUUID());
        if (!current.equals(last)) {
            setDirty();
            lastSyncedSnapshots.put(player.getUUID(), current);
            ModNetwork.sendToPlayer(player, new S2CSyncCampaignPacket(data));
        }
    }

    /**
     * Dropping the snapshot forces the next syncIfDirty for that UUID to send; null is ignored.
     */
    public void clearSyncCache(UUID uuid) {
        if (uuid != null) lastSyncedSnapshots.remove(uuid);
    }

    /**
     * Marks dirty without checking whether the mutator changed anything, then always sends a full
     * sync and refreshes the snapshot.
     */
    public void mutateAndSync(ServerPlayer player, Consumer<PlayerCampaignData> mutator) {
        PlayerCampaignData data = getOrCreatePlayerData(player.getUUID());
        mutator.accept(data);
        setDirty();
        syncToPlayer(player);
    }
}
