// Stand-in for the host's DamageTypeTags: only what the mod uses.
package net.minecraft.tags;

public class DamageTypeTags {
}
