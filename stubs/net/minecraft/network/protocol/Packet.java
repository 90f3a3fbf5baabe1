// Stand-in for the host's Packet: a message to a packet listener.
package net.minecraft.network.protocol;

/**
 * Declares nothing here; the game's Packet also has the handle method that hands it to its
 * listener.
 */
public interface Packet<T> {
}
