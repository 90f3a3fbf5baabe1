/*
 * Sends a player's thruster value and remaining cooldown in ticks to the client, which records
 * both in the per-player fire-flight animation state. Fields go out as UUID, float, var-int, and
 * decode reads them back in that order.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.client.FireFlightAnimationState;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record S2CSyncFlightThrusterPacket(UUID playerId, float value, int cooldownTicks) {

    public static void encode(S2CSyncFlightThrusterPacket packet, FriendlyByteBuf buffer) {
        buffer.writeUUID(packet.playerId());
        // The float is written as four raw bytes, so it arrives exactly as sent.
        buffer.writeFloat(packet.value());
        buffer.writeVarInt(packet.cooldownTicks());
    }

    public static S2CSyncFlightThrusterPacket decode(FriendlyByteBuf buffer) {
        return new S2CSyncFlightThrusterPacket(buffer.readUUID(), buffer.readFloat(), buffer.readVarInt());
    }

    public static void handle(S2CSyncFlightThrusterPacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context context) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> FireFlightAnimationState.setThruster(packet.playerId(), packet.value(), packet.cooldownTicks()));
        context.setPacketHandled(true);
    }
}
