// Stand-in for the host's SimpleParticleType: only what the mod uses.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
