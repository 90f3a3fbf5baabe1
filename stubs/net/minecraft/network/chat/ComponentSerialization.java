// Stand-in for the host's ComponentSerialization: only what the mod uses.
package net.minecraft.network.chat;

public class ComponentSerialization {
}
