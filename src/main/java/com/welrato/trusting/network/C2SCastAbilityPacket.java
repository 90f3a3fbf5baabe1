/*
 * A client request to cast the ability bound to one slot. The server checks the sender and hands
 * the cast to the element ability handler.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.element.ElementAbilityHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SCastAbilityPacket(ElementType.AbilitySlot slot) {

    public static void encode(C2SCastAbilityPacket pkt, FriendlyByteBuf buf) {
        // writeEnum sends the ordinal, so client and server must declare AbilitySlot constants in
        // the same order.
        buf.writeEnum(pkt.slot);
    }

    public static C2SCastAbilityPacket decode(FriendlyByteBuf buf) {
        return new C2SCastAbilityPacket(buf.readEnum(ElementType.AbilitySlot.class));
    }

    public static void handle(C2SCastAbilityPacket pkt, CustomPayloadEvent.Context ctx) {
        // The sender lookup and the cast run inside the queued task, on the server main thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Spectators and packets without a sender player are dropped silently.
            if (player == null || player.isSpectator()) return;
            ElementAbilityHandler.castAbility(player, pkt.slot);
        });
        ctx.setPacketHandled(true);
    }
}
