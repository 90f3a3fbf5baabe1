// Stand-in for the host's ImpossibleTrigger: only what the mod uses.
package net.minecraft.advancements.critereon;

import net.minecraft.advancements.CriterionTrigger;

public class ImpossibleTrigger implements CriterionTrigger<ImpossibleTrigger.TriggerInstance> {

    public static class TriggerInstance {
    }
}
