/*
 * Stores a shrine id string for its block and keeps it across saves under the ShrineId tag.
 * setShrineId marks the entity changed so the new id is written with the next save.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the id that decides what its memory shrine does. It persists in NBT.
 */
public class MemoryShrineBlockEntity extends BlockEntity {

    /**
     * This default stays when the id is never set, or when a loaded tag has no ShrineId.
     */
    private String shrineId = "shrine_fire";

    public MemoryShrineBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registry supplier, so the entity can only be built after
        // block-entity registration has run.
        super(ModBlockEntities.MEMORY_SHRINE.get(), pos, state);
    }

    public String getShrineId() {
        return shrineId;
    }

    public void setShrineId(String shrineId) {
        this.shrineId = shrineId;
        // setChanged marks the entity dirty, so the new id is written with the next save.
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("ShrineId", shrineId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without ShrineId leaves the current id as it is, rather than clearing it.
        if (tag.contains("ShrineId")) {
            shrineId = tag.getString("ShrineId");
        }
    }
}
