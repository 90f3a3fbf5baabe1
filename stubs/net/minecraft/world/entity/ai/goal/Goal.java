// Stand-in for the host's Goal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET;
    }
}
