// Stand-in for the host's RegisterCommandsEvent: only what the mod uses.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
}
