// Stand-in for the host's SlabBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class SlabBlock extends Block {
}
