// Stand-in for the host's SpawnPlacementRegisterEvent: only what the mod uses.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {

    public enum Operation {
        AND, OR, REPLACE;
    }
}
