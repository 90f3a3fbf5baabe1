// Stand-in for the host's ClientGamePacketListener: the client side that game packets go to.
package net.minecraft.network.protocol.game;

/**
 * Empty here, unlike the game's listener, which declares a handle method per clientbound packet.
 */
public interface ClientGamePacketListener {
}
