// Stand-in for the host's ProfilerFiller: only what the mod uses.
package net.minecraft.util.profiling;

/**
 * Unlike Minecraft, this declares no methods.
 */
public interface ProfilerFiller {
}
