// Stand-in for the host's ResourceManager: only what the mod uses. The stand-in's listeners read
// data from the class path, so the host passes Empty.INSTANCE.
package net.minecraft.server.packs.resources;

/**
 * Declares no methods, where Minecraft's version lists and opens pack resources.
 */
public interface ResourceManager {

    enum Empty implements ResourceManager {
        INSTANCE
    }
}
