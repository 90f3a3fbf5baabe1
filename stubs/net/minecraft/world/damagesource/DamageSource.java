// Stand-in for the host's DamageSource: only what the mod uses.
package net.minecraft.world.damagesource;

public class DamageSource {
}
