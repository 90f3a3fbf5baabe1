// Stand-in for the host's SimpleJsonResourceReloadListener: only what the mod uses.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
}
