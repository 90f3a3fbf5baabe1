// Stand-in for the host's ElytraItem: only what the mod uses.
package net.minecraft.world.item;

public class ElytraItem extends Item {

    public ElytraItem(Item.Properties properties) {
        super(properties);
    }
}
