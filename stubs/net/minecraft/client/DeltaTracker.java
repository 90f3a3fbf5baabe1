// Stand-in for the host's DeltaTracker: only what the mod uses.
package net.minecraft.client;

public interface DeltaTracker {
}
