// Stand-in for the host's Entity: only what the mod uses.
package net.minecraft.world.entity;

public abstract class Entity {

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }
}
