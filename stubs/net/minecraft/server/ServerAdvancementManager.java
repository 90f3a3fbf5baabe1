// Stand-in for the host's ServerAdvancementManager: only what the mod uses.
package net.minecraft.server;

public class ServerAdvancementManager {
}
