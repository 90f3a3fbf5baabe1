// Stand-in for the host's MobSpawnSettings: only what the mod uses.
package net.minecraft.world.level.biome;

public class MobSpawnSettings {

    public static class SpawnerData {
    }
}
