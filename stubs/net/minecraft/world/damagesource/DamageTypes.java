// Stand-in for the host's DamageTypes: only what the mod uses.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
