// Stand-in for the host's ResourceManager: only what the mod uses.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
