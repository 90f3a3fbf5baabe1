// Stand-in for the host's BarrelBlockEntity: only what the mod uses.
package net.minecraft.world.level.block.entity;

public class BarrelBlockEntity extends RandomizableContainerBlockEntity {
}
