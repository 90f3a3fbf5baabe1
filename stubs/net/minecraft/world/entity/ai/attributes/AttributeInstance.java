// Stand-in for the host's AttributeInstance: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
