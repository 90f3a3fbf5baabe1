/*
 * Switches the player's active element to one they already own. It may also trigger flow, and it
 * confirms the change with an action-bar message and a chime whose pitch marks flow. The changes
 * go through mutateAndSync on the campaign data.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SSelectElementPacket(ElementType element) {

    public static void encode(C2SSelectElementPacket pkt, FriendlyByteBuf buf) {
        // writeEnum sends the ordinal, so both sides need the same ElementType order.
        buf.writeEnum(pkt.element);
    }

    public static C2SSelectElementPacket decode(FriendlyByteBuf buf) {
        return new C2SSelectElementPacket(buf.readEnum(ElementType.class));
    }

    public static void handle(C2SSelectElementPacket pkt, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Spectators, missing senders and a missing server end the task before any data is
            // touched.
            if (player == null || player.isSpectator() || player.getServer() == null) return;
            CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
            savedData.mutateAndSync(player, data -> {
                // Elements the player does not own are ignored, with no message or sound.
                if (pkt.element == null || !data.hasElement(pkt.element)) return;
                // Choosing the element that is already active is a no-op, so flow is not
                // attempted.
                if (data.getActiveElement() == pkt.element) return;
                data.setActiveElement(pkt.element);
                // Flow is tried only after the new element is set, and its result picks both the
                // message suffix and the pitch.
                boolean flow = data.tryActivateFlowOnSwitch(pkt.element);
                player.displayClientMessage(elementSwitchMessage(pkt.element, flow), true);
                player.level().playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS,
                    0.7f,
                    flow ? 1.55f : 1.3f);
            });
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Builds the prefix followed by the element's translated name, then appends the flow suffix
     * only when flow triggered.
     */
    static Component elementSwitchMessage(ElementType element, boolean flow) {
        MutableComponent message = Component.translatable("message.ashes.active_element.prefix")
            .append(Component.translatable(element.getTranslationKey()));
        if (flow) {
            message.append(Component.translatable("message.ashes.active_element_flow"));
        }
        return message;
    }
}
