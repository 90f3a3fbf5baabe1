// Stand-in for the host's ArmorMaterial: only what the mod uses.
package net.minecraft.world.item;

public class ArmorMaterial {

    public static class Layer {
    }
}
