// Stand-in for the host's RandomSource: only what the mod uses.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {

    // Seeded from one fixed sequence, so that a run of the same steps plays out the same way each time.
    static RandomSource create() {
        // Unlike Minecraft, which gives each unseeded source a fresh unique seed, these seeds
        // repeat across runs.
        return create(Seeds.NEXT.nextLong());
    }

    static RandomSource create(long seed) {
        return new Java(new Random(seed));
    }

    int nextInt(int bound);

    default double triangle(double mode, double deviation) {
        return mode + deviation * (nextDouble() - nextDouble());
    }

    long nextLong();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** RandomSource over java.util.Random. */
    record Java(Random random) implements RandomSource {
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        public long nextLong() {
            return random.nextLong();
        }

        public float nextFloat() {
            return random.nextFloat();
        }

        public double nextDouble() {
            return random.nextDouble();
        }

        public double nextGaussian() {
            return random.nextGaussian();
        }
    }

    /** The sequence the unseeded sources take their seeds from. */
    final class Seeds {
        private static final Random NEXT = new Random(0);
    }
}
