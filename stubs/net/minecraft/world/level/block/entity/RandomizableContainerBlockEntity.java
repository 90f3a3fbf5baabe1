// Stand-in for the host's RandomizableContainerBlockEntity: only what the mod uses.
package net.minecraft.world.level.block.entity;

public abstract class RandomizableContainerBlockEntity extends BlockEntity {
}
