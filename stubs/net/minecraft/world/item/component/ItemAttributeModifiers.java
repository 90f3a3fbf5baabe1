// Stand-in for the host's ItemAttributeModifiers: only what the mod uses.
package net.minecraft.world.item.component;

public class ItemAttributeModifiers {
}
