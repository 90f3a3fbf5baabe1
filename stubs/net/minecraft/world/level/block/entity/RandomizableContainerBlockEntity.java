// Stand-in for the host's RandomizableContainerBlockEntity: only what the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    /**
     * Fixed at 27 slots here; in Minecraft each subclass supplies its own items and size.
     */
    private final ItemStack[] items = new ItemStack[27];
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return items[slot];
    }

    /**
     * Does not unpack the loot table first, as Minecraft's setItem does.
     */
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** The items, slot by slot, and the loot table with its seed while it is not yet rolled. */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        // Writes every slot by position, even while a table is pending; Minecraft writes only the
        // table then.
        for (ItemStack stack : items) {
            list.add(stack.saveOptional(registries));
        }
        tag.put("Items", list);
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            tag.putLong("LootTableSeed", lootTableSeed);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int slot = 0; slot < list.size() && slot < items.length; slot++) {
            items[slot] = ItemStack.parseOptional(registries, list.getCompound(slot));
        }
        lootTable = tag.contains("LootTable") ? ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable"))) : null;
        lootTableSeed = tag.getLong("LootTableSeed");
    }

    /** Rolls the loot table once, with its seed, into the empty slots in order; then the container has none. */
    public void unpackLootTable(Player player) {
        if (lootTable != null && level instanceof ServerLevel) {
            List<ItemStack> loot = LootTable.get(lootTable.location()).getRandomItems(RandomSource.create(lootTableSeed));
            lootTable = null;
            for (int slot = 0; slot < items.length && !loot.isEmpty(); slot++) {
                if (items[slot].isEmpty()) {
                    // Fills empty slots in order; Minecraft scatters loot into random empty slots.
                    items[slot] = loot.remove(0);
                }
            }
            setChanged();
        }
    }

    /** A player's right-click on a container block: its loot is unpacked and its screen shown (printed). */
    public static InteractionResult open(Level level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            container.unpackLootTable(player);
            System.out.println("[screen] ContainerScreen " + BuiltInRegistries.BLOCK.getKey(container.getBlockState().getBlock()));
        }
        return InteractionResult.SUCCESS;
    }
}
