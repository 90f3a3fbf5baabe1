// Stand-in for the host's ClientboundSetTitleTextPacket: only what the mod uses.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket {
}
