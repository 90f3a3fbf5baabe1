// Stand-in for the host's DistExecutor: only what the mod uses.
package net.minecraftforge.fml;

public class DistExecutor {
}
