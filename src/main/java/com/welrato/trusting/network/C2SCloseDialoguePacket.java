/*
 * A payload-free notice that the player closed a dialogue. It clears the player's dialogue state,
 * clears the reading-story flag in campaign data, and unlocks pre-fight dialogue for nearby
 * elemental bosses.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record C2SCloseDialoguePacket() {

    /**
     * No fields are written; decode builds an empty record to match.
     */
    public static void encode(C2SCloseDialoguePacket pkt, FriendlyByteBuf buf) {}

    public static C2SCloseDialoguePacket decode(FriendlyByteBuf buf) {
        return new C2SCloseDialoguePacket();
    }

    public static void handle(C2SCloseDialoguePacket pkt, CustomPayloadEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        // Requires both a sender and a server; otherwise only the handled flag is set.
        if (player != null && player.getServer() != null) {
            DialogueRegistry.clearPlayerDialogue(player.getUUID());
            CampaignSavedData.get(player.getServer())
                .getOrCreatePlayerData(player.getUUID())
                .setReadingStory(false);
            ServerLevel level = player.serverLevel();
            // inflate(72) grows the player's box by 72 blocks on every side, so bosses in a box
            // about 145 blocks wide are unlocked.
            for (AbstractElementalBoss boss : level.getEntitiesOfClass(
                    AbstractElementalBoss.class, player.getBoundingBox().inflate(72.0))) {
                boss.unlockPreFightDialogue();
            }
        }
        ctx.setPacketHandled(true);
    }
}
