// Stand-in for the host's BlockEntityType: only what the mod uses.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {

    public static class Builder<T extends BlockEntity> {
    }
}
