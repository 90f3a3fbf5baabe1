// Stand-in for the host's ServerGamePacketListenerImpl: only what the mod uses.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
