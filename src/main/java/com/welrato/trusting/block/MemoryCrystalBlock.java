/*
 * Defines a block with no behaviour of its own beyond a static shatter helper. shatter removes the
 * crystal, drops a Memory Shard at its centre with particles and a sound, and, when a player is
 * given, sends that player one of LORE_LINES lore messages chosen at random.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.Nullable;

/**
 * Crystal holding a fragment of memory. It cannot be mined; only Earth's force shatters it, which
 * frees a Memory Shard and shows the memory it held.
 */
public class MemoryCrystalBlock extends Block {

    /**
     * The number of lore keys, lore.ashes.crystal.0 to lore.ashes.crystal.2.
     */
    private static final int LORE_LINES = 3;

    public MemoryCrystalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Shatters the crystal at pos and drops a Memory Shard. The player, when there is one, is
     * shown one of the crystal memories. Does nothing if no crystal stands there.
     */
    public static void shatter(ServerLevel level, BlockPos pos, @Nullable ServerPlayer player) {
        // The check makes a call on any other block a no-op, so nothing drops twice.
        if (!(level.getBlockState(pos).getBlock() instanceof MemoryCrystalBlock)) {
            return;
        }
        level.removeBlock(pos, false);
        // The shard entity is spawned at the centre of the removed block.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                new ItemStack(ModItems.MEMORY_SHARD.get())));
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                16, 0.3D, 0.3D, 0.3D, 0.05D);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
        if (player != null) {
            // nextInt(LORE_LINES) gives 0, 1 or 2, so a roll of 1 sends lore.ashes.crystal.1,
            // styled light purple.
            player.sendSystemMessage(Component.translatable("lore.ashes.crystal." + level.random.nextInt(LORE_LINES))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
