// Stand-in for the host's DamageEffects: only what the mod uses.
package net.minecraft.world.damagesource;

public enum DamageEffects {
    HURT, THORNS, DROWNING, BURNING, POKING, FREEZING;
}
