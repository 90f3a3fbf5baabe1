/*
 * Handles a client's request to switch element by moving the player's active element to the next
 * one inside a campaign-data update. If nothing is unlocked, the player gets an action-bar notice
 * instead. On a real change it may also start the flow state. It then shows the switch message and
 * plays a chime whose pitch depends on whether flow started.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SSwitchElementPacket(boolean forward) {
    public static void encode(C2SSwitchElementPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.forward);
    }

    public static C2SSwitchElementPacket decode(FriendlyByteBuf buf) {
        return new C2SSwitchElementPacket(buf.readBoolean());
    }

    public static void handle(C2SSwitchElementPacket packet, CustomPayloadEvent.Context ctx) {
        // The sender lookup and every campaign change run inside the enqueued task on the main
        // thread, not on the network thread that delivered the packet.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Spectators, a missing sender and a player with no server are dropped without
            // feedback, so nothing is cycled or synced.
            if (player == null || player.isSpectator() || player.getServer() == null) {
                return;
            }

            CampaignSavedData data = CampaignSavedData.get(player.getServer());
            // All reads and edits of the player's campaign data happen inside this callback so
            // they go through mutateAndSync together.
            data.mutateAndSync(player, campaignData -> {
                if (campaignData.getUnlockedElements().isEmpty()) {
                    player.displayClientMessage(Component.translatable("message.ashes.no_elements_yet"), true);
                    return;
                }

                ElementType from = campaignData.getActiveElement();
                ElementType active = campaignData.cycleActiveElement();
                // Flow is only tried when the cycle produced a different element; if it returns
                // the same one (active == from), the short-circuit skips tryActivateFlowOnSwitch
                // entirely.
                boolean flow = active != from && campaignData.tryActivateFlowOnSwitch(active);
                player.displayClientMessage(C2SSelectElementPacket.elementSwitchMessage(active, flow), true);
                // A null player argument leaves no listener out. Pitch is 1.55 when flow started
                // and 1.3 otherwise, both at volume 0.65.
                player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.65F, flow ? 1.55F : 1.3F);
            });
        });
        // This is set right away, before the enqueued task has run.
        ctx.setPacketHandled(true);
    }
}
