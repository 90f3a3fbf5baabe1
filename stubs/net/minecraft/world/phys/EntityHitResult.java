// Stand-in for the host's EntityHitResult: only what the mod uses.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
