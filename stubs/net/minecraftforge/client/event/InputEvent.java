// Stand-in for the host's InputEvent: only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {

    public static class Key extends InputEvent {
    }

    public static class MouseButton extends InputEvent {

        public static class Pre extends MouseButton {
        }
    }
}
