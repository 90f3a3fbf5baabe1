// Stand-in for the host's RandomSpreadStructurePlacement: only what the mod uses, and the chunks it chooses.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
        this.salt = salt;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public RandomSpreadType spreadType() {
        return spreadType;
    }

    public int salt() {
        return salt;
    }

    /**
     * The one chunk where a start may be in the square of spacing by spacing chunks that holds (chunkX, chunkZ): 0 to
     * spacing - separation - 1 chunks in from the square's corner each way, drawn from the world's seed, the square and
     * the salt.
     */
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int squareX = Math.floorDiv(chunkX, spacing);
        int squareZ = Math.floorDiv(chunkZ, spacing);
        // Seeds from its own mix of seed, salt and square rather than the game's large-feature
        // seeding, so the chunks chosen differ from the game's for the same seed.
        RandomSource random = RandomSource.create(((seed * 31 + salt) * 31 + squareX) * 31 + squareZ);
        return new ChunkPos(squareX * spacing + offset(random), squareZ * spacing + offset(random));
    }

    private int offset(RandomSource random) {
        int range = spacing - separation;
        return spreadType == RandomSpreadType.LINEAR ? random.nextInt(range) : (random.nextInt(range) + random.nextInt(range)) / 2;
    }

    @Override
    public StructurePlacementType<?> type() {
        return StructurePlacementType.RANDOM_SPREAD;
    }
}
