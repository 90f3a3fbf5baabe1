// Stand-in for the host's Villager: only what the mod uses.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.PathfinderMob;

public class Villager extends PathfinderMob {
}
