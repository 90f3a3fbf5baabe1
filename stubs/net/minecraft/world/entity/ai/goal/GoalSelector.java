// Stand-in for the host's GoalSelector: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
