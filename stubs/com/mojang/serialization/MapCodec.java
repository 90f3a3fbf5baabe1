// Stand-in for the host's MapCodec: only what the mod uses.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
