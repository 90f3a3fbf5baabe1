/*
 * Carries a bodyless signal from client to server. encode writes nothing and decode builds a fresh
 * record, so both sides agree on a zero-byte payload. handle moves the work to the server thread
 * and passes the sending player to CampaignEvents.performSonicBoom.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.event.CampaignEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client → server: the flying player broke the sound barrier. */
public record C2SFlightSonicBoomPacket() {

    public static void encode(C2SFlightSonicBoomPacket packet, FriendlyByteBuf buffer) {
        // Empty packet body.
    }

    public static C2SFlightSonicBoomPacket decode(FriendlyByteBuf buffer) {
        return new C2SFlightSonicBoomPacket();
    }

    public static void handle(C2SFlightSonicBoomPacket packet, CustomPayloadEvent.Context context) {
        // enqueueWork runs the lambda on the main server thread rather than the network thread
        // that delivered the packet, so game state is touched on the usual thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // getSender can be null when there is no sending player connection; the boom is then
            // skipped instead of failing.
            if (player != null) {
                CampaignEvents.performSonicBoom(player);
            }
        });
        context.setPacketHandled(true);
    }
}
