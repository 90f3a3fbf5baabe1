// Stand-in for the host's CriteriaTriggers: the vanilla triggers the mod names.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ImpossibleTrigger;

public final class CriteriaTriggers {
    public static final ImpossibleTrigger IMPOSSIBLE = new ImpossibleTrigger();

    private CriteriaTriggers() {
    }
}
