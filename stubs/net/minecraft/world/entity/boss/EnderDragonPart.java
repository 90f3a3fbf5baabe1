// Stand-in for the host's EnderDragonPart: only what the mod uses.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.Entity;

public class EnderDragonPart extends Entity {
}
