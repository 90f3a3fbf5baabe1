// Stand-in for the host's CampfireBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {
}
