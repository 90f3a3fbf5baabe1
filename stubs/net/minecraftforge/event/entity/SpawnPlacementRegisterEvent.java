// Stand-in for the host's SpawnPlacementRegisterEvent: only what the mod uses.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {

    /** Records the rule; placement type and heightmap are left out, as the stand-in's natural spawning puts mobs on the surface. */
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // operation is ignored too, whereas Forge's event uses it to combine the new predicate
        // with an existing one.
        SpawnPlacements.register(entityType, predicate);
    }

    public enum Operation {
        AND, OR, REPLACE;
    }
}
