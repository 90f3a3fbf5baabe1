/*
 * Carries a player's answer to a boss quick-time prompt: the boss entity id, the element chosen,
 * and whether the prompt was cancelled. All three go to the essence siphon manager.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.event.EssenceSiphonManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Player answered the boss QTE prompt.
 */
public record C2SCompleteBossQtePacket(int bossEntityId, ElementType element, boolean cancelled) {

    public static void encode(C2SCompleteBossQtePacket msg, FriendlyByteBuf buf) {
        // Written as varint id, enum ordinal, then boolean; decode must read in exactly this
        // order.
        buf.writeVarInt(msg.bossEntityId);
        buf.writeEnum(msg.element);
        buf.writeBoolean(msg.cancelled);
    }

    public static C2SCompleteBossQtePacket decode(FriendlyByteBuf buf) {
        return new C2SCompleteBossQtePacket(
                buf.readVarInt(),
                buf.readEnum(ElementType.class),
                buf.readBoolean());
    }

    public static void handle(C2SCompleteBossQtePacket msg, CustomPayloadEvent.Context context) {
        // The sender is resolved inside the queued task, and a null sender skips the call.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // The values are forwarded as received, including the cancelled flag.
            EssenceSiphonManager.completeQteFromClient(player, msg.bossEntityId, msg.element, msg.cancelled);
        });
        context.setPacketHandled(true);
    }
}
