/*
 * Sends two world-wide flags to the client, whether Orrin is defeated and whether the season 2
 * dark sky is active, and hands them to the client's world-state sync hook.
 */
package com.welrato.trusting.network;

import net.minecraft.network.FriendlyByteBuf;

// Syncs world-level flags to the client.
public record S2CSyncWorldStatePacket(boolean orrinDefeated, boolean season2DarkSky) {

    public static void encode(S2CSyncWorldStatePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.orrinDefeated);
        buf.writeBoolean(packet.season2DarkSky);
    }

    public static S2CSyncWorldStatePacket decode(FriendlyByteBuf buf) {
        // The booleans are read in the order encode wrote them; reordering the record components
        // without changing encode would swap the flags on the client.
        return new S2CSyncWorldStatePacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(S2CSyncWorldStatePacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context ctx) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.welrato.trusting.client.ClientHooks.syncWorldState(
                        packet.orrinDefeated, packet.season2DarkSky));
        ctx.setPacketHandled(true);
    }
}
