// Stand-in for the host's Mth: only what the mod uses.
package net.minecraft.util;

public class Mth {
}
