/*
 * Lets a lantern block go from unlit to lit, and never back, when a player uses a Prologue Spark
 * or Awakened Focus on it. On the server the lighting also records a campaign objective through
 * CampaignSavedData, chosen by the player's current act. In the prologue it completes
 * hearth_lantern and asks PrologueSequenceManager whether the prologue chores are all done. In any
 * other act it completes citadel_quest_lantern and adds 2 trust. An empty-handed use only shows a
 * hint while the lantern is unlit.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.event.PrologueSequenceManager;
import com.welrato.trusting.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A dark lantern that the Prologue Spark or the Awakened Focus lights. During the prologue it is
 * the Hearth lantern chore; afterwards it is the Rebel Citadel beacon.
 */
public class UnlitLanternBlock extends Block {

    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    // Body, cap and handle, matching the datagen lantern model.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(5, 0, 5, 11, 7, 11),
            Block.box(6, 7, 6, 10, 9, 10),
            Block.box(6.5, 9, 6.5, 9.5, 11, 9.5)
    );

    public UnlitLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every placed lantern starts unlit. LIT must also be added in createBlockStateDefinition,
        // or setting it here would fail.
        this.registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A lit lantern, or any other item, passes on to the empty-hand path. As a result a lit
        // lantern can never award its objective a second time.
        if (state.getValue(LIT) || !(stack.is(ModItems.PROLOGUE_SPARK.get()) || stack.is(ModItems.AWAKENED_FOCUS.get()))) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The state change, sound and campaign data happen only on the server, for a ServerPlayer
        // with a live server. The client still returns success below, so the hand swings.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && serverPlayer.getServer() != null) {
            level.setBlockAndUpdate(pos, state.setValue(LIT, true));
            level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.8F, 1.2F);
            CampaignSavedData savedData = CampaignSavedData.get(serverPlayer.getServer());
            // The act is read before any objective is saved. getOrCreatePlayerData gives a player
            // without a record a fresh one here.
            boolean prologue = savedData.getOrCreatePlayerData(serverPlayer.getUUID()).getCurrentAct() == CampaignAct.PROLOGUE;
            if (prologue) {
                savedData.mutateAndSync(serverPlayer, data -> data.completeObjective("hearth_lantern"));
                serverPlayer.sendSystemMessage(Component.translatable("message.ashes.lantern.hearth_lit"));
                // This runs after mutateAndSync, so the check already sees hearth_lantern as
                // completed.
                PrologueSequenceManager.checkPrologueChoresComplete(serverPlayer);
            } else {
                // The objective and the trust gain go through a single mutateAndSync, so both are
                // applied and synced together.
                savedData.mutateAndSync(serverPlayer, data -> {
                    data.completeObjective("citadel_quest_lantern");
                    data.addTrust(2);
                });
                serverPlayer.sendSystemMessage(Component.translatable("message.ashes.lantern.citadel_lit"));
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The hint appears only for unlit lanterns. Using a lit lantern empty-handed still reports
        // success but does nothing.
        if (!level.isClientSide() && !state.getValue(LIT)) {
            player.displayClientMessage(Component.translatable("message.ashes.lantern.need_spark"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
