// Stand-in for the host's TickEvent: only what the mod uses.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {

    public static class ClientTickEvent extends TickEvent {

        public static class Post extends ClientTickEvent {
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        public final Player player;

        public PlayerTickEvent(Player player) {
            this.player = player;
        }

        public static class Post extends PlayerTickEvent {
            public Post(Player player) {
                super(player);
            }
        }
    }

    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(BooleanSupplier haveTime, MinecraftServer server) {
            // haveTime is dropped, whereas Forge's event keeps it for haveTime().
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }

        public static class Post extends ServerTickEvent {
            public Post(BooleanSupplier haveTime, MinecraftServer server) {
                super(haveTime, server);
            }
        }
    }
}
