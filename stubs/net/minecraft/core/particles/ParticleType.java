// Stand-in for the host's ParticleType: only what the stand-in needs.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {

    /**
     * Minecraft keeps this flag, but this stub drops it.
     */
    public ParticleType(boolean overrideLimiter) {
    }
}
