// Stand-in for the host's ExperienceOrb: only what the mod uses.
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {
}
