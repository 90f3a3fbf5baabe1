/*
 * Sends one ability's visual effect from server to client: element, slot, a position, a second
 * vector and whether the receiver is the caster. encode and decode must keep the same field order:
 * two enums, six doubles, then the boolean. A change in one but not the other shifts every later
 * field. On arrival the handler forwards every field to ClientHooks.playAbilityVisual, on the
 * physical client only.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.client.ClientHooks;
import com.welrato.trusting.data.ElementType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Server → client: plays an ability's visuals at a point. dx, dy, dz are a direction, except
 * where ClientHooks.playAbilityVisual reads dy as a selector.
 */
public record S2CAbilityVisualPacket(ElementType element, ElementType.AbilitySlot slot,
                                     double x, double y, double z,
                                     double dx, double dy, double dz, boolean isCaster) {

    public static void encode(S2CAbilityVisualPacket packet, FriendlyByteBuf buffer) {
        // writeEnum sends the constant's ordinal. Client and server must therefore have the same
        // constant order in ElementType and AbilitySlot.
        buffer.writeEnum(packet.element());
        buffer.writeEnum(packet.slot());
        buffer.writeDouble(packet.x());
        buffer.writeDouble(packet.y());
        buffer.writeDouble(packet.z());
        buffer.writeDouble(packet.dx());
        buffer.writeDouble(packet.dy());
        buffer.writeDouble(packet.dz());
        buffer.writeBoolean(packet.isCaster());
    }

    public static S2CAbilityVisualPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so these reads line up with the
        // write order in encode: element, slot, x, y, z, dx, dy, dz, isCaster.
        return new S2CAbilityVisualPacket(buffer.readEnum(ElementType.class), buffer.readEnum(ElementType.AbilitySlot.class),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readBoolean());
    }

    public static void handle(S2CAbilityVisualPacket packet, CustomPayloadEvent.Context context) {
        // DistExecutor keeps ClientHooks from loading on a dedicated server. The packet is still
        // marked handled there.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.playAbilityVisual(packet.element(), packet.slot(),
                packet.x(), packet.y(), packet.z(), packet.dx(), packet.dy(), packet.dz(), packet.isCaster()));
        context.setPacketHandled(true);
    }
}
