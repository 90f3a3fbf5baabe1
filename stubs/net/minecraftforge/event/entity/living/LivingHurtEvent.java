// Stand-in for the host's LivingHurtEvent: only what the mod uses.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent extends LivingEvent {
}
