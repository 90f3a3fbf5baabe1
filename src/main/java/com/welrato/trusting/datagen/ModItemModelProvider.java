/*
 * Generates item model JSON for "ashes". Five blades get models parented to vanilla's handheld
 * model, with their texture at item/<registry path>. Every other item registered in ModItems that
 * is not a block item gets a flat basic model, and block items get no model here.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModItems;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;

public final class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "ashes", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        Set<Item> handheld = Set.of(
                ModItems.CINDER_BLADE.get(),
                ModItems.TIDECREST_BLADE.get(),
                ModItems.QUAKE_CLEAVER.get(),
                ModItems.GALE_EDGE.get(),
                ModItems.AWAKENED_BLADE.get()
        );
        // For example, a blade whose registry path is cinder_blade gets model cinder_blade with
        // layer0 texture ashes:item/cinder_blade.
        for (Item item : handheld) {
            String path = BuiltInRegistries.ITEM.getKey(item).getPath();
            withExistingParent(path, mcLoc("item/handheld")).texture("layer0", modLoc("item/" + path));
        }
        for (RegistryObject<Item> reg : ModItems.ITEMS.getEntries()) {
            Item item = reg.get();
            // Excluding the handheld set stops basicItem from building a second model at the same
            // path as a blade.
            if (!(item instanceof BlockItem) && !handheld.contains(item)) {
                basicItem(item);
            }
        }
    }
}
