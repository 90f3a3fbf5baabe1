// Stand-in for the host's MinecraftForge: only what the mod uses.
package net.minecraftforge.common;

public class MinecraftForge {
}
