/*
 * Sends a shake intensity and duration to the client, which hands them to ClientHooks for the
 * camera effect. On a non-client side the handler only marks the packet handled.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.client.ClientHooks;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Server → Client: orders a client-side camera shake.
 */
public record S2CCameraShakePacket(float intensity, int durationTicks) {
    public static void encode(S2CCameraShakePacket packet, FriendlyByteBuf buf) {
        // Fixed-width fields take four bytes each, one float and one int, and decode reads them in
        // this order.
        buf.writeFloat(packet.intensity);
        buf.writeInt(packet.durationTicks);
    }

    public static S2CCameraShakePacket decode(FriendlyByteBuf buf) {
        return new S2CCameraShakePacket(buf.readFloat(), buf.readInt());
    }

    public static void handle(S2CCameraShakePacket packet, CustomPayloadEvent.Context ctx) {
        // The effect only runs on the client; the nested supplier keeps ClientHooks from loading
        // elsewhere.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.triggerCameraShake(packet.intensity, packet.durationTicks));
        ctx.setPacketHandled(true);
    }
}
