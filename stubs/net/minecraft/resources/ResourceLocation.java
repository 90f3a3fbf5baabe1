// Stand-in for the host's ResourceLocation: only what the mod uses.
package net.minecraft.resources;

public class ResourceLocation {
}
