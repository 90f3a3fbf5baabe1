/*
 * Starts a boss quick-time event on the client, given the boss's entity id, its element type and
 * its block position. encode and decode share the order var-int id, enum, block position. The enum
 * is sent by ordinal, so both sides need the same ElementType constant order.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.ElementType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

// Opens the boss QTE screen on the client.
public record S2CStartBossQtePacket(int bossEntityId, ElementType element, BlockPos bossPos) {

    public static void encode(S2CStartBossQtePacket packet, FriendlyByteBuf buf) {
        buf.writeVarInt(packet.bossEntityId);
        buf.writeEnum(packet.element);
        buf.writeBlockPos(packet.bossPos);
    }

    public static S2CStartBossQtePacket decode(FriendlyByteBuf buf) {
        return new S2CStartBossQtePacket(buf.readVarInt(), buf.readEnum(ElementType.class), buf.readBlockPos());
    }

    public static void handle(S2CStartBossQtePacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context ctx) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.welrato.trusting.client.ClientHooks.openBossQteScreen(
                        packet.bossEntityId, packet.element, packet.bossPos));
        ctx.setPacketHandled(true);
    }
}
