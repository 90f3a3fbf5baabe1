// Stand-in for the host's RenderPlayerEvent: only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.player.PlayerEvent;

public class RenderPlayerEvent extends PlayerEvent {

    public static class Pre extends RenderPlayerEvent {
    }
}
