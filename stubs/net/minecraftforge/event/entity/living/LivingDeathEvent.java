// Stand-in for the host's LivingDeathEvent: only what the mod uses.
package net.minecraftforge.event.entity.living;

public class LivingDeathEvent extends LivingEvent {
}
