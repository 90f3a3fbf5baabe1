// Stand-in for the host's LookAtPlayerGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal extends Goal {
}
