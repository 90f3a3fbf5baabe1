// Stand-in for the host's AdvancementProgress: whether one player has done one advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    /**
     * Fixed when the object is made, while the game's progress follows each criterion.
     */
    private final boolean done;

    public AdvancementProgress(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}
