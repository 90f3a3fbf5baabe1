/*
 * Pushes a player's campaign data to the client without opening any screen; it uses the same
 * PlayerCampaignData buffer format and client sync hook as the Wayfarer packet.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.PlayerCampaignData;

import net.minecraft.network.FriendlyByteBuf;

// Syncs campaign data to the client.
public record S2CSyncCampaignPacket(PlayerCampaignData data) {

    public static void encode(S2CSyncCampaignPacket packet, FriendlyByteBuf buf) {
        packet.data.writeToBuf(buf);
    }

    public static S2CSyncCampaignPacket decode(FriendlyByteBuf buf) {
        return new S2CSyncCampaignPacket(PlayerCampaignData.readFromBuf(buf));
    }

    public static void handle(S2CSyncCampaignPacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context ctx) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.welrato.trusting.client.ClientHooks.syncCampaign(packet.data));
        // setPacketHandled sits outside the dist check, so the payload is marked handled even
        // where the client body does not run.
        ctx.setPacketHandled(true);
    }
}
