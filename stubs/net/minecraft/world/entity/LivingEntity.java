// Stand-in for the host's LivingEntity: only what the mod uses.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
