// Stand-in for the host's EntityEvent: only what the mod uses.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
}
