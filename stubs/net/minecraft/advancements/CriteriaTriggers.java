// Stand-in for the host's CriteriaTriggers: only what the mod uses.
package net.minecraft.advancements;

public class CriteriaTriggers {
}
