// Stand-in for the host's CriterionTrigger: makes criteria from trigger instances.
package net.minecraft.advancements;

public interface CriterionTrigger<T> {
    Criterion<T> createCriterion(T instance);
}
