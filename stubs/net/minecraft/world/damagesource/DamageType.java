// Stand-in for the host's DamageType: only what the mod uses.
package net.minecraft.world.damagesource;

public class DamageType {
}
