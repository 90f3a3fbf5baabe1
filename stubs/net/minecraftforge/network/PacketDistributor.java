// Stand-in for the host's PacketDistributor: only what the mod uses.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    // To the server, sent by the host's single player (the one client of this process).
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true, v -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> players = server == null ? List.of() : server.getPlayerList().getPlayers();
        return players.isEmpty() ? List.of() : List.of(players.get(0));
    });
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(false, List::of);
    // Every player in the entity's level counts as tracking it; the entity itself is among them when a player.
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(false,
        entity -> entity.level() instanceof ServerLevel level ? List.copyOf(level.players()) : List.of());

    private final boolean toServer;
    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(boolean toServer, Function<T, List<ServerPlayer>> players) {
        this.toServer = toServer;
        this.players = players;
    }

    public PacketTarget with(T arg) {
        return new PacketTarget(toServer, players.apply(arg));
    }

    public PacketTarget noArg() {
        return with(null);
    }

    // The players a packet reaches: its senders when it goes to the server, else its receivers.
    public record PacketTarget(boolean toServer, List<ServerPlayer> players) {
    }
}
