/*
 * Sends the player's pick from a dialogue node: the node id and the index of the chosen option.
 * The server passes these to the dialogue registry.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.dialogue.DialogueRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SDialogueChoicePacket(String nodeId, int optionIndex) {

    public static void encode(C2SDialogueChoicePacket pkt, FriendlyByteBuf buf) {
        // writeUtf and readUtf use the same default maximum length of 32767 characters.
        buf.writeUtf(pkt.nodeId);
        // The varint keeps small option indices to one byte.
        buf.writeVarInt(pkt.optionIndex);
    }

    public static C2SDialogueChoicePacket decode(FriendlyByteBuf buf) {
        return new C2SDialogueChoicePacket(buf.readUtf(), buf.readVarInt());
    }

    public static void handle(C2SDialogueChoicePacket pkt, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // The registry receives both the node id and the index, so the choice is tied to the
            // node the client names.
            DialogueRegistry.handleChoice(player, pkt.nodeId, pkt.optionIndex);
        });
        ctx.setPacketHandled(true);
    }
}
