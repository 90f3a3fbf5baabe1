// Stand-in for the host's IClientItemExtensions: only what the mod uses.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
