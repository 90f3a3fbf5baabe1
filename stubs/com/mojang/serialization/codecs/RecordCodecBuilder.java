// Stand-in for the host's RecordCodecBuilder: only what the mod uses.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O, F> {

    public static class Instance<O> {
    }
}
