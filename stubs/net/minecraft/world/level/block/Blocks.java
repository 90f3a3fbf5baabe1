// Stand-in for the host's Blocks: only what the mod uses.
package net.minecraft.world.level.block;

public class Blocks {
}
