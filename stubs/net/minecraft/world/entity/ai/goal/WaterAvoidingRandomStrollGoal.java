// Stand-in for the host's WaterAvoidingRandomStrollGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal extends Goal {
}
