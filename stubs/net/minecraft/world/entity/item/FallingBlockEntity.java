// Stand-in for the host's FallingBlockEntity: only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Turns the block at pos into a falling entity and adds it to the level. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /**
     * The body is empty in this stub, so a falling block never hurts what it lands on, unlike the
     * game's, which damages the entities it falls onto.
     */
    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(blockState));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = NbtUtils.readBlockState(tag.getCompound("BlockState"));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    /** Falls, and places its block where it lands. */
    @Override
    public void tick() {
        super.tick();
        Vec3 m = getDeltaMovement().add(0, -getGravity(), 0);
        move(MoverType.SELF, m);
        setDeltaMovement(m.x * 0.98, m.y * 0.98, m.z * 0.98);
        if (onGround() && !level().isClientSide && !isRemoved()) {
            BlockPos pos = blockPosition();
            // If the landing spot is not air, the block is lost and dropItem is never read, unlike
            // the game, which can drop the block as an item.
            if (level().getBlockState(pos).isAir()) {
                level().setBlock(pos, blockState, 3);
            }
            discard();
        } else if (tickCount > 600) {
            discard();
        }
    }
}
