// Stand-in for the host's LivingEvent: only what the mod uses.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {

    public static class LivingTickEvent extends LivingEvent {
    }
}
