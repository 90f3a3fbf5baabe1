// Stand-in for the host's TrapDoorBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
}
