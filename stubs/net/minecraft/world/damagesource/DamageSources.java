// Stand-in for the host's DamageSources: only what the mod uses.
package net.minecraft.world.damagesource;

public class DamageSources {
}
