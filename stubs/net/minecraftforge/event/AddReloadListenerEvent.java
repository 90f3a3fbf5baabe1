// Stand-in for the host's AddReloadListenerEvent: only what the mod uses.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
}
