// Stand-in for the host's ArmorMaterials: only what the mod uses.
package net.minecraft.world.item;

public class ArmorMaterials {
}
