// Stand-in for the host's AttackEntityEvent: only what the mod uses.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent {
}
