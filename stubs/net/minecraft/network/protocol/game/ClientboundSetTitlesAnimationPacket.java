// Stand-in for the host's ClientboundSetTitlesAnimationPacket: only what the mod uses.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
