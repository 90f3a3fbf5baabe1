// Stand-in for the host's AnimationState: only what the mod uses.
package net.minecraft.world.entity;

public class AnimationState {
    private long startTick = Long.MAX_VALUE;

    public void animateWhen(boolean condition, int tickCount) {
        if (!condition) {
            startTick = Long.MAX_VALUE;
        } else if (startTick == Long.MAX_VALUE) {
            startTick = tickCount;
        }
    }
}
