// Stand-in for the host's ClientboundClearTitlesPacket: only what the mod uses.
package net.minecraft.network.protocol.game;

public class ClientboundClearTitlesPacket {
}
