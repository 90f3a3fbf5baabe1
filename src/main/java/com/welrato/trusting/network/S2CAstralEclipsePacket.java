/*
 * Delivers the astral eclipse start to the client, carrying its windup and fade durations in
 * ticks. The handler passes them to ClientHooks only when running on the client.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.client.ClientHooks;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/** Server -> client: starts the astral eclipse effect with the given windup and fade durations. */
public record S2CAstralEclipsePacket(int windupTicks, int fadeTicks) {

    public static void encode(S2CAstralEclipsePacket packet, FriendlyByteBuf buf) {
        // Written as varints, windup first and then fade; decode reads them in the same order.
        buf.writeVarInt(packet.windupTicks());
        buf.writeVarInt(packet.fadeTicks());
    }

    public static S2CAstralEclipsePacket decode(FriendlyByteBuf buf) {
        return new S2CAstralEclipsePacket(buf.readVarInt(), buf.readVarInt());
    }

    public static void handle(S2CAstralEclipsePacket packet, CustomPayloadEvent.Context ctx) {
        // The nested supplier keeps ClientHooks from being loaded on a dedicated server, where
        // this lambda never runs.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientHooks.startAstralEclipse(packet.windupTicks(), packet.fadeTicks()));
        ctx.setPacketHandled(true);
    }
}
