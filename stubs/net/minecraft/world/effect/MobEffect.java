// Stand-in for the host's MobEffect: only what the mod uses.
package net.minecraft.world.effect;

public class MobEffect {
}
