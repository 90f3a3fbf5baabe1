/*
 * Carries an element and a tick duration to the client, which starts the matching descent sound
 * through AerialDescentAudio. Encode and decode agree on the field order: element first, then
 * duration.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.client.AerialDescentAudio;
import com.welrato.trusting.data.ElementType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/** Starts the client-only aerial-descent audio for the given element. */
public record S2CDescentAudioPacket(ElementType element, int durationTicks) {

    public static void encode(S2CDescentAudioPacket packet, FriendlyByteBuf buffer) {
        // writeEnum sends the constant's ordinal, so both sides need ElementType declared in the
        // same order.
        buffer.writeEnum(packet.element());
        buffer.writeVarInt(packet.durationTicks());
    }

    public static S2CDescentAudioPacket decode(FriendlyByteBuf buffer) {
        // readEnum rebuilds the element from the ordinal written by encode.
        return new S2CDescentAudioPacket(buffer.readEnum(ElementType.class), buffer.readVarInt());
    }

    public static void handle(S2CDescentAudioPacket packet, CustomPayloadEvent.Context context) {
        // Only runs on the client, so AerialDescentAudio is never touched on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AerialDescentAudio.start(packet.element(), packet.durationTicks()));
        context.setPacketHandled(true);
    }
}
