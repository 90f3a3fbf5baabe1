// Stand-in for the host's PlayerList: only what the mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // Logs a player in: gives it a connection, adds it to its level and the list, then posts PlayerLoggedInEvent.
    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(player);
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        // No join message is broadcast and no saved player data is read, unlike Minecraft's
        // placeNewPlayer.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // Logs a player out: posts PlayerLoggedOutEvent, then takes it out of its level and the list.
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Nothing is saved here, where Minecraft writes the player's data when the player logs
        // out.
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    // The respawn button: a new player for the same profile at its respawn point (else the world spawn),
    // PlayerEvent.Clone from the old one, the swap in level and list, then PlayerRespawnEvent.
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        ServerLevel level = server.getLevel(old.getRespawnDimension());
        if (level == null) {
            level = server.overworld();
        }
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        // The stored position is used as it stands; Minecraft first checks that the bed or respawn
        // anchor is still valid and falls back to the world spawn otherwise.
        if (old.getRespawnPosition() != null) {
            BlockPos pos = old.getRespawnPosition();
            player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        }
        player.connection = new ServerGamePacketListenerImpl(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepAllPlayerData));
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        players.set(players.indexOf(old), player);
        level.addNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepAllPlayerData));
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements playerAdvancements = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(server.getAdvancements()));
        playerAdvancements.setPlayer(player);
        return playerAdvancements;
    }
}
