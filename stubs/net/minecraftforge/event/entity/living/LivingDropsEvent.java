// Stand-in for the host's LivingDropsEvent: only what the mod uses.
package net.minecraftforge.event.entity.living;

public class LivingDropsEvent extends LivingEvent {
}
