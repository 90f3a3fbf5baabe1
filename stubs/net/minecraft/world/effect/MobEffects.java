// Stand-in for the host's MobEffects: only what the mod uses.
package net.minecraft.world.effect;

public class MobEffects {
}
