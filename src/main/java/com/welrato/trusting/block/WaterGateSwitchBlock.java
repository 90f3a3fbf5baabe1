/*
 * Adds a switch block with a POWERED state that a player cannot turn on by hand; an empty-handed
 * use on an unpowered switch only shows a hint. Powering goes through the static activateSwitch,
 * which callers invoke with a server level. It flips POWERED once and then removes the matching
 * gate blocks in a fixed box ahead of the switch in z.
 */
package com.welrato.trusting.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Switch on Drowned Mercy that a Water projectile powers. Powering it opens the gate wall that
 * stands four blocks beyond it in z.
 */
public class WaterGateSwitchBlock extends Block {

    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public WaterGateSwitchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && !state.getValue(POWERED)) {
            player.displayClientMessage(Component.translatable("message.ashes.water_gate_hint"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * Powers the switch at pos and clears its gate: the 9-wide, 5-high wall of dark prismarine and
     * sea lanterns at z+4, from one block below the switch up. A switch already powered does
     * nothing.
     */
    public static void activateSwitch(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The block at pos may no longer be a switch, or may already be powered. Either case
        // returns early, so the gate clearing and the sound happen at most once per switch.
        if (!(state.getBlock() instanceof WaterGateSwitchBlock) || state.getValue(POWERED)) {
            return;
        }
        level.setBlockAndUpdate(pos, state.setValue(POWERED, true));
        // dx from -4 to 4 gives 9 columns and dy from -1 to 3 gives 5 rows, all at z+4. For
        // example, a switch at (10, 64, 20) scans x 6 to 14 and y 63 to 67 at z 24.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                BlockPos gatePos = pos.offset(dx, dy, 4);
                BlockState gate = level.getBlockState(gatePos);
                // Only these two kinds of block are removed. Any other block inside the box stays
                // in place.
                if (gate.is(Blocks.DARK_PRISMARINE) || gate.is(Blocks.SEA_LANTERN)) {
                    level.removeBlock(gatePos, false);
                }
            }
        }
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.0F, 0.7F);
    }
}
