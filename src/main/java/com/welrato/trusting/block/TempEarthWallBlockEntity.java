/*
 * Keeps a per-block countdown that starts at 200 ticks. The block's server ticker lowers it by one
 * each tick, and the entity removes its own block when it reaches zero. The remaining count is
 * saved under TicksLeft, so a reloaded wall keeps only the time it had left.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Counts down the life of a temporary earth wall block and removes the block at zero. The
 * remaining ticks persist in NBT.
 */
public class TempEarthWallBlockEntity extends BlockEntity {

    /** Ten seconds. */
    private static final int LIFETIME_TICKS = 200;

    private int ticksLeft = LIFETIME_TICKS;

    public TempEarthWallBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TEMP_EARTH_WALL.get(), pos, state);
    }

    void tick(Level level, BlockPos pos) {
        // The decrement comes before the test, so a fresh entity removes the block on its 200th
        // tick. A loaded count of 1 or less removes it on the first tick.
        if (--ticksLeft <= 0) {
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("TicksLeft", ticksLeft);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key keeps the 200-tick value set by the field initializer.
        if (tag.contains("TicksLeft")) {
            ticksLeft = tag.getInt("TicksLeft");
        }
    }
}
