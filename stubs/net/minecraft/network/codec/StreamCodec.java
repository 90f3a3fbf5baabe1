// Stand-in for the host's StreamCodec: only what the mod uses.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {

    V decode(B buf);

    void encode(B buf, V value);
}
