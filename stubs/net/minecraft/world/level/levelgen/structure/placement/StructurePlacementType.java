// Stand-in for the host's StructurePlacementType: the kinds of placement, named by their registry id.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public interface StructurePlacementType<SP extends StructurePlacement> {
    StructurePlacementType<RandomSpreadStructurePlacement> RANDOM_SPREAD =
            Registry.register(BuiltInRegistries.STRUCTURE_PLACEMENT, "random_spread", new StructurePlacementType<>() {
            });
}
