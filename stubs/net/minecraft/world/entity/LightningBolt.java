// Stand-in for the host's LightningBolt: only what the mod uses.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
