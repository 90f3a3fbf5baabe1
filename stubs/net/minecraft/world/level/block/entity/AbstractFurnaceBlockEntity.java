// Stand-in for the host's AbstractFurnaceBlockEntity: only what the mod uses.
package net.minecraft.world.level.block.entity;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
}
