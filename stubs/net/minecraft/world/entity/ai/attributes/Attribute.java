// Stand-in for the host's Attribute: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
