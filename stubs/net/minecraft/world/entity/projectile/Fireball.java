// Stand-in for the host's Fireball: only what the mod uses.
package net.minecraft.world.entity.projectile;

public abstract class Fireball extends Projectile {
}
