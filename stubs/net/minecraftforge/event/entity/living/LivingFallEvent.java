// Stand-in for the host's LivingFallEvent: only what the mod uses.
package net.minecraftforge.event.entity.living;

public class LivingFallEvent extends LivingEvent {
}
