// Stand-in for the host's FormattedCharSink: only what the mod uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {

    boolean accept(int index, Style style, int codePoint);
}
