/*
 * Builds a named, armoured NPC holding a lantern, and picks what it says when a player
 * right-clicks it from that player's stored campaign progress. The click is handled only on the
 * server and only for the main hand. It loads the player's campaign record, then branches on the
 * prologue flags, the current act and the hearth_cave_secret objective. The result is either an
 * action-bar hint or one of three dialogues. Nothing is written back to the record here, so the
 * choice rests only on state that other code has already set.
 */
package com.welrato.trusting.entity.npc;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Dax — story NPC whose dialogue depends on the player's prologue progress.
 */
public class DaxNpc extends AbstractStoryNpc {

    /**
     * The name and equipment are fixed at construction rather than chosen per spawn: iron chest
     * and legs, and a lantern in the off hand.
     */
    public DaxNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setCustomName(Component.translatable("entity.ashes.dax_npc"));
        setCustomNameVisible(true);
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.LANTERN));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Client calls and off-hand calls stop here. sidedSuccess gives SUCCESS on the client so
        // the hand swings, and CONSUME on the server, so the off-hand pass does nothing.
        if (level().isClientSide() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        var server = serverPlayer.getServer();
        if (server != null) {
            CampaignSavedData savedData = CampaignSavedData.get(server);
            PlayerCampaignData data = savedData.getOrCreatePlayerData(serverPlayer.getUUID());
            // A player who has neither started nor finished the prologue gets a hint on the action
            // bar (the true flag) instead of any dialogue.
            if (!data.isPrologueStarted() && !data.isPrologueCompleted()) {
                serverPlayer.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ashes.prologue_activate_lantern"), true);
            } else if (data.getCurrentAct() == CampaignAct.PROLOGUE && !data.isPrologueCompleted()) {
                // Inside an unfinished prologue, holding the hearth_cave_secret objective switches
                // the greeting to the secret dialogue.
                if (data.hasObjective("hearth_cave_secret")) {
                    DialogueRegistry.openDialogue(serverPlayer, "hearth_dax_secret");
                } else {
                    DialogueRegistry.openDialogue(serverPlayer, "hearth_dax_greet");
                }
            } else {
                // Every other case lands here, for example a completed prologue, or a started one
                // whose act is no longer PROLOGUE.
                DialogueRegistry.openDialogue(serverPlayer, "citadel_dax_mission1");
            }
            // SUCCESS is returned only when a server was found; without one the click passes on.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
