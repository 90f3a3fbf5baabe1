/*
 * Picks which dialogue Sera opens when a player right-clicks her on the server. A position window
 * and Act 3 take precedence over everything else. Otherwise a fixed chain of fire-path objectives
 * decides, and the wake-up dialogue is flagged as shown so it plays only once.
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
 * Sera - Fire path trainer.
 */
public class SeraNpc extends AbstractStoryNpc {
    public SeraNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setCustomName(Component.translatable("entity.ashes.sera_npc"));
        this.setCustomNameVisible(true);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the server's main-hand interaction opens dialogues; anything else falls through to
        // sidedSuccess.
        if (!level().isClientSide() && hand == InteractionHand.MAIN_HAND) {
            if (player instanceof ServerPlayer serverPlayer && serverPlayer.getServer() != null) {
                PlayerCampaignData data = CampaignSavedData.get(serverPlayer.getServer())
                        .getOrCreatePlayerData(serverPlayer.getUUID());

                // Between X 2400 and 2600, or during Act 3, she gives the Act 3 dialogues
                if ((this.getX() > 2400 && this.getX() < 2600)
                        || data.getCurrentAct() == CampaignAct.ACT3_AIR) {
                    // Until sera_confession_done exists the confession opens; afterwards every
                    // talk in this branch opens act3_major_choice.
                    if (!data.hasObjective("sera_confession_done")) {
                        DialogueRegistry.openDialogue(serverPlayer, "sera_windless_confession");
                    } else {
                        DialogueRegistry.openDialogue(serverPlayer, "act3_major_choice");
                    }
                    return InteractionResult.SUCCESS;
                }

                // The shown flag is kept apart from the tutorial objective, so a fresh player gets
                // the wake-up on the first talk and sera_ambush_active on the second, even if the
                // tutorial is not done yet.
                if (!data.hasObjective("fire_tutorial_done") && !data.isSeraCinderWakeupShown()) {
                    // One-shot dialogue: mark it as shown before opening it
                    CampaignSavedData.get(serverPlayer.getServer())
                            .mutateAndSync(serverPlayer, d -> d.setSeraCinderWakeupShown(true));
                    // data was read before the mutation, so the branch tests above are not
                    // affected by it.
                    DialogueRegistry.openDialogue(serverPlayer, "sera_cinder_wakeup");
                } else if (!data.hasObjective("cinder_ambush_cleared")) {
                    // The remaining tests run in order: the ambush is still active, then the
                    // citadel assignment is missing, then the citadel guide dialogue as the final
                    // fallback.
                    DialogueRegistry.openDialogue(serverPlayer, "sera_ambush_active");
                } else if (!data.hasObjective("citadel_mission1_assigned")) {
                    DialogueRegistry.openDialogue(serverPlayer, "sera_cinder_to_citadel");
                } else {
                    DialogueRegistry.openDialogue(serverPlayer, "sera_citadel_guide");
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }
}
