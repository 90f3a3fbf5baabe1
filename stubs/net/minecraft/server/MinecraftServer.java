// Stand-in for the host's MinecraftServer: only what the mod uses.
package net.minecraft.server;

public class MinecraftServer {
}
