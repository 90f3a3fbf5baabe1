// Stand-in for the host's FallingBlockEntity: only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class FallingBlockEntity extends Entity {
}
