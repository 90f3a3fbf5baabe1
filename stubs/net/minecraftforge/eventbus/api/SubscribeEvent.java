// Stand-in for the host's SubscribeEvent: only what the mod uses.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
