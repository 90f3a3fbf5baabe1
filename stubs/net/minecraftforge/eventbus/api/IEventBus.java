// Stand-in for the host's IEventBus: only what the mod uses.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
