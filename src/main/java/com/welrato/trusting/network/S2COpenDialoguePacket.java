/*
 * Carries one dialogue node from server to client: a node id, a speaker name with its color, the
 * body text and a list of option labels. encode writes these fields in a fixed order, and decode
 * must read them back in exactly that order because the buffer carries no field tags. handle
 * passes the decoded values to the client hook that opens the dialogue screen, running it only on
 * the client dist, and marks the payload handled either way.
 */
package com.welrato.trusting.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

// Opens the dialogue screen on the client.
public record S2COpenDialoguePacket(
        String nodeId,
        Component speaker,
        int speakerColor,
        Component text,
        List<Component> optionLabels
) {

    public static void encode(S2COpenDialoguePacket packet, FriendlyByteBuf buf) {
        buf.writeUtf(packet.nodeId);
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.encode(buf, packet.speaker);
        buf.writeInt(packet.speakerColor);
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.encode(buf, packet.text);
        // The label count goes first as a var-int so decode knows how many components follow; an
        // empty list writes 0 and decodes to an empty list.
        buf.writeVarInt(packet.optionLabels.size());
        for (Component label : packet.optionLabels) {
            ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.encode(buf, label);
        }
    }

    public static S2COpenDialoguePacket decode(FriendlyByteBuf buf) {
        String nodeId = buf.readUtf();
        Component speaker = ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.decode(buf);
        int color = buf.readInt();
        Component text = ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.decode(buf);
        int count = buf.readVarInt();
        // The list is presized from the decoded count, and the loop reads exactly that many
        // labels, so the options arrive in the server's order.
        List<Component> labels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            labels.add(ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.decode(buf));
        }
        return new S2COpenDialoguePacket(nodeId, speaker, color, text, labels);
    }

    public static void handle(S2COpenDialoguePacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context ctx) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.welrato.trusting.client.ClientHooks.openDialogue(packet.nodeId, packet.speaker,
                        packet.speakerColor, packet.text, packet.optionLabels));
        ctx.setPacketHandled(true);
    }
}
