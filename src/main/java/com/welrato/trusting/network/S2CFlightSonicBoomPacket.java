/*
 * Signals the client to play the flight sonic boom; the packet has no fields. On the client the
 * handler calls FireFlightAnimationState's trigger.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.client.FireFlightAnimationState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/** Server → client: triggers the flight sonic boom effect. */
public record S2CFlightSonicBoomPacket() {

    public static void encode(S2CFlightSonicBoomPacket packet, FriendlyByteBuf buffer) {
        // Empty packet body.
    }

    public static S2CFlightSonicBoomPacket decode(FriendlyByteBuf buffer) {
        // No bytes are read, matching the empty body written by encode.
        return new S2CFlightSonicBoomPacket();
    }

    public static void handle(S2CFlightSonicBoomPacket packet, CustomPayloadEvent.Context context) {
        // The method reference is the Runnable returned by the outer supplier, so
        // FireFlightAnimationState is only loaded on the client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> FireFlightAnimationState::triggerSonicBoom);
        context.setPacketHandled(true);
    }
}
