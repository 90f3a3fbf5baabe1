// Stand-in for the host's CriterionTrigger: only what the mod uses.
package net.minecraft.advancements;

public interface CriterionTrigger<T> {
}
