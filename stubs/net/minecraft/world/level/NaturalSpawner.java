// Stand-in for the host's NaturalSpawner: a plain natural-spawn pass over the data's forge:add_spawns biome modifiers.
package net.minecraft.world.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

public final class NaturalSpawner {
    private static List<Spawner> overworldSpawners;

    private NaturalSpawner() {
    }

    /**
     * Once a second at night (the dark that the game's monsters ask for), for each player in the Overworld: one
     * weighted pick among the Overworld's spawners, a spot on the surface 24 to 64 blocks away, and a group of
     * minCount..maxCount, each one spawned when the type's registered spawn rule allows it.
     */
    public static void spawnForLevel(ServerLevel level) {
        if (!level.dimension().equals(Level.OVERWORLD) || level.getGameTime() % 20 != 0 || !level.isNight()) {
            return;
        }
        List<Spawner> spawners = overworldSpawners();
        int total = spawners.stream().mapToInt(Spawner::weight).sum();
        if (total == 0) {
            return;
        }
        RandomSource random = level.getRandom();
        // No mob cap or spawn category is counted here, unlike the game, which stops spawning a
        // category once its cap is reached.
        for (ServerPlayer player : level.players()) {
            int pick = random.nextInt(total);
            Spawner spawner = spawners.get(0);
            for (Spawner s : spawners) {
                if ((pick -= s.weight()) < 0) {
                    spawner = s;
                    break;
                }
            }
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 24 + random.nextDouble() * 40;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
            int count = spawner.minCount() + random.nextInt(spawner.maxCount() - spawner.minCount() + 1);
            for (int i = 0; i < count; i++) {
                // Every member of the group is tried at the same spot, while the game spreads a
                // pack's members around its first position.
                if (SpawnPlacements.checkSpawnRules(spawner.type(), level, MobSpawnType.NATURAL, pos, random)) {
                    Entity mob = spawner.type().create(level);
                    mob.moveTo(x + 0.5, pos.getY(), z + 0.5, random.nextFloat() * 360F, 0F);
                    // finalizeSpawn is not called before adding, unlike the game, so no spawn
                    // equipment or variants are rolled here.
                    level.addFreshEntity(mob);
                }
            }
        }
    }

    /**
     * The spawners of every forge:add_spawns modifier under data/<ns>/forge/biome_modifier, read once as Forge
     * applies them at server start. The stand-in has no biomes: #minecraft:is_overworld holds the Overworld and
     * nothing else holds a level.
     */
    private static List<Spawner> overworldSpawners() {
        if (overworldSpawners == null) {
            overworldSpawners = new ArrayList<>();
            for (URL url : ClassPathResources.listJson("data", "forge/biome_modifier").values()) {
                JsonObject modifier = ClassPathResources.readJson(url).getAsJsonObject();
                if (modifier.get("type").getAsString().equals("forge:add_spawns")
                        && modifier.get("biomes").getAsString().equals("#minecraft:is_overworld")) {
                    for (JsonElement e : modifier.getAsJsonArray("spawners")) {
                        JsonObject o = e.getAsJsonObject();
                        overworldSpawners.add(new Spawner(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(o.get("type").getAsString())),
                                o.get("weight").getAsInt(), o.get("minCount").getAsInt(), o.get("maxCount").getAsInt()));
                    }
                }
            }
        }
        return overworldSpawners;
    }

    private record Spawner(EntityType<?> type, int weight, int minCount, int maxCount) {
    }
}
