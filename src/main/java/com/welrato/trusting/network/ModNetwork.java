/*
 * Sets up the mod's single network channel and gives every client and server message a fixed
 * numeric id. Server code sends through helper methods. sendToPlayer also updates server state as
 * packets go out: dialogue and cutscene packets flag the player as reading the story, and opening
 * dialogue removes nearby unscripted Ashbound soldiers. Other helpers send world-state and flight
 * updates either to one player or to everyone tracking a player.
 */
package com.welrato.trusting.network;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.FireFlightPhase;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;

import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class ModNetwork {
    /**
     * Passed to the channel as its network protocol version; raise it whenever an id or wire
     * layout registered below changes.
     */
    private static final int PROTOCOL_VERSION = 1;

    /**
     * The channel is named ashes:main; every message in register is added to this one instance.
     */
    public static final SimpleChannel CHANNEL = ChannelBuilder
        .named(ResourceLocation.fromNamespaceAndPath("ashes", "main"))
        .networkProtocolVersion(PROTOCOL_VERSION)
        .simpleChannel();

    /**
     * Set on the first register call so a second call returns early and registers no message
     * twice.
     */
    private static boolean initialized;

    private ModNetwork() { }

    /**
     * Must run before any send, and both sides must register the same class under the same id. Ids
     * 0 to 24 are assigned in order here, and renumbering one changes how the other side reads it.
     */
    public static void register() {
        if (initialized) {
            return;
        }
        initialized = true;

        // PLAY_TO_CLIENT entries such as this one are server-to-client; PLAY_TO_SERVER entries are
        // client requests. Every entry uses consumerMainThread so its handler runs on the main
        // thread.
        CHANNEL.messageBuilder(S2CSyncCampaignPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CSyncCampaignPacket::encode)
            .decoder(S2CSyncCampaignPacket::decode)
            .consumerMainThread(S2CSyncCampaignPacket::handle)
            .add();

        CHANNEL.messageBuilder(S2COpenDialoguePacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2COpenDialoguePacket::encode)
            .decoder(S2COpenDialoguePacket::decode)
            .consumerMainThread(S2COpenDialoguePacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CPlayCutsceneOverlayPacket.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CPlayCutsceneOverlayPacket::encode)
            .decoder(S2CPlayCutsceneOverlayPacket::decode)
            .consumerMainThread(S2CPlayCutsceneOverlayPacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SDialogueChoicePacket.class, 3, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SDialogueChoicePacket::encode)
            .decoder(C2SDialogueChoicePacket::decode)
            .consumerMainThread(C2SDialogueChoicePacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SCastAbilityPacket.class, 4, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SCastAbilityPacket::encode)
            .decoder(C2SCastAbilityPacket::decode)
            .consumerMainThread(C2SCastAbilityPacket::handle)
            .add();

        // The element switch request uses id 5; its handler also enqueues its own main-thread
        // task.
        CHANNEL.messageBuilder(C2SSwitchElementPacket.class, 5, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SSwitchElementPacket::encode)
            .decoder(C2SSwitchElementPacket::decode)
            .consumerMainThread(C2SSwitchElementPacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SQtePulsePacket.class, 6, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SQtePulsePacket::encode)
            .decoder(C2SQtePulsePacket::decode)
            .consumerMainThread(C2SQtePulsePacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CAbilityVisualPacket.class, 7, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CAbilityVisualPacket::encode)
            .decoder(S2CAbilityVisualPacket::decode)
            .consumerMainThread(S2CAbilityVisualPacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CCameraShakePacket.class, 8, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CCameraShakePacket::encode)
            .decoder(S2CCameraShakePacket::decode)
            .consumerMainThread(S2CCameraShakePacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SCloseDialoguePacket.class, 9, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SCloseDialoguePacket::encode)
            .decoder(C2SCloseDialoguePacket::decode)
            .consumerMainThread(C2SCloseDialoguePacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SRequestCampaignSyncPacket.class, 10, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SRequestCampaignSyncPacket::encode)
            .decoder(C2SRequestCampaignSyncPacket::decode)
            .consumerMainThread(C2SRequestCampaignSyncPacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SSelectElementPacket.class, 11, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SSelectElementPacket::encode)
            .decoder(C2SSelectElementPacket::decode)
            .consumerMainThread(C2SSelectElementPacket::handle)
            .add();

        CHANNEL.messageBuilder(S2COpenWayfarerPacket.class, 12, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2COpenWayfarerPacket::encode)
            .decoder(S2COpenWayfarerPacket::decode)
            .consumerMainThread(S2COpenWayfarerPacket::handle)
            .add();

        // The isle teleport request uses id 13.
        CHANNEL.messageBuilder(C2STeleportIslePacket.class, 13, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2STeleportIslePacket::encode)
            .decoder(C2STeleportIslePacket::decode)
            .consumerMainThread(C2STeleportIslePacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CStartBossQtePacket.class, 14, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CStartBossQtePacket::encode)
            .decoder(S2CStartBossQtePacket::decode)
            .consumerMainThread(S2CStartBossQtePacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SCompleteBossQtePacket.class, 15, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SCompleteBossQtePacket::encode)
            .decoder(C2SCompleteBossQtePacket::decode)
            .consumerMainThread(C2SCompleteBossQtePacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SSeason2TeaserCompletePacket.class, 16, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SSeason2TeaserCompletePacket::encode)
            .decoder(C2SSeason2TeaserCompletePacket::decode)
            .consumerMainThread(C2SSeason2TeaserCompletePacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CSyncWorldStatePacket.class, 17, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CSyncWorldStatePacket::encode)
            .decoder(S2CSyncWorldStatePacket::decode)
            .consumerMainThread(S2CSyncWorldStatePacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CAstralEclipsePacket.class, 18, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CAstralEclipsePacket::encode)
            .decoder(S2CAstralEclipsePacket::decode)
            .consumerMainThread(S2CAstralEclipsePacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CSyncFireFlightPacket.class, 19, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CSyncFireFlightPacket::encode)
            .decoder(S2CSyncFireFlightPacket::decode)
            .consumerMainThread(S2CSyncFireFlightPacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CSyncFlightThrusterPacket.class, 20, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CSyncFlightThrusterPacket::encode)
            .decoder(S2CSyncFlightThrusterPacket::decode)
            .consumerMainThread(S2CSyncFlightThrusterPacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CFlightSonicBoomPacket.class, 21, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CFlightSonicBoomPacket::encode)
            .decoder(S2CFlightSonicBoomPacket::decode)
            .consumerMainThread(S2CFlightSonicBoomPacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SFlightBoostPacket.class, 22, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SFlightBoostPacket::encode)
            .decoder(C2SFlightBoostPacket::decode)
            .consumerMainThread(C2SFlightBoostPacket::handle)
            .add();

        CHANNEL.messageBuilder(C2SFlightSonicBoomPacket.class, 23, NetworkDirection.PLAY_TO_SERVER)
            .encoder(C2SFlightSonicBoomPacket::encode)
            .decoder(C2SFlightSonicBoomPacket::decode)
            .consumerMainThread(C2SFlightSonicBoomPacket::handle)
            .add();

        CHANNEL.messageBuilder(S2CDescentAudioPacket.class, 24, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(S2CDescentAudioPacket::encode)
            .decoder(S2CDescentAudioPacket::decode)
            .consumerMainThread(S2CDescentAudioPacket::handle)
            .add();

        // Builds the channel only after all 25 messages have been added.
        CHANNEL.build();
    }

    /**
     * Callers must send to a player through this method to get the reading-story and despawn side
     * effects. The direct CHANNEL.send path used for tracked flight updates skips them. A null
     * player sends nothing.
     */
    public static <MSG> void sendToPlayer(ServerPlayer player, MSG packet) {
        if (player == null) {
            return;
        }

        // Opening dialogue or a cutscene overlay marks the player as reading the story;
        // the ambush title banner is exempt.
        if (player.getServer() != null) {
            // Setting the reading flag needs the server's campaign data, so a player with no
            // server skips it but is still sent the packet.
            if (packet instanceof S2COpenDialoguePacket) {
                CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID())
                    .setReadingStory(true);
            } else if (packet instanceof S2CPlayCutsceneOverlayPacket cutscene && !isAmbushBanner(cutscene)) {
                CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID())
                    .setReadingStory(true);
            }
        }

        // When normal dialogue opens, despawn non-scripted Ashbound near the player. The
        // sera_ambush_active node is exempt so its summoned soldiers are kept.
        if (packet instanceof S2COpenDialoguePacket dlg && !"sera_ambush_active".equals(dlg.nodeId())) {
            // AABB(BlockPos) covers one block, and inflating by 48 on every side gives a box 97
            // blocks along each axis around the player's feet.
            AABB despawnBox = new AABB(player.blockPosition()).inflate(48.0D);
            for (AshboundSoldierEntity stray : player.serverLevel()
                    .getEntitiesOfClass(AshboundSoldierEntity.class, despawnBox)) {
                // Soldiers marked as a scripted ambush survive; every other AshboundSoldierEntity
                // in the box is removed.
                if (!stray.isScriptedAmbush()) {
                    stray.discard();
                }
            }
        }

        // Delivered only to this player's connection.
        CHANNEL.send(packet, PacketDistributor.PLAYER.with(player));
    }

    /** True when an overlay is the ambush title banner. */
    private static boolean isAmbushBanner(S2CPlayCutsceneOverlayPacket cutscene) {
        // Matches only on the translation key, so a title built from literal text never counts as
        // the banner.
        return cutscene.title() != null
            && cutscene.title().getContents() instanceof TranslatableContents tc
            && "cutscene.ashes.ambush.title".equals(tc.getKey());
    }

    public static <MSG> void sendToServer(MSG packet) {
        // Used on the client; PacketDistributor.SERVER sends the message to the connected server.
        CHANNEL.send(packet, PacketDistributor.SERVER.noArg());
    }

    /**
     * Reads the orrin-defeated and dark-sky flags from saved data at call time and sends them in
     * one packet through sendToPlayer.
     */
    public static void syncWorldState(net.minecraft.server.level.ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        CampaignSavedData data = CampaignSavedData.get(player.getServer());
        sendToPlayer(player, new S2CSyncWorldStatePacket(data.isOrrinDefeated(), data.isSeason2DarkSky()));
    }

    public static void broadcastWorldState(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Sends one state packet to each online player; a player with no server is skipped by
        // syncWorldState.
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncWorldState(player);
        }
    }

    /** Broadcast a flight state change to every client tracking this player and the player. */
    public static void syncFireFlightToTrackingPlayers(ServerPlayer player, boolean flying) {
        // Maps the flag to a phase: true gives FLIGHT and false gives IDLE.
        syncFireFlightToTrackingPlayers(player, flying, flying ? FireFlightPhase.FLIGHT : FireFlightPhase.IDLE);
    }

    public static void syncFireFlightToTrackingPlayers(ServerPlayer player, boolean flying, FireFlightPhase phase) {
        if (player == null) {
            return;
        }
        // Sent through CHANNEL directly, so sendToPlayer's side effects are skipped.
        // TRACKING_ENTITY_AND_SELF reaches the flyer and every client tracking it. The phase
        // travels as its ordinal, so reordering FireFlightPhase changes the number sent.
        CHANNEL.send(
            new S2CSyncFireFlightPacket(player.getUUID(), flying, phase.ordinal()),
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(player));
    }

    /** Send a single player's flight state to one recipient. */
    public static void syncFireFlightToPlayer(ServerPlayer recipient, ServerPlayer tracked, boolean flying) {
        // The same true-to-FLIGHT and false-to-IDLE mapping as the tracking overload, but for a
        // single recipient.
        syncFireFlightToPlayer(recipient, tracked, flying, flying ? FireFlightPhase.FLIGHT : FireFlightPhase.IDLE);
    }

    public static void syncFireFlightToPlayer(ServerPlayer recipient, ServerPlayer tracked, boolean flying, FireFlightPhase phase) {
        if (recipient == null || tracked == null) {
            return;
        }
        // Carries the tracked player's UUID, so the recipient learns another player's flight
        // state.
        sendToPlayer(recipient, new S2CSyncFireFlightPacket(tracked.getUUID(), flying, phase.ordinal()));
    }

    /** Push the flight thruster state to only the owning player's client. */
    public static void syncFlightThruster(ServerPlayer player, float fuel, int rechargeDelay) {
        // Only the owning player receives the fuel level and recharge delay.
        sendToPlayer(player, new S2CSyncFlightThrusterPacket(player.getUUID(), fuel, rechargeDelay));
    }
}
