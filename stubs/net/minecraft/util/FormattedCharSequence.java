// Stand-in for the host's FormattedCharSequence: only what the mod uses.
package net.minecraft.util;

public interface FormattedCharSequence {
}
