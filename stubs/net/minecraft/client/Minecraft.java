// Stand-in for the host's Minecraft: only what the mod uses.
package net.minecraft.client;

public class Minecraft {
}
