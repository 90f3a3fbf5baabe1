// Stand-in for the host's ChestBlockEntity: only what the mod uses.
package net.minecraft.world.level.block.entity;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
}
