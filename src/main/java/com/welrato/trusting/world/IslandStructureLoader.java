/*
 * Looks up a structure template under the ashes namespace at islands/<islandId> through the
 * level's structure manager and stamps it into the world with its corner at origin. The result is
 * true only when a template was found and its placement reported success; a successful placement
 * is also logged.
 */
package com.welrato.trusting.world;

import com.welrato.trusting.AshesMod;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class IslandStructureLoader {
    private IslandStructureLoader() {
    }

    /**
     * Attempts to place a handcrafted NBT template for the given island.
     * Template: data/ashes/structures/islands/&lt;islandId&gt;.nbt
     *
     * @return true if the template existed and was placed.
     */
    public static boolean tryPlaceIslandTemplate(ServerLevel level, String islandId, BlockPos origin) {
        // Bad arguments give false instead of an exception, so a false result covers both invalid
        // input and an absent template.
        if (level == null || islandId == null || islandId.isBlank() || origin == null) {
            return false;
        }

        // The id is used as given, so an islandId with characters not allowed in a resource path
        // makes this call throw rather than return false.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ashes", "islands/" + islandId);
        Optional<StructureTemplate> templateOpt = level.getStructureManager().get(id);
        if (templateOpt.isEmpty()) {
            return false;
        }

        StructureTemplate template = templateOpt.get();
        // Structure blocks stored in the template are dropped, while entities saved in it are
        // spawned with the blocks.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK)
                .setIgnoreEntities(false);

        // With default settings there is no rotation or mirror, so passing origin as the pivot too
        // leaves the template axis-aligned with its minimum corner at origin.
        boolean placed = template.placeInWorld(level, origin, origin, settings, level.getRandom(), 3);
        if (placed) {
            AshesMod.LOGGER.info("Loaded handcrafted NBT template for {}", islandId);
        }
        return placed;
    }
}
