// Stand-in for the host's AdvancementHolder: only what the mod uses.
package net.minecraft.advancements;

public class AdvancementHolder {
}
