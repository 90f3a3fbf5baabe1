/*
 * A payload-free notice that the client finished the post-credits scene. The server hands the
 * sender to EndingSequenceManager.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.event.EndingSequenceManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SSeason2TeaserCompletePacket() {

    public static void encode(C2SSeason2TeaserCompletePacket packet, FriendlyByteBuf buf) {}

    public static C2SSeason2TeaserCompletePacket decode(FriendlyByteBuf buf) {
        return new C2SSeason2TeaserCompletePacket();
    }

    public static void handle(C2SSeason2TeaserCompletePacket packet, CustomPayloadEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            // Without a sender player, nothing happens apart from marking the packet handled.
            EndingSequenceManager.completePostCreditsScene(player);
        }
        ctx.setPacketHandled(true);
    }
}
