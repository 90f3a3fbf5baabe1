// Stand-in for the host's StructureSet: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(Holder<Structure> structure, StructurePlacement placement) {
}
