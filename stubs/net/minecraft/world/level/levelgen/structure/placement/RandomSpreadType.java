// Stand-in for the host's RandomSpreadType: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.placement;

public enum RandomSpreadType {
    LINEAR, TRIANGULAR;
}
