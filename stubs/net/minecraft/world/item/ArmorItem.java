// Stand-in for the host's ArmorItem: only what the mod uses.
package net.minecraft.world.item;

public class ArmorItem extends Item {

    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS, BODY;
    }
}
