// Stand-in for the host's Camera: only what the mod uses.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;

public class Camera {
    private final Entity entity;

    public Camera(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public FogType getFluidInCamera() {
        // Only water is seen, taken from the entity's state, while the game checks the fluid at
        // the camera's position, lava and powder snow too.
        return entity != null && entity.isUnderWater() ? FogType.WATER : FogType.NONE;
    }
}
