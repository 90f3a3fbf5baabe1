// Stand-in for the host's PacketDistributor: only what the mod uses.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    // To the server, from the client's player.
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true, v -> List.of());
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

    // The players a packet reaches; none when it goes to the server.
    public record PacketTarget(boolean toServer, List<ServerPlayer> players) {
    }
}
