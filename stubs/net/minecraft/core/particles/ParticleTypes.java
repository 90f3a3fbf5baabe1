// Stand-in for the host's ParticleTypes: only what the mod uses.
package net.minecraft.core.particles;

public class ParticleTypes {
}
