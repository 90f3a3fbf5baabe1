/*
 * Generates the data-driven advancement tree for the "ashes" namespace and hands it to Forge's
 * advancement data provider. `create` wraps a single generator in a `ForgeAdvancementProvider`.
 * Inside `generate`, the root is built first, and each later entry names an already-saved holder
 * as its parent. Every entry uses the impossible trigger, so none can be earned through normal
 * play; they can only be granted by command or code.
 */
package com.welrato.trusting.datagen;

import com.welrato.trusting.registry.ModItems;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.data.ForgeAdvancementProvider;

public final class ModAdvancementProvider {
    private ModAdvancementProvider() {}

    /**
     * The list holds one generator, so every advancement this mod writes comes from
     * `AshesAdvancements.generate`.
     */
    public static ForgeAdvancementProvider create(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        return new ForgeAdvancementProvider(output, lookupProvider, existingFileHelper, List.of(new AshesAdvancements()));
    }

    private static final class AshesAdvancements implements ForgeAdvancementProvider.AdvancementGenerator {
        @Override
        public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper existingFileHelper) {
            // Only the root passes this texture; in vanilla, the background is read only from a
            // tab's root advancement.
            ResourceLocation bg = ResourceLocation.fromNamespaceAndPath("ashes", "textures/block/lantern_waystone.png");
            // The three booleans are show toast, announce to chat and hidden, so the root is
            // visible and announced when granted.
            AdvancementHolder root = Advancement.Builder.advancement()
                    .display(ModItems.CRACKED_LANTERN.get(), Component.translatable("advancement.ashes.root.title"), Component.translatable("advancement.ashes.root.description"), bg, AdvancementType.TASK, true, true, false)
                    .addCriterion("triggered", CriteriaTriggers.IMPOSSIBLE.createCriterion(new ImpossibleTrigger.TriggerInstance()))
                    .save(saver, advId("root"));

            // Builds a single chain from fire through water, earth, air and sky, each step
            // parented on the one before. The returned holder must be passed on, because the next
            // step needs it as its parent.
            AdvancementHolder fire = child(saver, root, "fire_mastery", ModItems.EMBERWARDEN_SIGIL.get(), AdvancementType.TASK);
            AdvancementHolder water = child(saver, fire, "water_mastery", ModItems.TIDECALLER_SIGIL.get(), AdvancementType.TASK);
            AdvancementHolder earth = child(saver, water, "earth_mastery", ModItems.STONEBREAKER_SIGIL.get(), AdvancementType.TASK);
            AdvancementHolder air = child(saver, earth, "air_mastery", ModItems.CLOUD_DASH_CHARM.get(), AdvancementType.GOAL);
            AdvancementHolder sky = child(saver, air, "sky_mastery", ModItems.AWAKENED_FOCUS.get(), AdvancementType.CHALLENGE);
            // The three ending advancements all branch from sky, so they appear side by side after
            // the full chain.
            child(saver, sky, "ending_lantern_relit", ModItems.CRACKED_LANTERN.get(), AdvancementType.CHALLENGE);
            child(saver, sky, "ending_ash_throne", ModItems.CINDER_BOSS_SIGIL.get(), AdvancementType.GOAL);
            child(saver, sky, "ending_golden_lie", ModItems.ORRIN_BOSS_SIGIL.get(), AdvancementType.GOAL);
            // This one hangs directly off the root, so it sits outside the mastery chain.
            child(saver, root, "replay_boss_rush", ModItems.GALEWRAITH_SIGIL.get(), AdvancementType.CHALLENGE);
        }

        /**
         * Builds one non-root advancement. For example, name "fire_mastery" yields the keys
         * "advancement.ashes.fire_mastery.title" and ".description" and the id
         * "ashes:fire_mastery". The null background is fine because only roots use one.
         */
        private static AdvancementHolder child(Consumer<AdvancementHolder> saver, AdvancementHolder parent, String name, ItemLike icon, AdvancementType type) {
            return Advancement.Builder.advancement()
                    .parent(parent)
                    .display(icon, Component.translatable("advancement.ashes." + name + ".title"), Component.translatable("advancement.ashes." + name + ".description"), null, type, true, true, false)
                    .addCriterion("triggered", CriteriaTriggers.IMPOSSIBLE.createCriterion(new ImpossibleTrigger.TriggerInstance()))
                    .save(saver, advId(name));
        }

        /**
         * Names passed here must be valid resource-location paths, because `save` turns the string
         * into an id.
         */
        private static String advId(String name) {
            return "ashes:" + name;
        }
    }
}
