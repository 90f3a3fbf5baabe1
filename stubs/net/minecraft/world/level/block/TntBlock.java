// Stand-in for the host's TntBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class TntBlock extends Block {
}
