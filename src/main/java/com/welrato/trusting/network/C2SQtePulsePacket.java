/*
 * Reports the result of one quick-time pulse identified by a string id. The outcome is recorded as
 * a story choice; success also restores focus and plays a pickup sound.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.CampaignSavedData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SQtePulsePacket(String qteId, boolean success) {

    public static void encode(C2SQtePulsePacket pkt, FriendlyByteBuf buf) {
        buf.writeUtf(pkt.qteId);
        buf.writeBoolean(pkt.success);
    }

    public static C2SQtePulsePacket decode(FriendlyByteBuf buf) {
        return new C2SQtePulsePacket(buf.readUtf(), buf.readBoolean());
    }

    public static void handle(C2SQtePulsePacket pkt, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.getServer() == null) return;
            // The edits run inside mutateAndSync for this player's campaign data.
            CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> {
                // The key is prefixed with the id, for example "gate" becomes "qte_gate", and the
                // value is "success" or "missed".
                data.setStoryChoice("qte_" + pkt.qteId, pkt.success ? "success" : "missed");
                if (pkt.success) {
                    // Focus regenerates by 20 only on success; a miss records the result and
                    // nothing else.
                    data.regenerateFocus(20);
                    player.level().playSound(null, player.blockPosition(),
                        SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.4f);
                }
            });
        });
        ctx.setPacketHandled(true);
    }
}
