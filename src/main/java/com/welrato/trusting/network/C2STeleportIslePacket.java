/*
 * Handles a client's travel choice by matching a destination string against the overworld, the
 * boss rush menu or a floating isle id, in that order. Before choosing, it always clears the
 * player's dialogue and reading-story flag. Boss rush and isle travel are gated by campaign
 * progress. A locked isle gets a red requirement message and a campaign resync instead of a
 * teleport.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.world.FloatingIslesDimension;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2STeleportIslePacket(String destinationId) {
    /**
     * Both targets are compared case-insensitively after trimming, so " Overworld " matches too.
     */
    public static final String TARGET_OVERWORLD = "overworld";
    public static final String TARGET_BOSS_RUSH = "boss_rush";

    public static void encode(C2STeleportIslePacket packet, FriendlyByteBuf buf) {
        // writeUtf needs a non-null string, so a null id travels as an empty string.
        buf.writeUtf(packet.destinationId == null ? "" : packet.destinationId);
    }

    public static C2STeleportIslePacket decode(FriendlyByteBuf buf) {
        return new C2STeleportIslePacket(buf.readUtf());
    }

    public static void handle(C2STeleportIslePacket packet, CustomPayloadEvent.Context ctx) {
        // Unlike the element switch, this runs its work directly in the handler; ModNetwork
        // registers it with consumerMainThread.
        ServerPlayer player = ctx.getSender();
        if (player == null || player.getServer() == null) {
            ctx.setPacketHandled(true);
            return;
        }

        // A null id becomes the empty string, so the branches below never see null.
        String destination = packet.destinationId == null ? "" : packet.destinationId.trim();

        CampaignSavedData data = CampaignSavedData.get(player.getServer());
        PlayerCampaignData pcd = data.getOrCreatePlayerData(player.getUUID());

        // This reset happens before any branch, so even an unknown or locked destination closes
        // the player's dialogue and clears the reading flag.
        DialogueRegistry.clearPlayerDialogue(player.getUUID());
        pcd.setReadingStory(false);

        if (TARGET_OVERWORLD.equalsIgnoreCase(destination)) {
            FloatingIslesDimension.teleportToOverworld(player);
            ctx.setPacketHandled(true);
            return;
        }

        if (TARGET_BOSS_RUSH.equalsIgnoreCase(destination)) {
            // Boss Rush is only available once the story has ended.
            if (pcd.hasObjective("ending_reached") || pcd.getCurrentAct().isPostStory()) {
                // The menu opens at 0.
                DialogueRegistry.openBossRushMenu(player, 0);
            }
            ctx.setPacketHandled(true);
            return;
        }

        // Any other destination is treated as an isle id; unknown ids are ignored.
        FloatingIslesDimension.IsleId isleId = FloatingIslesDimension.IsleId.byId(destination);
        // Ids that byId cannot resolve are dropped silently.
        if (isleId == null) {
            ctx.setPacketHandled(true);
            return;
        }

        boolean unlocked = FloatingIslesDimension.isIsleUnlocked(isleId, pcd);
        if (!unlocked) {
            // The lock message key depends on both the isle and the player's progress.
            String lockKey = FloatingIslesDimension.getIsleLockRequirementKey(isleId, pcd);
            player.sendSystemMessage(Component.translatable(lockKey).withStyle(ChatFormatting.RED));
            // The player's campaign data is pushed again after the refusal.
            data.syncToPlayer(player);
            ctx.setPacketHandled(true);
            return;
        }

        // The arrival message is sent only after teleportToIsle returns, and it names the isle
        // through its translation key.
        FloatingIslesDimension.teleportToIsle(player, isleId);
        player.sendSystemMessage(Component.translatable(
                "message.ashes.arrived",
                Component.translatable(isleId.getTranslationKey())));
        ctx.setPacketHandled(true);
    }
}
