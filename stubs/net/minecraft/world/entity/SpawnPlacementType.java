// Stand-in for the host's SpawnPlacementType: how a type's spawn position is checked.
package net.minecraft.world.entity;

/**
 * Empty here; the real interface declares isSpawnPositionOk.
 */
public interface SpawnPlacementType {
}
