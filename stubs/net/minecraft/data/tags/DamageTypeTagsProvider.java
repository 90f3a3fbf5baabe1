// Stand-in for the host's DamageTypeTagsProvider: only what the mod uses.
package net.minecraft.data.tags;

import net.minecraft.world.damagesource.DamageType;

public abstract class DamageTypeTagsProvider extends TagsProvider<DamageType> {
}
