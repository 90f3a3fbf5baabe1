// Stand-in for the host's EntityDataSerializers: only what the mod uses.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
