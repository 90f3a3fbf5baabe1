// Stand-in for the host's AddGuiOverlayLayersEvent: only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class AddGuiOverlayLayersEvent extends Event {
}
