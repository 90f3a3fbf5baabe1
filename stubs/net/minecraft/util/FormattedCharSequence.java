// Stand-in for the host's FormattedCharSequence: only what the mod uses.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {

    /** Hands each code point to the sink in order; stops, returning false, where the sink returns false. */
    boolean accept(FormattedCharSink sink);
}
