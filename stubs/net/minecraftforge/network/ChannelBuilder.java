// Stand-in for the host's ChannelBuilder: only what the mod uses.
package net.minecraftforge.network;

public class ChannelBuilder {
}
