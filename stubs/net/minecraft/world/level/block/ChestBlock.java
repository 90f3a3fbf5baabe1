// Stand-in for the host's ChestBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
}
