/*
 * Sends a player's campaign data to the client and then opens the Wayfarer screen there. The wire
 * format belongs to PlayerCampaignData through writeToBuf and readFromBuf.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.PlayerCampaignData;

import net.minecraft.network.FriendlyByteBuf;

// Syncs campaign data and opens the Wayfarer screen on the client.
public record S2COpenWayfarerPacket(PlayerCampaignData data) {

    public static void encode(S2COpenWayfarerPacket packet, FriendlyByteBuf buf) {
        packet.data.writeToBuf(buf);
    }

    public static S2COpenWayfarerPacket decode(FriendlyByteBuf buf) {
        return new S2COpenWayfarerPacket(PlayerCampaignData.readFromBuf(buf));
    }

    public static void handle(S2COpenWayfarerPacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context ctx) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> {
                    // Sync comes before open; swapping them would open the screen before this
                    // packet's data reaches the client.
                    com.welrato.trusting.client.ClientHooks.syncCampaign(packet.data);
                    com.welrato.trusting.client.ClientHooks.openWayfarerScreen();
                });
        ctx.setPacketHandled(true);
    }
}
