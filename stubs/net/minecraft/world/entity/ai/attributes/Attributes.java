// Stand-in for the host's Attributes: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
