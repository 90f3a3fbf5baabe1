/*
 * Checks the overworld structures: where the watchtower set places towers, and how each structure
 * builds on prepared ground. Tests lay a flat 41 by 41 square of a chosen block around a chunk's
 * middle with ground, then build a structure there with generate, which starts it and decorates
 * every chunk its bounding box covers, as world generation would. Results are read back by block
 * checks, count over a box, loot on container block entities and nearby entities. One test instead
 * lets the game generate a chosen chunk by teleporting the player there, and uses chosenNear to
 * find a chunk no structure set could reach.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.RebelScoutNpc;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.world.structure.ModStructures;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WorldStructureTest {

    /**
     * The overworld is captured once when the class loads; all helpers and tests build and read in
     * it.
     */
    private static final ServerLevel LEVEL = Game.HOST.server.overworld();

    /** Lays flat ground of the given block at y around the chunk's middle. */
    private static void ground(ChunkPos cp, int y, BlockState top) {
        // Covers the middle block plus 20 blocks each way on both axes, a 41 by 41 layer at one
        // height.
        for (int x = cp.getMiddleBlockX() - 20; x <= cp.getMiddleBlockX() + 20; x++) {
            for (int z = cp.getMiddleBlockZ() - 20; z <= cp.getMiddleBlockZ() + 20; z++) {
                LEVEL.setBlockAndUpdate(new BlockPos(x, y, z), top);
            }
        }
    }

    /** What world generation does: the datapack structure's start in the chunk, then each chunk it covers decorated. */
    private static StructureStart generate(ResourceKey<Structure> key, ChunkPos cp) {
        Structure structure = LEVEL.registryAccess().registryOrThrow(Registries.STRUCTURE).get(key);
        ChunkGenerator generator = LEVEL.getChunkSource().getGenerator();
        StructureStart start = structure.generate(generator, LEVEL.getChunkSource().randomState(), cp, LEVEL);
        // An invalid start means the structure refused the site; it is returned unplaced so tests
        // can assert on isValid.
        if (!start.isValid()) return start;
        BoundingBox all = start.getBoundingBox();
        // Shifting block coordinates right by 4 turns them into chunk coordinates, so every chunk
        // the box touches is visited.
        for (int cx = all.minX() >> 4; cx <= all.maxX() >> 4; cx++) {
            for (int cz = all.minZ() >> 4; cz <= all.maxZ() >> 4; cz++) {
                // Each chunk gets a box covering its full 16 by 16 area and the whole build
                // height.
                BoundingBox chunkBox = new BoundingBox(cx * 16, LEVEL.getMinBuildHeight(), cz * 16,
                        cx * 16 + 15, LEVEL.getMaxBuildHeight() - 1, cz * 16 + 15);
                // The random for each chunk is seeded from 31 times cx plus cz, so repeated runs
                // place the same pieces.
                start.placeInChunk(LEVEL, LEVEL.structureManager(), generator, RandomSource.create(31L * cx + cz),
                        chunkBox, new ChunkPos(cx, cz));
            }
        }
        return start;
    }

    private static int count(BoundingBox box, Block block) {
        int n = 0;
        // Counts over the box inclusively on all three axes.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            if (LEVEL.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    private static ResourceKey<LootTable> loot(BlockPos pos) {
        // Null when there is no block entity or it is not a container that can carry a loot table.
        return LEVEL.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity c ? c.getLootTable() : null;
    }

    /** Whether a structure set chooses a chunk within two of this one, so that its structure could reach around it. */
    private static boolean chosenNear(ChunkPos cp) {
        for (StructureSet set : LEVEL.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // Every set's placement is cast to random spread; a chunk counts as chosen
                    // when it equals the set's candidate for its own region, checked over the 5 by
                    // 5 chunks centred here.
                    if (new ChunkPos(cp.x + dx, cp.z + dz).equals(((RandomSpreadStructurePlacement) set.placement())
                            .getPotentialStructureChunk(LEVEL.getSeed(), cp.x + dx, cp.z + dz))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    void aPlayerReachingAChosenChunkFindsItsStructureAndAnUnchosenOneNone() {
        ServerPlayer player = Game.HOST.player;
        ServerLevel from = player.serverLevel();
        Vec3 back = player.position();
        RandomSpreadStructurePlacement towers = (RandomSpreadStructurePlacement) LEVEL.registryAccess()
                .registryOrThrow(Registries.STRUCTURE_SET).get(ModStructures.ASHBOUND_WATCHTOWER_SET).placement();
        // The tower chunk chosen for the spread region holding chunk (600, 600) is visited for
        // real so world generation builds it.
        ChunkPos tower = towers.getPotentialStructureChunk(LEVEL.getSeed(), 600, 600);
        player.teleportTo(LEVEL, tower.getMiddleBlockX() + 0.5, 64, tower.getMiddleBlockZ() + 0.5, 0, 0);
        Game.ticks(1);
        BlockPos origin = new BlockPos(tower.getMiddleBlockX(), 64, tower.getMiddleBlockZ());
        // The burnt lantern is expected 12 blocks above the tower origin, with the loot chest one
        // block diagonal from it.
        assertTrue(LEVEL.getBlockState(origin.offset(0, 12, 0)).is(ModBlocks.BURNT_LANTERN.get()));
        assertEquals(ModStructures.ASHBOUND_WATCHTOWER_LOOT, loot(origin.offset(1, 12, 1)));
        List<AshboundSoldierEntity> garrison = LEVEL.getEntitiesOfClass(AshboundSoldierEntity.class, new AABB(origin).inflate(16));
        assertTrue(garrison.size() >= 2, "garrison " + garrison.size());
        // The soldiers are removed so they don't wander into later tests.
        garrison.forEach(Entity::discard);

        // Starting 40 chunks east and stepping 5 chunks at a time, the loop stops at the first
        // chunk where no structure set chooses anything within two chunks.
        ChunkPos none = new ChunkPos(tower.x + 40, tower.z);
        while (chosenNear(none)) {
            none = new ChunkPos(none.x + 5, none.z);
        }
        player.teleportTo(LEVEL, none.getMiddleBlockX() + 0.5, 64, none.getMiddleBlockZ() + 0.5, 0, 0);
        Game.ticks(1);
        BoundingBox above = new BoundingBox(none.x << 4, 64, none.z << 4, (none.x << 4) + 15, 120, (none.z << 4) + 15);
        // y 64 to 120 is 57 layers, so the whole 16 by 16 column must be 14592 air blocks for
        // nothing to have been built.
        assertEquals(16 * 16 * 57, count(above, Blocks.AIR));
        assertTrue(LEVEL.getChunk(none.x, none.z).getBlockEntities().isEmpty());
        // The player is put back where the test found them, in the level they were in.
        player.teleportTo(from, back.x, back.y, back.z, 0, 0);
    }

    @Test
    void fallenShrineStandsOnDryGroundWithItsWaystoneAndBarrel() {
        ChunkPos cp = new ChunkPos(200, 200);
        // The shrine's origin sits one block above the grass laid at y 70, at y 71 over the
        // chunk's middle.
        ground(cp, 70, Blocks.GRASS_BLOCK.defaultBlockState());
        assertTrue(generate(ModStructures.FALLEN_SHRINE, cp).isValid());
        BlockPos origin = new BlockPos(cp.getMiddleBlockX(), 71, cp.getMiddleBlockZ());
        assertTrue(LEVEL.getBlockState(origin.above()).is(ModBlocks.LANTERN_WAYSTONE.get()));
        assertTrue(LEVEL.getBlockState(origin.offset(2, 0, 1)).is(Blocks.BARREL));
        assertEquals(ModStructures.FALLEN_SHRINE_LOOT, loot(origin.offset(2, 0, 1)));
    }

    @Test
    void surfaceStructuresRefuseWaterAndGroundBelowTheSea() {
        ChunkPos wet = new ChunkPos(220, 200);
        // Water in place of the ground layer is expected to make the shrine refuse the site.
        ground(wet, 70, Blocks.WATER.defaultBlockState());
        assertFalse(generate(ModStructures.FALLEN_SHRINE, wet).isValid());
        ChunkPos low = new ChunkPos(240, 200);
        // Clearing the layer at y 63 to air is expected to leave the watchtower no acceptable
        // ground there.
        ground(low, 63, Blocks.AIR.defaultBlockState());
        assertFalse(generate(ModStructures.ASHBOUND_WATCHTOWER, low).isValid());
    }

    @Test
    void watchtowerRisesWithAshLanternChestAndAGarrison() {
        ChunkPos cp = new ChunkPos(200, 260);
        ground(cp, 70, Blocks.GRASS_BLOCK.defaultBlockState());
        StructureStart start = generate(ModStructures.ASHBOUND_WATCHTOWER, cp);
        BlockPos origin = new BlockPos(cp.getMiddleBlockX(), 71, cp.getMiddleBlockZ());
        assertTrue(LEVEL.getBlockState(origin.offset(0, 12, 0)).is(ModBlocks.BURNT_LANTERN.get()));
        assertTrue(count(start.getBoundingBox(), ModBlocks.ASH_CARPET.get()) > 0);
        assertEquals(ModStructures.ASHBOUND_WATCHTOWER_LOOT, loot(origin.offset(1, 12, 1)));
        List<AshboundSoldierEntity> garrison = LEVEL.getEntitiesOfClass(AshboundSoldierEntity.class, new AABB(origin).inflate(16));
        // The garrison must be two or three soldiers, all tagged with AshesWatchtowerGarrison.
        assertTrue(garrison.size() >= 2 && garrison.size() <= 3, "garrison " + garrison.size());
        assertTrue(garrison.stream().allMatch(s -> s.getPersistentData().getBoolean("AshesWatchtowerGarrison")));
    }

    @Test
    void rebelCampNeedsFlatGroundAndKeepsOneScout() {
        ChunkPos cp = new ChunkPos(260, 260);
        ground(cp, 70, Blocks.GRASS_BLOCK.defaultBlockState());
        assertTrue(generate(ModStructures.REBEL_CAMP, cp).isValid());
        BlockPos origin = new BlockPos(cp.getMiddleBlockX(), 71, cp.getMiddleBlockZ());
        // The camp's loot container is 4 blocks north of its origin.
        assertEquals(ModStructures.REBEL_CAMP_LOOT, loot(origin.offset(0, 0, -4)));
        List<RebelScoutNpc> scouts = LEVEL.getEntitiesOfClass(RebelScoutNpc.class, new AABB(origin).inflate(16));
        assertEquals(1, scouts.size());

        ChunkPos steep = new ChunkPos(280, 260);
        ground(steep, 70, Blocks.GRASS_BLOCK.defaultBlockState());
        // A single stone block at y 75, 5 above the grass and 5 blocks off the middle on each
        // axis, is enough to make the ground count as not flat.
        LEVEL.setBlockAndUpdate(new BlockPos(steep.getMiddleBlockX() + 5, 75, steep.getMiddleBlockZ() + 5), Blocks.STONE.defaultBlockState());
        assertFalse(generate(ModStructures.REBEL_CAMP, steep).isValid());
    }

    @Test
    void elementalVaultIsBuriedWithOreAltarAndChest() {
        ChunkPos cp = new ChunkPos(260, 200);
        ground(cp, 70, Blocks.GRASS_BLOCK.defaultBlockState());
        StructureStart start = generate(ModStructures.ELEMENTAL_VAULT, cp);
        // The vault's origin is at y 34, 37 blocks below the surface origin at y 71, with the
        // altar 2 blocks above it and the chest at (0, 1, -4).
        BlockPos origin = new BlockPos(cp.getMiddleBlockX(), 34, cp.getMiddleBlockZ());
        assertTrue(LEVEL.getBlockState(origin.offset(0, 2, 0)).is(ModBlocks.ELEMENTAL_RESONANCE_ALTAR.get()));
        assertEquals(ModStructures.ELEMENTAL_VAULT_LOOT, loot(origin.offset(0, 1, -4)));
        assertTrue(count(start.getBoundingBox(), ModBlocks.CINDERITE_ORE.get()) > 0);
        assertTrue(count(start.getBoundingBox(), ModBlocks.HOLLOWSTONE_ORE.get()) > 0);
    }
}
