// Stand-in for the host's EntityType: only what the mod uses.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {

    public static class Builder<T extends Entity> {
    }
}
