// Stand-in for the host's BlockParticleOption: only what the mod uses.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {
}
