// Stand-in for the host's MeleeAttackGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
