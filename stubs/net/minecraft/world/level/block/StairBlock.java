// Stand-in for the host's StairBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class StairBlock extends Block {
}
