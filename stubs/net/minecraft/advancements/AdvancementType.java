// Stand-in for the host's AdvancementType: the frame of an advancement.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, CHALLENGE, GOAL;

    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
