// Stand-in for the host's Tier: only what the mod uses.
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getAttackDamageBonus();
}
