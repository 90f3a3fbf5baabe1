// Stand-in for the host's BaseFireBlock: only what the mod uses.
package net.minecraft.world.level.block;

public abstract class BaseFireBlock extends Block {
}
