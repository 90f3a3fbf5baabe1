/*
 * Generates damage type tag data for "ashes" by attaching the mod's damage type keys to vanilla
 * damage type tags, so vanilla logic that checks those tags treats the mod damage as drowning,
 * lightning or shield-bypassing.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModDamageTypes;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.DamageTypeTagsProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraftforge.common.data.ExistingFileHelper;

public final class ModDamageTypeTagsProvider extends DamageTypeTagsProvider {
    public ModDamageTypeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "ashes", existingFileHelper);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void addTags(HolderLookup.Provider provider) {
        tag(DamageTypeTags.IS_DROWNING).add(ModDamageTypes.TIDAL_CRUSH);
        tag(DamageTypeTags.IS_LIGHTNING).add(ModDamageTypes.SOVEREIGN_THUNDER);
        // SOVEREIGN_THUNDER is in both the lightning and shield-bypass tags. The raw ResourceKey
        // array passed here is why addTags suppresses unchecked warnings.
        tag(DamageTypeTags.BYPASSES_SHIELD).add(new ResourceKey[]{ModDamageTypes.SEISMIC_SHATTER, ModDamageTypes.GALE_REND, ModDamageTypes.SOVEREIGN_THUNDER});
    }
}
