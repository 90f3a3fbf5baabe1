// Stand-in for the host's TransparentBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class TransparentBlock extends Block {
}
