// Stand-in for the host's AxeItem: only what the mod uses.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {

    public AxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
