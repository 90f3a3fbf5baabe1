/*
 * Reports whether the player is holding flight boost. The server applies the flag through
 * CampaignEvents for that player.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.event.CampaignEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SFlightBoostPacket(boolean boosting) {

    public static void encode(C2SFlightBoostPacket packet, FriendlyByteBuf buffer) {
        // The payload is a single boolean, so true and false travel the same way.
        buffer.writeBoolean(packet.boosting());
    }

    public static C2SFlightBoostPacket decode(FriendlyByteBuf buffer) {
        return new C2SFlightBoostPacket(buffer.readBoolean());
    }

    public static void handle(C2SFlightBoostPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Packets without a sender player are ignored.
            if (player != null) {
                CampaignEvents.setFlightBoost(player, packet.boosting());
            }
        });
        context.setPacketHandled(true);
    }
}
