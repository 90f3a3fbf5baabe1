// Stand-in for the host's IEventBus: only what the mod uses.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    void register(Object target);

    /** Returns true when the event was cancelled. */
    boolean post(Event event);
}
