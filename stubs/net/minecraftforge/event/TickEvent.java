// Stand-in for the host's TickEvent: only what the mod uses.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {

    public static class ClientTickEvent extends TickEvent {

        public static class Post extends ClientTickEvent {
        }
    }

    public static class PlayerTickEvent extends TickEvent {

        public static class Post extends PlayerTickEvent {
        }
    }

    public static class ServerTickEvent extends TickEvent {

        public static class Post extends ServerTickEvent {
        }
    }
}
