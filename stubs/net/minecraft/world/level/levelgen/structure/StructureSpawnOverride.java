// Stand-in for the host's StructureSpawnOverride: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

/**
 * Has no fields in this stub, unlike the game's record of a bounding-box type and a spawn list.
 */
public record StructureSpawnOverride() {
}
