/*
 * A payload-free request for the server to send this player's campaign data.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.CampaignSavedData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Client-to-server request: send this player's campaign data immediately.
 */
public record C2SRequestCampaignSyncPacket() {

    public static void encode(C2SRequestCampaignSyncPacket pkt, FriendlyByteBuf buf) {}

    public static C2SRequestCampaignSyncPacket decode(FriendlyByteBuf buf) {
        return new C2SRequestCampaignSyncPacket();
    }

    /**
     * No fields to read; the only work is the sync call.
     */
    public static void handle(C2SRequestCampaignSyncPacket pkt, CustomPayloadEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        // Requires both a sender and a server; otherwise nothing is sent.
        if (player != null && player.getServer() != null) {
            CampaignSavedData.get(player.getServer()).syncToPlayer(player);
        }
        ctx.setPacketHandled(true);
    }
}
