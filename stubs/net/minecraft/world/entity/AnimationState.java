// Stand-in for the host's AnimationState: only what the mod uses.
package net.minecraft.world.entity;

public class AnimationState {
}
