// Stand-in for the host's AttributeModifier: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {

    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;
    }
}
