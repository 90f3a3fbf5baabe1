// Stand-in for the host's AbstractFurnaceBlock: only what the mod uses.
package net.minecraft.world.level.block;

public abstract class AbstractFurnaceBlock extends Block {
}
