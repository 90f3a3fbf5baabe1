/*
 * A global loot modifier. Whatever chests its JSON conditions select gets extra items appended on
 * top of the normal loot. Four independent rolls each may add one stack, so a chest gains anywhere
 * from zero to four extra stacks.
 */
package com.welrato.trusting.loot;

import com.welrato.trusting.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public class OverworldChestLootModifier extends LootModifier {
    /**
     * The codec reads only the shared conditions array; the chances and counts are fixed in code.
     */
    public static final MapCodec<OverworldChestLootModifier> CODEC =
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
                    .apply(inst, OverworldChestLootModifier::new));

    public OverworldChestLootModifier(LootItemCondition[] conditionsIn) {
        super(conditionsIn);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        RandomSource random = context.getRandom();
        // Each roll draws a fresh float, so the rolls are independent. For example, both of the
        // first two succeed 0.45 × 0.40 = 18% of the time.
        if (random.nextFloat() < 0.45f) {
            // nextInt(2) returns 0 or 1, so 1 or 2 bread.
            generatedLoot.add(new ItemStack(ModItems.HEARTH_BREAD.get(), 1 + random.nextInt(2)));
        }
        if (random.nextFloat() < 0.40f) {
            // nextInt(3) returns 0 to 2, so 1 to 3 ash.
            generatedLoot.add(new ItemStack(ModItems.CHARRED_ASH.get(), 1 + random.nextInt(3)));
        }
        if (random.nextFloat() < 0.28f) {
            generatedLoot.add(new ItemStack(ModItems.CINDERITE_SHARD.get(), 1 + random.nextInt(2)));
        }
        if (random.nextFloat() < 0.22f) {
            // A memory shard is always a single item when it drops.
            generatedLoot.add(new ItemStack(ModItems.MEMORY_SHARD.get(), 1));
        }
        // The loot list is changed in place and returned; existing entries are never removed.
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
