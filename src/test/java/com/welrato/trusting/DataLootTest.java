/*
 * Checks block drops and container loot against the generated loot tables and the chest loot
 * modifier, all at one fixed spot, AT. breakWith and open place a block there, act on it as the
 * host player, collect the result and then clear the spot, so each call starts the same way.
 * player() teleports the host and turns off creative instant building, which would suppress drops,
 * and each test calls it first. Modifier rates are checked statistically over many seeds, not as
 * exact rolls.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.structure.ModStructures;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DataLootTest {
    /**
     * The single spot every helper builds on and clears.
     */
    private static final BlockPos AT = new BlockPos(4000, 80, 4000);

    private static ServerPlayer player() {
        Game.type("/ashes tp overworld");
        ServerPlayer p = Game.HOST.player;
        // Instant building must be off, or breaking a block drops nothing.
        p.getAbilities().instabuild = false;
        return p;
    }

    /** Places the block, lets the player break it holding the item, and returns the items dropped (picked up). */
    private static List<Item> breakWith(Block block, ItemStack held) {
        ServerPlayer p = Game.HOST.player;
        ServerLevel level = p.serverLevel();
        level.setBlockAndUpdate(AT, block.defaultBlockState());
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        // destroyBlock must succeed and leave air before drops are counted.
        assertTrue(p.gameMode.destroyBlock(p, AT));
        assertTrue(level.getBlockState(AT).isAir());
        List<Item> drops = new ArrayList<>();
        // Item entities within two blocks are collected and discarded, so the next call does not
        // count them again.
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(2))) {
            drops.add(e.getItem().getItem());
            e.discard();
        }
        return drops;
    }

    /** A container holding the loot table as a structure leaves it, opened by the player's right-click. */
    private static List<ItemStack> open(Block block, ResourceKey<LootTable> table, long seed) {
        ServerPlayer p = Game.HOST.player;
        p.serverLevel().setBlockAndUpdate(AT, block.defaultBlockState());
        // The cast holds only for blocks with a randomizable container entity; only barrels and
        // chests are used here.
        RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) p.serverLevel().getBlockEntity(AT);
        // Setting the same table and seed gives the same roll on opening.
        container.setLootTable(table, seed);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A right-click with an empty hand opens the container, and that is when the table fills
        // it.
        p.gameMode.useItemOn(p, p.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(AT), Direction.UP, AT, false));
        List<ItemStack> items = new ArrayList<>();
        // Only non-empty slots are kept, so the list length is the number of stacks.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) {
                items.add(container.getItem(i));
            }
        }
        // The block is removed so the next call places a fresh container.
        p.serverLevel().removeBlock(AT, false);
        return items;
    }

    /**
     * Builds a loot table key in the vanilla namespace.
     */
    private static ResourceKey<LootTable> vanilla(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace(path));
    }

    @Test
    void oreMinedWithAPickaxeDropsItsMaterial() {
        player();
        assertEquals(List.of(ModItems.CINDERITE_SHARD.get()), breakWith(ModBlocks.CINDERITE_ORE.get(), new ItemStack(Items.IRON_PICKAXE)));
    }

    @Test
    void blockDropsFollowTheirTablesAndTheToolRule() {
        player();
        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        assertEquals(List.of(ModItems.TIDEPEARL.get()), breakWith(ModBlocks.TIDEPEARL_CLUSTER.get(), pick));
        assertEquals(List.of(ModItems.RAW_HOLLOWSTONE.get()), breakWith(ModBlocks.HOLLOWSTONE_ORE.get(), pick));
        // Ores that need the correct tool drop nothing by hand; the zephyr block needs none.
        assertEquals(List.of(), breakWith(ModBlocks.HOLLOWSTONE_ORE.get(), ItemStack.EMPTY));
        assertEquals(List.of(), breakWith(ModBlocks.TIDEPEARL_CLUSTER.get(), ItemStack.EMPTY));
        assertEquals(List.of(ModItems.ZEPHYR_CRYSTAL.get()), breakWith(ModBlocks.ZEPHYR_CRYSTAL_BLOCK.get(), ItemStack.EMPTY));
        // Placeable blocks drop themselves.
        assertEquals(List.of(ModItems.SKY_GLASS_ITEM.get()), breakWith(ModBlocks.SKY_GLASS.get(), ItemStack.EMPTY));
        assertEquals(List.of(ModItems.HEARTH_CRATE_ITEM.get()), breakWith(ModBlocks.HEARTH_CRATE.get(), ItemStack.EMPTY));
    }

    @Test
    void unbreakableAndCreativeBreaksDropNothing() {
        ServerPlayer p = player();
        p.serverLevel().setBlockAndUpdate(AT, ModBlocks.MEMORY_CRYSTAL.get().defaultBlockState());
        // The memory crystal cannot be broken: destroyBlock fails and the block stays.
        assertFalse(p.gameMode.destroyBlock(p, AT));
        assertTrue(p.serverLevel().getBlockState(AT).is(ModBlocks.MEMORY_CRYSTAL.get()));
        p.serverLevel().removeBlock(AT, false);
        // Creative instant building is turned on inside the try and turned off again in finally.
        p.getAbilities().instabuild = true;
        try {
            p.serverLevel().setBlockAndUpdate(AT, ModBlocks.CINDERITE_ORE.get().defaultBlockState());
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            assertTrue(p.gameMode.destroyBlock(p, AT));
            // The creative break succeeds but leaves no item entities.
            assertTrue(p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(2)).isEmpty());
        } finally {
            p.getAbilities().instabuild = false;
        }
    }

    @Test
    void structureChestsFillFromTheirTablesWhenOpened() {
        player();
        Set<Item> shrineLoot = Set.of(ModItems.MEMORY_SHARD.get(), ModItems.CHARRED_ASH.get(), ModItems.HEARTH_BREAD.get(),
                ModItems.CINDERITE_SHARD.get());
        int mark = Game.mark();
        // Seed 7 is used here and again below to show the roll repeats.
        List<ItemStack> items = open(Blocks.BARREL, ModStructures.FALLEN_SHRINE_LOOT, 7L);
        // The logged screen line shows the right-click really opened the barrel.
        assertTrue(Game.since(mark).contains("[screen] ContainerScreen minecraft:barrel"));
        // The shrine table yields two to four stacks, all drawn from the four shrine items.
        assertTrue(items.size() >= 2 && items.size() <= 4, items.toString());
        assertTrue(items.stream().allMatch(s -> shrineLoot.contains(s.getItem())), items.toString());
        // The seed fixes the roll; each of the other three tables yields loot.
        assertEquals(items.toString(), open(Blocks.BARREL, ModStructures.FALLEN_SHRINE_LOOT, 7L).toString());
        for (ResourceKey<LootTable> table : List.of(ModStructures.ASHBOUND_WATCHTOWER_LOOT, ModStructures.REBEL_CAMP_LOOT,
                ModStructures.ELEMENTAL_VAULT_LOOT)) {
            // The other three tables each give at least three stacks with seed 3.
            assertTrue(open(Blocks.CHEST, table, 3L).size() >= 3, table.location().toString());
        }
    }

    @Test
    void namedVanillaChestsGetTheOverworldLootModifier() {
        player();
        Item[] extra = {ModItems.HEARTH_BREAD.get(), ModItems.CHARRED_ASH.get(), ModItems.CINDERITE_SHARD.get(), ModItems.MEMORY_SHARD.get()};
        // Expected chance per chest for each extra item, by index. With 400 rolls and a tolerance
        // of 0.08, hearth bread expects 180 hits and passes from 148 to 212.
        double[] chance = {0.45, 0.40, 0.28, 0.22};
        int[] seen = new int[4];
        int rolls = 400;
        // A fixed seed keeps the 400 chests the same on every run.
        java.util.Random seeds = new java.util.Random(1);
        for (int roll = 0; roll < rolls; roll++) {
            // Seeds as a structure draws them, from its generation random.
            Set<Item> got = open(Blocks.CHEST, BuiltInLootTables.SIMPLE_DUNGEON, seeds.nextLong()).stream().map(ItemStack::getItem).collect(Collectors.toSet());
            for (int i = 0; i < 4; i++) {
                // The items go into a set, so a chest counts once per item however many stacks it
                // has.
                seen[i] += got.contains(extra[i]) ? 1 : 0;
            }
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(chance[i], seen[i] / (double) rolls, 0.08, extra[i].toString());
        }
    }

    @Test
    void onlyTheFourNamedVanillaChestsGetTheModifier() {
        player();
        for (long seed = 0; seed < 40; seed++) {
            // For 40 seeds the weaponsmith chest opens empty, with no extras added.
            assertEquals(List.of(), open(Blocks.CHEST, vanilla("chests/village/village_weaponsmith"), seed));
        }
        for (ResourceKey<LootTable> named : List.of(BuiltInLootTables.RUINED_PORTAL, BuiltInLootTables.ABANDONED_MINESHAFT,
                BuiltInLootTables.PILLAGER_OUTPOST)) {
            int filled = 0;
            for (long seed = 0; seed < 40; seed++) {
                // Each seed is multiplied by a fixed constant before use; the three named tables
                // must fill more than half of the 40 chests.
                filled += open(Blocks.CHEST, named, seed * 0x9E3779B97F4A7C15L).isEmpty() ? 0 : 1;
            }
            assertTrue(filled > 20, named.location().toString());
        }
    }
}
