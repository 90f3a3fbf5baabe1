// Stand-in for the host's ByteBufCodecs: only what the mod uses.
package net.minecraft.network.codec;

public interface ByteBufCodecs {
}
