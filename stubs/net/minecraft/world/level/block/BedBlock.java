// Stand-in for the host's BedBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
}
