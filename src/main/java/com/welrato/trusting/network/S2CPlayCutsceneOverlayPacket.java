/*
 * Tells the client to play a cutscene overlay with a title, subtitle, narrator line, a duration in
 * ticks and a flashback tint flag. The three texts travel as full chat components in a fixed
 * order, followed by the duration as a var-int and the flag as a boolean. handle forwards all five
 * values to the client hook only on the client dist.
 */
package com.welrato.trusting.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

// Triggers the client-side cutscene overlay.
public record S2CPlayCutsceneOverlayPacket(Component title, Component subtitle,
                    Component narratorLine, int durationTicks, boolean flashbackTint) {

    /**
     * Convenience constructor that takes translation keys: each string becomes a translatable
     * component, so the client resolves the key in its own language instead of receiving finished
     * text.
     */
    public S2CPlayCutsceneOverlayPacket(String title, String subtitle, String narratorLine,
                   int durationTicks, boolean flashbackTint) {
        this(Component.translatable(title), Component.translatable(subtitle),
            Component.translatable(narratorLine), durationTicks, flashbackTint);
    }

    public static void encode(S2CPlayCutsceneOverlayPacket packet, FriendlyByteBuf buf) {
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.encode(buf, packet.title);
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.encode(buf, packet.subtitle);
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.encode(buf, packet.narratorLine);
        buf.writeVarInt(packet.durationTicks);
        buf.writeBoolean(packet.flashbackTint);
    }

    public static S2CPlayCutsceneOverlayPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three components are read as title,
        // subtitle and narrator line, matching encode's write order.
        return new S2CPlayCutsceneOverlayPacket(
                ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.decode(buf),
                ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.decode(buf),
                ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.decode(buf),
                buf.readVarInt(), buf.readBoolean());
    }

    public static void handle(S2CPlayCutsceneOverlayPacket packet, net.minecraftforge.event.network.CustomPayloadEvent.Context ctx) {
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.welrato.trusting.client.ClientHooks.playCutscene(
                        packet.title, packet.subtitle, packet.narratorLine, packet.durationTicks, packet.flashbackTint));
        ctx.setPacketHandled(true);
    }
}
