// Stand-in for the host's AttributeMap: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class AttributeMap {
}
