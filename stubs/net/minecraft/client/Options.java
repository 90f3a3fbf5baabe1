// Stand-in for the host's Options: only what the mod uses.
package net.minecraft.client;

public class Options {
}
