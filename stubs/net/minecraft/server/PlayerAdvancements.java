// Stand-in for the host's PlayerAdvancements: only what the mod uses.
package net.minecraft.server;

public class PlayerAdvancements {
}
