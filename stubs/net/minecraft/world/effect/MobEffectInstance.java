// Stand-in for the host's MobEffectInstance: only what the mod uses.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
