// Stand-in for the host's ThrowableProjectile: only what the mod uses.
package net.minecraft.world.entity.projectile;

public abstract class ThrowableProjectile extends Projectile {
}
