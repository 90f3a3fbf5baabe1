// Stand-in for the host's FriendlyByteBuf: only what the mod uses.
package net.minecraft.network;

public class FriendlyByteBuf {
}
