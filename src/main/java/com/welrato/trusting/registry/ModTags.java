/*
 * Defines tag keys in the "ashes" namespace, grouped by registry into nested Blocks and Items
 * holders. A key only names a tag; its contents come from data files, and code tests membership
 * against the key. Separate holders let each helper build the right TagKey type for its registry.
 */
package com.welrato.trusting.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ModTags {
    private ModTags() {
    }

    public static final class Blocks {
        public static final TagKey<Block> SEISMIC_BREAKABLE = tag("seismic_breakable");
        public static final TagKey<Block> STORY_PROTECTED = tag("story_protected");
        public static final TagKey<Block> ASH_BURNABLE = tag("ash_burnable");

        private Blocks() {
        }

        /**
         * Builds a block-registry key, so "seismic_breakable" becomes "ashes:seismic_breakable".
         */
        private static TagKey<Block> tag(String name) {
            return BlockTags.create(ResourceLocation.fromNamespaceAndPath("ashes", name));
        }
    }

    public static final class Items {
        public static final TagKey<Item> AWAKENED_WEAPONS = tag("awakened_weapons");
        public static final TagKey<Item> AWAKENED_ARMOR = tag("awakened_armor");
        public static final TagKey<Item> SOULBOUND_CAMPAIGN = tag("soulbound_campaign");

        private Items() {
        }

        /**
         * Same pattern as the block helper, but creates item-registry keys through ItemTags.
         */
        private static TagKey<Item> tag(String name) {
            return ItemTags.create(ResourceLocation.fromNamespaceAndPath("ashes", name));
        }
    }
}
