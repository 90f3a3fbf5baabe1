// Stand-in for the host's ScreenEvent: only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {

    public static class Init extends ScreenEvent {

        public static class Post extends Init {
        }
    }

    public static class Render extends ScreenEvent {

        public static class Post extends Render {
        }
    }
}
