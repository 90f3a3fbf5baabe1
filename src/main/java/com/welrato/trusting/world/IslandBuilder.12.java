package com.welrato.trusting.world;

import com.welrato.trusting.entity.npc.HearthVillagerNpc;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.registry.ModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;

public final class IslandBuilder {

    // Places a hearth villager with the given role at the centre of the block column.
    private static void spawnHearthVillager(ServerLevel level, int x, int y, int z, String role) {
        HearthVillagerNpc e = (HearthVillagerNpc) ((EntityType) ModEntities.HEARTH_VILLAGER.get()).create(level);
        // create may return null, and then nothing spawns.
        if (e != null) {
            e.setNpcRole(role);
            // Moved before being added, so it enters the level already placed; block 10 becomes
            // 10.5.
            e.moveTo(x + 0.5, y, z + 0.5, 0, 0);
            level.addFreshEntity(e);
        }
    }

    // Places a training dummy at the exact position, turned to face north.
    private static void spawnDummy(ServerLevel level, double x, double y, double z) {
        TrainingDummyEntity d = (TrainingDummyEntity) ((EntityType) ModEntities.TRAINING_DUMMY.get()).create(level);
        // Yaw 180 faces north; coordinates are used without rounding.
        if (d != null) { d.moveTo(x, y, z, 180, 0); level.addFreshEntity(d); }
    }
}
