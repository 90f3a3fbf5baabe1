// Stand-in for the host's SpawnPlacementTypes: only what the mod uses.
package net.minecraft.world.entity;

public class SpawnPlacementTypes {
    /**
     * Checks nothing; the real ON_GROUND needs a valid block below and room above.
     */
    public static final SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
    };
}
