// Stand-in for the host's KeyMapping: only what the mod uses.
package net.minecraft.client;

public class KeyMapping {
}
