// Stand-in for the host's EntityJoinLevelEvent: only what the mod uses.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent extends EntityEvent {
}
