// Stand-in for the host's MobCategory: only what the mod uses.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Bare constants, without the spawn caps and despawn distances of the real enum.
     */
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC;
}
