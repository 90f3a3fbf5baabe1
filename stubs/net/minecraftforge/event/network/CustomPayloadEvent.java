// Stand-in for the host's CustomPayloadEvent: only what the mod uses.
package net.minecraftforge.event.network;

import net.minecraftforge.eventbus.api.Event;

public class CustomPayloadEvent extends Event {

    public static class Context {
    }
}
