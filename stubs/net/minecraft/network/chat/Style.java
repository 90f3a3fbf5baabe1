// Stand-in for the host's Style: only what the mod uses.
package net.minecraft.network.chat;

public class Style {
}
