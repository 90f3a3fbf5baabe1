// Stand-in for the host's PreparableReloadListener: only what the mod uses.
package net.minecraft.server.packs.resources;

/**
 * Minecraft's interface declares an asynchronous reload method instead.
 */
public interface PreparableReloadListener {

    // The stand-in's reload: the host calls it on every listener when it loads data.
    void onResourceManagerReload(ResourceManager manager);
}
