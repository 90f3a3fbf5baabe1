// Stand-in for the host's Codec: only what the mod uses.
package com.mojang.serialization;

public interface Codec<A> {
}
