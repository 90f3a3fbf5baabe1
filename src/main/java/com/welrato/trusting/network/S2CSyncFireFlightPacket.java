/*
 * Tells clients which fire-flight phase a player is in, keyed by the player's UUID. The phase
 * travels as a FireFlightPhase ordinal and is turned back into a phase through fromId on the
 * client, which stores it per player in the animation state. The flying flag is also sent, but
 * handle reads only the phase id.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.client.FireFlightAnimationState;
import com.welrato.trusting.data.FireFlightPhase;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record S2CSyncFireFlightPacket(UUID playerId, boolean fireFlying, int phaseId) {

    public S2CSyncFireFlightPacket(UUID playerId, boolean fireFlying) {
        // Derives the phase from the flag: true gives FLIGHT's ordinal and false gives IDLE's, so
        // callers that only know whether the player is flying still send a valid phase id.
        this(playerId, fireFlying, fireFlying ? FireFlightPhase.FLIGHT.ordinal() : FireFlightPhase.IDLE.ordinal());
    }

    public static void encode(S2CSyncFireFlightPacket packet, FriendlyByteBuf buffer) {
        buffer.writeUUID(packet.playerId());
        buffer.writeBoolean(packet.fireFlying());
        buffer.writeVarInt(packet.phaseId());
    }

    public static S2CSyncFireFlightPacket decode(FriendlyByteBuf buffer) {
        return new S2CSyncFireFlightPacket(buffer.readUUID(), buffer.readBoolean(), buffer.readVarInt());
    }

    public static void handle(S2CSyncFireFlightPacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context context) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> FireFlightAnimationState.setPhase(packet.playerId(), FireFlightPhase.fromId(packet.phaseId())));
        context.setPacketHandled(true);
    }
}
