// Stand-in for the host's EntityRendererProvider: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {

    public class Context {
    }
}
