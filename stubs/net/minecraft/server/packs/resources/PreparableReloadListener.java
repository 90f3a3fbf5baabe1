// Stand-in for the host's PreparableReloadListener: only what the mod uses.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
