// Stand-in for the host's AdvancementType: only what the mod uses.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, CHALLENGE, GOAL;
}
