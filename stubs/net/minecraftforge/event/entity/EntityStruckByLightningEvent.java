// Stand-in for the host's EntityStruckByLightningEvent: only what the mod uses.
package net.minecraftforge.event.entity;

public class EntityStruckByLightningEvent extends EntityEvent {
}
