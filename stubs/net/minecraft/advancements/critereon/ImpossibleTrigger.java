// Stand-in for the host's ImpossibleTrigger: a criterion no game event meets.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;

public class ImpossibleTrigger implements CriterionTrigger<ImpossibleTrigger.TriggerInstance> {
    @Override
    public Criterion<TriggerInstance> createCriterion(TriggerInstance instance) {
        return new Criterion<>("minecraft:impossible", new JsonObject());
    }

    public static class TriggerInstance {
    }
}
