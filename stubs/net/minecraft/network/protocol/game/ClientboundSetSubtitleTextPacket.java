// Stand-in for the host's ClientboundSetSubtitleTextPacket: only what the mod uses.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
