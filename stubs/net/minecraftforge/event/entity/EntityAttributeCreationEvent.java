// Stand-in for the host's EntityAttributeCreationEvent: only what the mod uses.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
}
