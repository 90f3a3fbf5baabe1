// Stand-in for the host's ViewportEvent: only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {

    public static class ComputeCameraAngles extends ViewportEvent {
    }

    public static class ComputeFogColor extends ViewportEvent {
    }

    public static class ComputeFov extends ViewportEvent {
    }

    public static class RenderFog extends ViewportEvent {
    }
}
