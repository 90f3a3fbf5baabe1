// Stand-in for the host's CropBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class CropBlock extends Block {
}
