/*
 * Holds the island id that selects the pedestal's seal spec, plus a flag that is set once its seal
 * is broken, and saves both with the block. The setters mark the entity changed so the level
 * writes the new values to disk.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BossSealPedestalBlockEntity extends BlockEntity {

    private String islandId = "cinder_reach";
    private boolean awakened = false;

    public BossSealPedestalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOSS_SEAL_PEDESTAL.get(), pos, state);
    }

    public String getIslandId() {
        return islandId;
    }

    /**
     * Null or blank input resets the id to cinder_reach, so this setter never stores a null or
     * blank id.
     */
    public void setIslandId(String islandId) {
        this.islandId = islandId != null && !islandId.isBlank() ? islandId : "cinder_reach";
        setChanged();
    }

    public boolean isAwakened() {
        return awakened;
    }

    public void setAwakened(boolean awakened) {
        this.awakened = awakened;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("IslandId", islandId);
        tag.putBoolean("Awakened", awakened);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without IslandId keeps the current value instead of loading an empty string. A
        // missing Awakened key reads as false.
        if (tag.contains("IslandId")) {
            islandId = tag.getString("IslandId");
        }
        awakened = tag.getBoolean("Awakened");
    }
}
