// Stand-in for the host's Structure: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        // Takes biomes only as a tag reference and ignores spawn_overrides on read while always
        // writing them empty; Minecraft's codec also takes biome lists and keeps overrides.
        return MapCodec.of(json -> DataResult.success(factory.apply(new StructureSettings(
                RegistryAccess.SHARED.registryOrThrow(Registries.BIOME).asLookup().get(TagKey.create(Registries.BIOME,
                        ResourceLocation.parse(json.get("biomes").getAsString().substring(1)))).orElseThrow(), Map.of(),
                GenerationStep.Decoration.valueOf(json.get("step").getAsString().toUpperCase(Locale.ROOT)),
                TerrainAdjustment.valueOf(json.get("terrain_adaptation").getAsString().toUpperCase(Locale.ROOT))))), (structure, json) -> {
            StructureSettings s = structure.settings;
            if (s.biomes() instanceof HolderSet.Named<Biome> named) {
                json.addProperty("biomes", "#" + named.key().location());
            }
            json.add("spawn_overrides", new JsonObject());
            json.addProperty("step", s.step().name().toLowerCase(Locale.ROOT));
            json.addProperty("terrain_adaptation", s.terrainAdaptation().name().toLowerCase(Locale.ROOT));
            return DataResult.success(json);
        });
    }

    public StructureSettings settings() {
        return settings;
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /**
     * Skips Minecraft's check that the biome at the found point is one of the structure's biomes.
     */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context);
    }

    public abstract StructureType<?> type();

    /** World generation's call for one chunk: the structure's start there, or INVALID_START when it finds no point. */
    public StructureStart generate(ChunkGenerator generator, RandomState randomState, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        return findValidGenerationPoint(new GenerationContext(generator, randomState, chunkPos, heightAccessor))
                .map(stub -> new StructureStart(this, chunkPos, 0, stub.getPiecesBuilder().build()))
                .orElse(StructureStart.INVALID_START);
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }

    public record StructureSettings(HolderSet<Biome> biomes, Map<MobCategory, StructureSpawnOverride> spawnOverrides,
                                    GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation) {
    }
}
