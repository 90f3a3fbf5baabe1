// Stand-in for the host's LivingAttackEvent: only what the mod uses.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent extends LivingEvent {
}
